/*
 * Keeps one process-wide FloaterEffectPlayer, a BizMediaPlayer created on the first getInstance
 * call. Double-checked locking on a volatile field makes concurrent first calls share it.
 */
package com.rennorel.android.common;

/**
 * 浮标特效，多媒体播放者
 */
public class FloaterEffectPlayer extends BizMediaPlayer {

    //多线程下双重检查锁定模式还是有可能不能有效运行的。于是出现了用volatile变量来进行同步
    private static volatile FloaterEffectPlayer instance = null;

    public static FloaterEffectPlayer getInstance() {
        if (instance == null) {
            synchronized (FloaterEffectPlayer.class) {
                if (instance == null) {
                    instance = new FloaterEffectPlayer();
                }
            }
        }
        return instance;
    }


}
