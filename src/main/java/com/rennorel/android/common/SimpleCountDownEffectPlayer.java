/*
 * Keeps one process-wide SimpleCountDownEffectPlayer built on BizMediaPlayer. getInstance creates
 * it lazily under double-checked locking on a volatile field, so concurrent first callers get the
 * same player.
 */
package com.rennorel.android.common;

/**
 * 简单的数秒特效，多媒体播放者
 */
public class SimpleCountDownEffectPlayer extends BizMediaPlayer {

    //多线程下双重检查锁定模式还是有可能不能有效运行的。于是出现了用volatile变量来进行同步
    private static volatile SimpleCountDownEffectPlayer instance = null;

    public static SimpleCountDownEffectPlayer getInstance() {
        if (instance == null) {
            synchronized (SimpleCountDownEffectPlayer.class) {
                if (instance == null) {
                    instance = new SimpleCountDownEffectPlayer();
                }
            }
        }
        return instance;
    }

}
