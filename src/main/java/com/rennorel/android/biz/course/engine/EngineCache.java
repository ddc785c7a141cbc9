/*
 * Process-wide holder, created lazily through a holder-class singleton, for a queue of skeletons
 * that one engine stores and later code reads. The only derived value is an average
 * body-proportion ratio over the queued skeletons.
 */
package com.rennorel.android.biz.course.engine;

import com.rennorel.android.biz.course.model.LimitQueue;
import com.rennorel.android.components.PoseSDK.SkeletonModel;
import com.rennorel.android.core.LogHelper;

/**
 * 引擎间共享的数据：定位成功时最近的若干帧骨骼（由定位引擎卸载时存入），
 * 供后续动作（如悟空课的静态动作）使用用户身形数据
 */
public class EngineCache {

    private static final String TAG = "EngineCache";

    /**
     * Volatile so that a queue set on one thread is visible to readers on other threads. It is
     * null until set.
     */
    private volatile LimitQueue<SkeletonModel> skeletonModelQueue;

    private EngineCache() {
    }

    private static class SingletonHolder {
        private static final EngineCache INSTANCE = new EngineCache();
    }

    public static EngineCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setSkeletonModelQueue(LimitQueue<SkeletonModel> skeletonModelQueue) {
        this.skeletonModelQueue = skeletonModelQueue;
    }

    public LimitQueue<SkeletonModel> getSkeletonModelQueue() {
        return skeletonModelQueue;
    }

    /**
     * 头到胯 与 胯到脚 的比例：缓存骨骼中有效值的平均，没有有效骨骼时为 0
     */
    public float getRatioOfHeadAndCrotch2CrotchAndFoot() {
        // Read once into a local so that a concurrent setSkeletonModelQueue cannot swap the queue
        // in the middle of the loop.
        LimitQueue<SkeletonModel> queue = skeletonModelQueue;
        if (queue == null) {
            LogHelper.i(TAG, "getRatioOfHeadAndCrotch2CrotchAndFoot skeletonModelQueue == null");
            return 0;
        }
        float sum = 0;
        int count = 0;
        for (int i = 0; i < queue.size(); i++) {
            SkeletonModel model = queue.get(i);
            if (model == null || model.isIllegal()) {
                continue;
            }
            float ratio = model.getRatioOfHeadAndCrotch2CrotchAndFoot();
            // Non-positive ratios are skipped so they neither count nor pull the mean down: ratios
            // 1.2, 0 and 1.0 give 2.2 / 2 = 1.1.
            if (ratio > 0) {
                sum += ratio;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        return sum / count;
    }
}
