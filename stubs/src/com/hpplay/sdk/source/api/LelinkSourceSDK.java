/*
 * Stand-in for the LeLink (hpplay) cast SDK's device discovery
 * (com.hpplay.sdk.source.api.LelinkSourceSDK: setBrowseResultListener / startBrowse / stopBrowse).
 * The real SDK finds LeLink receivers with its own LAN protocol, which is not available here:
 * this stand-in runs a browse window on a background thread and then reports the receivers it
 * found (none) with BROWSE_TIMEOUT, or BROWSE_STOP when stopped early.
 */
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class LelinkSourceSDK {

    private static final long BROWSE_WINDOW_MS = 10 * 1000;

    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private final List<LelinkServiceInfo> foundDevices = new ArrayList<>();
    private IBrowseListener browseListener;
    private Thread browseThread;

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void setBrowseResultListener(IBrowseListener listener) {
        this.browseListener = listener;
    }

    public synchronized void startBrowse() {
        stopBrowseThread();
        foundDevices.clear();
        browseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(BROWSE_WINDOW_MS);
                } catch (InterruptedException e) {
                    return;
                }
                report(IBrowseListener.BROWSE_TIMEOUT);
            }
        }, "LelinkBrowse");
        browseThread.setDaemon(true);
        browseThread.start();
    }

    public void stopBrowse() {
        boolean wasBrowsing;
        synchronized (this) {
            wasBrowsing = browseThread != null;
            stopBrowseThread();
        }
        if (wasBrowsing) {
            report(IBrowseListener.BROWSE_STOP);
        }
    }

    private void stopBrowseThread() {
        if (browseThread != null) {
            browseThread.interrupt();
            browseThread = null;
        }
    }

    private void report(int resultCode) {
        IBrowseListener listener;
        List<LelinkServiceInfo> list;
        synchronized (this) {
            listener = browseListener;
            list = new ArrayList<>(foundDevices);
            if (resultCode == IBrowseListener.BROWSE_TIMEOUT) {
                browseThread = null;
            }
        }
        if (listener != null) {
            listener.onBrowse(resultCode, list);
        }
    }
}
