/*
 * Wraps a native AAC encoder in a lazily created singleton: the constructor loads the hpplayam
 * library and records success in loaded, create opens one encoder handle, encode feeds it PCM, and
 * close frees it. Each public method does nothing, and encode returns 0, when the library is not
 * loaded or no handle is open.
 */
package com.hpplay.sdk.source.mirror;

public class AudioEncode {
    private boolean loaded = false;
    private long handle = 0;
    private static AudioEncode instance;

    private AudioEncode() {
        try {
            System.loadLibrary("hpplayam");
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AudioEncode getInstance() {
        if (instance == null) {
            instance = new AudioEncode();
        }
        return instance;
    }

    public void create(int sampleRate, int channel) {
        if (!loaded) {
            return;
        }
        // A second create while a handle is open is ignored, so new sampleRate or channel values
        // take effect only after close.
        if (handle != 0) {
            return;
        }
        handle = _native_create_aac_encode(sampleRate, channel);
    }


    public void close() {
        if (!loaded) {
            return;
        }
        if (handle == 0) {
            return;
        }
        _native_close_aac_encode(handle);
        handle = 0;
    }

    public int encode(byte[] buffer, int length) {
        if (!loaded) {
            return 0;
        }
        if (handle == 0) {
            return 0;
        }
        return _native_encode_aac_data(handle, buffer, length);
    }

    private native long _native_create_aac_encode(int sampleRate, int channel);

    private native void _native_close_aac_encode(long aacEncodeHandle);

    private native int _native_encode_aac_data(long mAacEncodeHandle,
                                               byte[] pcm, int read);
}
