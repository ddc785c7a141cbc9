/*
 * Runs a server on the loopback address: bindPorts tries comma-separated ports in order until one
 * binds, then listen accepts connections on it. Each socket is handed to SchemeSocketHandler on
 * TaskExecutor, and listen waits for that task to finish, so connections are handled one at a
 * time. bindPorts must succeed before listen, because listen uses serverSocket without a null
 * check.
 */
package com.microquation.linkedme.android.server;

import android.content.Context;
import android.text.TextUtils;

import com.microquation.linkedme.android.log.LMLogger;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class LocalSocketServer {
    // 请求行的读取超时，客户端不发请求时不阻塞后续连接
    private static final int READ_TIMEOUT_MS = 5000;
    private ServerSocket serverSocket;
    /**
     * Set true when listen starts; only a SocketException clears it and ends the loop.
     */
    private boolean running;
    private Context context;

    public LocalSocketServer(Context context) {
        this.context = context;
        running = false;
    }

    public void listen() {
        LMLogger.debug("RStart");
        running = true;
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                if (socket.isClosed()) {
                    continue;
                }
                socket.setSoTimeout(READ_TIMEOUT_MS);
                LMLogger.debug("RComming");
                Future<?> future = TaskExecutor.getInstance().submit(new SchemeSocketHandler(context, socket));
                try {
                    // Blocks until the handler finishes, so the next accept waits; handler
                    // failures are printed and the loop continues.
                    future.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            } catch (SocketException e) {
                LMLogger.debug("RClosed ");
                running = false;
            } catch (IOException e) {
                LMLogger.debugExceptionError(e);
            }
        }
    }


    public boolean bindPorts(String portsStr) {
        if (TextUtils.isEmpty(portsStr)) {
            return false;
        }
        String[] portStrArray = TextUtils.split(portsStr, ",");
        if (portStrArray.length < 1) {
            return false;
        }
        for (int index =0;index<portStrArray.length;index++){
            String portStr = portStrArray[index];
            try {
                int port = Integer.valueOf(portStr);
                // getByName(null) gives the loopback address, so only local clients can connect; a
                // backlog of 0 uses the platform default.
                serverSocket = new ServerSocket(port, 0, InetAddress.getByName(null));
            } catch (BindException e) {
                LMLogger.debugExceptionError(e);
            } catch (Exception e) {
                LMLogger.debugExceptionError(e);
                return false;
            }
            if (null != serverSocket){
                break;
            }
        }
        return null != serverSocket;
    }
}
