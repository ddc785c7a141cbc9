/*
 * Holds one process-wide sound-effect player, built lazily on first request.
 */
package com.rennorel.android.common;

public class SoundEffectPlayer extends BizMediaPlayer {
    private static volatile SoundEffectPlayer instance = null;

    public static SoundEffectPlayer getInstance() {
        if (instance == null) {
            // Double-checked locking on the volatile field ensures concurrent first callers share
            // one instance.
            synchronized (SoundEffectPlayer.class) {
                if (instance == null) {
                    instance = new SoundEffectPlayer();
                }
            }
        }
        return instance;
    }
}
