/*
 * Holds one native audio handle for the process in a lazily created singleton, loading the
 * hpplayam library in its constructor. initialize opens the handle, pushBack and pushEffect hand
 * PCM from two separate inputs to it, peekAac copies encoded AAC out into a caller buffer, and
 * release frees it. Every call first checks loaded and a nonzero handle and returns false or 0
 * otherwise, so initialize has to come before any push or peek.
 */
package com.hpplay.sdk.source.mirror;

public class AudioModule {
    private static AudioModule instance;
    private boolean loaded = false;
    /**
     * Zero means no native handle is open; release resets it to zero, so a later initialize opens
     * a fresh one.
     */
    private long handle = 0;

    public static AudioModule getInstance() {
        if (instance == null) {
            instance = new AudioModule();

        }
        return instance;
    }

    private AudioModule() {
        try {
            System.loadLibrary("hpplayam");
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initialize(int channel, int sampleRate) {
        if (!loaded) {
            return;
        }
        // Repeat calls keep the first handle and ignore the new channel and sampleRate.
        if (handle == 0) {
            handle = _native_initialize(channel, sampleRate);
        }
    }

    public void release() {
        if (!loaded) {
            return;
        }
        if (handle == 0) {
            return;
        }
        _native_release(handle);
        handle = 0;
    }

    public boolean pushBack(int id, int channel, int sampleRate, byte[] buffer, int length) {
        if (!loaded) {
            return false;
        }
        if (handle == 0) {
            return false;
        }
        return _native_push_back(handle
                , id
                , channel, sampleRate, buffer, length);
    }

    public boolean pushEffect(int id, int channel, int sampleRate, byte[] buffer, int length) {
        if (!loaded) {
            return false;
        }
        if (handle == 0) {
            return false;
        }
        return _native_push_effect(handle
                , id
                , channel, sampleRate, buffer, length);
    }

    /**
     * Returns the byte count written into buffer, or 0 when nothing is open; CustomAudioEncoder
     * sends any positive result as one packet.
     */
    public int peekAac(byte[] buffer) {
        if (!loaded) {
            return 0;
        }
        if (handle == 0) {
            return 0;
        }
        return _native_peak_aac(handle, buffer);
    }

    private native long _native_initialize(int channel, int sampleRate);

    private native void _native_release(long handle);

    private native boolean _native_push_back(
            long handle
            , int id
            , int channel, int sampleRate, byte[] buffer, int length);

    private native boolean _native_push_effect(
            long handle
            , int id
            , int channel, int sampleRate, byte[] buffer, int length);

    private native int _native_peak_aac(long handle, byte[] buffer);

}
