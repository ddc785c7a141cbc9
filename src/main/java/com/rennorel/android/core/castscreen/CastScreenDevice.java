/*
 * Plain holder for a device that a screen can be cast to, carrying only its name.
 */
package com.rennorel.android.core.castscreen;

/**
 * 可投屏设备
 */
public class CastScreenDevice {

    public String name;
}
