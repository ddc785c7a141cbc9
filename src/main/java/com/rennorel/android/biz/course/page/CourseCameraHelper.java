/*
 * Connects a CameraView to the course frame pipeline. It selects the front camera and turns audio
 * off. Each byte-array preview frame is wrapped with its size in a ProxyFrame and passed with its
 * rotation to CourseService. Opening and closing the camera are then tied to the given lifecycle
 * owner.
 */
package com.rennorel.android.biz.course.page;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.ProxyFrame;

/**
 * 训练页的相机预览：前置摄像头，随页面生命周期开关，每一帧（NV21）交给 CourseService 分发给当前动作的引擎
 */
public class CourseCameraHelper {

    /**
     * A null view is ignored. Each call adds another frame processor to the view, which is why
     * DisplayActivity guards its call with cameraBound.
     */
    public static void bind(LifecycleOwner owner, CameraView cameraView) {
        if (cameraView == null) {
            return;
        }
        cameraView.setFacing(Facing.FRONT);
        // 只取预览帧，不录音（默认 Audio.ON 需要 RECORD_AUDIO 权限）
        cameraView.setAudio(Audio.OFF);
        cameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(@NonNull Frame frame) {
                // Only frames backed by byte arrays are forwarded; frames of any other data class,
                // and frames missing data or size, are dropped.
                if (frame.getDataClass() != byte[].class) {
                    return;
                }
                byte[] data = frame.getData();
                com.otaliastudios.cameraview.size.Size size = frame.getSize();
                if (data == null || size == null) {
                    return;
                }
                // 帧数据在回调返回后会被相机复用，引擎收到后自行 freeze
                ProxyFrame proxyFrame = new ProxyFrame(data, new Size(size.getWidth(), size.getHeight()));
                CourseService.getInstance().didUpdateImage(proxyFrame, frame.getRotationToUser());
            }
        });
        // From here the camera opens and closes with the owner's lifecycle rather than through
        // explicit calls.
        cameraView.setLifecycleOwner(owner);
    }
}
