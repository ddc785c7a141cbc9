/*
 * Keeps one process-wide RuleEffectPlayer, a BizMediaPlayer created lazily by getInstance with
 * double-checked locking on a volatile field, so all callers share it.
 */
package com.rennorel.android.common;

/**
 * 规则特效，多媒体播放者
 */
public class RuleEffectPlayer  extends BizMediaPlayer {

    //多线程下双重检查锁定模式还是有可能不能有效运行的。于是出现了用volatile变量来进行同步
    private static volatile RuleEffectPlayer instance = null;

    public static RuleEffectPlayer getInstance() {
        if (instance == null) {
            synchronized (RuleEffectPlayer.class) {
                if (instance == null) {
                    instance = new RuleEffectPlayer();
                }
            }
        }
        return instance;
    }

}
