/*
 * Holds a camera frame's bytes and size without copying them, so the array stays shared with
 * whoever passed it in until freeze is used.
 */
package com.rennorel.android.biz.course.model;

import android.util.Size;

/**
 * 相机帧（NV21/YUV 数据）的代理，相机回调里的帧会被复用，需要 freeze 一份再异步处理
 */
public class ProxyFrame {

    private final byte[] data;
    private final Size size;

    public ProxyFrame(byte[] data, Size size) {
        this.data = data;
        this.size = size;
    }

    /**
     * 复制一份帧数据
     */
    public ProxyFrame freeze() {
        // Only the bytes are cloned; the Size object is shared, and a null array stays null.
        byte[] copy = data == null ? null : data.clone();
        return new ProxyFrame(copy, size);
    }

    public Size getSize() {
        return size;
    }

    public byte[] getData() {
        return data;
    }
}
