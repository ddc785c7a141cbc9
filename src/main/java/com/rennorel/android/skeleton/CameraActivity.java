package com.rennorel.android.skeleton;

import android.os.Bundle;
import android.util.Size;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.view.SkeletonView;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.skeleton.sensetime.SenseTimeManager;

/**
 * 骨骼识别调试页：前置相机预览，每帧经商汤人体检测（PosenetManager.processImageBySenseTime）得到骨骼并叠加显示
 */
public class CameraActivity extends AppCompatActivity {

    private static final String TAG = "CameraActivity";

    private SkeletonView skeletonView;
    private PosenetManager posenetManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_skeleton_camera);
        skeletonView = findViewById(R.id.skeletonView);
        CameraView cameraView = findViewById(R.id.camera_view);

        SenseTimeManager.getInstance().initHumanAction(getApplicationContext());
        posenetManager = new PosenetManager(getApplicationContext());
        posenetManager.setScreenOrientation(SkeletonManager.screenOrientation);

        cameraView.setFacing(Facing.FRONT);
        cameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(@NonNull Frame frame) {
                if (frame.getDataClass() != byte[].class) {
                    return;
                }
                byte[] data = frame.getData();
                com.otaliastudios.cameraview.size.Size size = frame.getSize();
                posenetManager.setOriginalSkeletonModel(null);
                posenetManager.processImageBySenseTime(data, new Size(size.getWidth(), size.getHeight()), 0);
                final OriginalSkeletonModel model = posenetManager.getOriginalSkeletonModel();
                SkeletonManager.locationIsLegal = model != null && model.isCompleteBody();
                if (model != null && !model.isIllegal()) {
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            skeletonView.update(model);
                        }
                    });
                }
            }
        });
        cameraView.setLifecycleOwner(this);
    }
}
