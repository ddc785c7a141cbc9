package com.rennorel.android.skeleton;

import android.graphics.Bitmap;

/**
 * 姿态模型分类器：输入一帧 RGB 图，输出识别到的人体骨骼
 */
public interface Classifier {

    /**
     * @param bitmap 模型输入大小（368x368）的 RGB 图
     * @param n      原图高
     * @param m      原图宽
     * @return 识别到的人体，未识别到返回 null
     */
    Human recognizeImage(Bitmap bitmap, int n, int m);

    void close();
}
