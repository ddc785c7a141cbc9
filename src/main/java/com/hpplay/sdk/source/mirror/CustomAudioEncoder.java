/*
 * Sends encoded audio from AudioModule to a UDP receiver on its own thread, one packet per frame,
 * each with a 12-byte header in front. PCM and effect PCM come in through the interface callbacks.
 * run() repeatedly peeks a frame, sends it and sleeps so that output keeps to 480 samples per
 * packet at 44100 Hz. setServerInfo has to come before startTask, because run resolves the address
 * only once. stopTask sets the stop flag and interrupts the thread, and run then ends by calling
 * release.
 */
package com.hpplay.sdk.source.mirror;

import android.content.Context;
import android.os.Process;

import com.hpplay.sdk.source.api.AudioStateListener;
import com.hpplay.sdk.source.api.ISpacailChannelInteractive;
import com.hpplay.sdk.source.log.SourceLog;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class CustomAudioEncoder extends Thread implements ISpacailChannelInteractive {
    private int bufferSize = 16384;
    private double audioTime;
    private double sampleTime;
    private boolean stopped;//用于结束线程
    private boolean paused;
    private byte[] pcmBuffer;
    private byte[] packetBuffer;
    private AudioStateListener stateListener;
    private AudioModule audioModule;
    private static final String TAG = "CustomAudioEncoder";

    private DatagramSocket socket;
    private InetAddress address;
    //收流地址
    private String serverIp;
    private int serverPort = 0;

    //rtp发包数据
    private int timestamp = 480;
    private short sequence = 0;

    @Override
    public void setChannel(OutputStream os) {
    }

    @Override
    public void updatePCMData(int id, int channel, int sampleRate, byte[] pcm, int start, int len) {
        if (pcm == null || len <= 0)
            return;
        try {
            // Exceptions are logged and dropped, including those thrown once release() has set
            // audioModule to null.
            audioModule.pushBack(id, channel, sampleRate, pcm, len);
        } catch (Exception e) {
            SourceLog.logException(TAG, e);
        }
    }

    @Override
    public void updateEffectPCMData(int id, int channel, int sampleRate, byte[] pcm, int start, int len) {
        if (pcm == null || len <= 0)
            return;
        try {
            audioModule.pushEffect(id, channel, sampleRate, pcm, len);
        } catch (Exception e) {
            SourceLog.logException(TAG, e);
        }
    }


    @Override
    public void setServerInfo(String ip, int port) {
        // Read by run() only when it starts, so changes made after startTask have no effect.
        serverPort = port;
        serverIp = ip;
    }

    /**
     * 暂停线程
     */
    @Override
    public void audioPause() {
        paused = true;
    }

    /**
     * 继续线程
     */
    @Override
    public void audioResume() {
        paused = false;
    }


    public CustomAudioEncoder(Context context) {
        paused = false;
        stopped = false;

        pcmBuffer = new byte[bufferSize];
        packetBuffer = new byte[bufferSize];

        setName("CustomAudioEncoder");

        audioModule = AudioModule.getInstance();
        // The 44100 here is the same rate run() divides by when it paces packets.
        audioModule.initialize(192000, 44100);

    }

    public void run() {
        SourceLog.logInfo(TAG, " AudioRecorder run");
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        } catch (Exception e) {
            SourceLog.logException(TAG, e);
        }
        int readSize = 0;//缓冲区中aac数据的大小
        long startT = 0;//第一次采样的时间戳
        long sampleCount = 0;
        try {
            // If resolution or socket creation fails, the error is only logged. The loop still
            // runs, and sendPacket returns without sending anything.
            address = InetAddress.getByName(serverIp);
            socket = new DatagramSocket();
        } catch (Exception e) {
            SourceLog.logException(TAG, e);
        }
        audioTime = 0;
        sampleTime = 0;
        while (!stopped) {
            try {
                // Pausing resets neither startT nor sampleCount. After a resume the wall clock is
                // ahead, delay stays at or below 0, and packets go out without sleeping until the
                // sample clock catches up.
                if (paused) {
                    sleep(10);
                    continue;
                }

                readSize = audioModule.peekAac(pcmBuffer);

                if (readSize > 0) {
                    // The payload is placed after the header space, so a frame fits only if
                    // readSize is at most 16372. A larger frame throws, and the loop's catch logs
                    // it.
                    System.arraycopy(pcmBuffer, 0, packetBuffer, HEAD_LENGTH, readSize);
                    sendPacket(packetBuffer, socket, address, readSize);
                    if (startT == 0)//第一次获取音频采样的时间戳
                        startT = System.currentTimeMillis();
                    sampleCount += 480;
                    long currentT = System.currentTimeMillis();
                    audioTime = (currentT - startT) / 1000.0;//单位s
                    sampleTime = sampleCount / 44100.0F;//单位s
                    // Example: after 10 packets sampleCount is 4800 and sampleTime is about 0.1088
                    // s. If 50 ms have passed, delay is 58 and the thread sleeps 58 ms.
                    long delay = (long) ((sampleTime - audioTime) * 1000);
                    if (delay > 0)
                        sleep(delay);
                    SourceLog.logInfo(TAG, "audio: " + audioTime + ";" + "sample: " + sampleTime + ";" + "diff: " + delay);
                }
            } catch (Exception e) {
                SourceLog.logException(TAG, e);
            }
        }
        release();
        SourceLog.logInfo(TAG, "audio thread exit...");
    }

    /**
     * 设置stop变量，结束线程
     */
    public void requestStop() {
        SourceLog.logInfo(TAG, " set audio thread stop status");
        stopped = true;
        // The interrupt cuts short any sleep in run(). The InterruptedException is caught inside
        // the loop, which then sees stopped and exits.
        this.interrupt();
    }

    private final static int HEAD_LENGTH = 12;

    private void sendPacket(byte[] data, DatagramSocket socket, InetAddress address, int len) {
        if (socket == null || address == null) {
            return;
        }
        try {
            int headerLength = HEAD_LENGTH;
            sequence++;
            timestamp += 480;
            // The first two bytes are fixed. Sequence goes big-endian into bytes 2 to 3, timestamp
            // big-endian into bytes 4 to 7, and bytes 8 to 11 are zero.
            data[0] = (byte) 0x80;
            data[1] = (byte) 0x60;
            data[2] = (byte) (sequence >> 8);
            data[3] = (byte) (sequence);
            data[4] = (byte) (timestamp >> 24);
            data[5] = (byte) (timestamp >> 16);
            data[6] = (byte) (timestamp >> 8);
            data[7] = (byte) (timestamp);
            data[8] = 0;
            data[9] = 0;
            data[10] = 0;
            data[11] = 0;
            // The payload must already sit at offset HEAD_LENGTH, so the packet covers the header
            // plus len payload bytes.
            DatagramPacket packet = new DatagramPacket(data, headerLength + len, address, serverPort);
            socket.send(packet);
        } catch (Exception e) {
            SourceLog.logException(TAG, e);
        }
    }


    /**
     * 线程退出清理资源
     */
    public synchronized void release() {
        // The listener is told first, then the socket and module are closed. Later callbacks hit a
        // null module and only log the exception.
        if (stateListener != null) {
            stateListener.onAudioEncoderExit();
        }

        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (audioModule != null) {
            audioModule.release();
            audioModule = null;
        }

        pcmBuffer = null;
        packetBuffer = null;
        SourceLog.logInfo(TAG, "audio thread exit...");
    }

    /**
     * 设置状态监听
     */
    @Override
    public void setStateListener(AudioStateListener listener) {
        stateListener = listener;
    }

    /**
     * 启动线程
     */
    @Override
    public void startTask() {
        start();
    }

    /**
     * 结束线程
     */
    @Override
    public void stopTask() {
        requestStop();
    }

}
