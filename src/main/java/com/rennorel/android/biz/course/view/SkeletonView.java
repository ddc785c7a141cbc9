/*
 * Draws a skeleton overlay: a filled circle at each usable joint of an OriginalSkeletonModel and
 * tapered translucent limb shapes between fixed joint pairs, mapped from camera-preview
 * coordinates onto this view. update stores the model and requests a redraw. onDraw derives the
 * scale from the view width, draws the joints, then calls ontriangle, which uses
 * getRotationBetweenLines to orient each limb. A single Paint object is shared by all drawing, and
 * its color and alpha change between calls.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.rennorel.android.BizApplication;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ScreenUtils;
import com.rennorel.android.skeleton.OriginalSkeletonJointModel;
import com.rennorel.android.skeleton.OriginalSkeletonModel;

/**
 * 绘制骨骼点连线图
 */

public class SkeletonView extends View {

    private final static String TAG = "SkeletonView";

    /**
     * Holds a 9:16 size set once in init from the screen size; drawing uses getWidth() and scale
     * instead.
     */
    private int height;
    private int width;
    private Paint p;
    private OriginalSkeletonModel model;
    private int textY = 50;
    /**
     * Recomputed at the start of every onDraw and read by ontriangle, so limb geometry always uses
     * the scale of the current frame.
     */
    private float scale;

    /**
     * When true, the preview height is the reference width whatever the orientation, as in
     * portrait.
     */
    private boolean isAccompany;

    public SkeletonView(Context context) {
        super(context);
        init();
    }

    public SkeletonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkeletonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * In portrait, a 1080 px screen width gives a height of 1080*16/9 = 1920. In landscape, a 1080
     * px screen height gives a width of 1920.
     */
    private void init() {
        initPaint();
        if (BizApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogHelper.i(TAG, "resize2BestViewIn916 ORIENTATION_PORTRAIT");
            // 竖屏，以宽推算高度
            width = ScreenUtils.getScreenWidth(BizApplication.getInstance());
            height = width * 16 / 9;
        } else {
            // 横屏，以高度推算宽度
            height = ScreenUtils.getScreenHeight(BizApplication.getInstance());
            width = height * 16 / 9;
        }
    }

    /**
     * Must run on the UI thread because it calls invalidate. The model is not null-checked here:
     * toString on a null model throws before it is stored.
     */
    public void update(OriginalSkeletonModel model) {
        LogHelper.i(TAG, "model " + model.toString());
        this.model = model;
        textY = 50;
        invalidate();
    }
    public void setAccompany(boolean isAccompany){
        this.isAccompany = isAccompany;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Scale maps preview pixels to view pixels. For example, a 1080 px wide view over a
        // preview 720 px high gives 1.5, so a joint at (100,200) is drawn at (150,300) with radius
        // 48.
        float w = this.getWidth();
        if (isAccompany){
            scale = w / (float)(CommonFactory.CAMERA_PREVIEW_SIZE.getHeight());
        }else {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                scale = w / (float) (CommonFactory.CAMERA_PREVIEW_SIZE.getWidth());
            } else {
                // 竖屏
                scale = w / (float) (CommonFactory.CAMERA_PREVIEW_SIZE.getHeight());
            }
        }

        LogHelper.i(TAG, "width:" + w + " scale:" + scale);

        // The scale is still computed and logged when there is nothing to draw.
        if (model == null) {
            return;
        }

        if (model.joints == null){
            return;
        }

        for (OriginalSkeletonJointModel n : model.joints) {
            // A type of -1 or a position of exactly (0,0) marks a joint that is not drawn.
            if (n == null || n.type == -1) {
                continue;
            }
            if (n.x == 0 && n.y == 0) {
                continue;
            }
            // Outside debug builds the color is left as ontriangle last set it, which is white.
            if (AppManager.isDebug()) {
                if (n.type == 12) {
                    p.setColor(Color.GREEN);
                } else if (n.type == 6 || n.type == 9) {
                    p.setColor(Color.RED);
                } else if (n.type == 13) {
                    p.setColor(Color.BLUE);
                } else {
                    p.setColor(Color.WHITE);
                }
            }

            // ontriangle leaves the shared paint at alpha 78, so opacity has to be restored before
            // each circle.
            p.setAlpha(255);
            canvas.drawCircle(n.x * scale, n.y * scale, 32 * scale, p);
        }
        // Indexes 0 to 13 are read directly, so joints must hold at least 14 entries or get
        // throws. Joint 13 is the hub linked to 12, 0, 3, 6 and 9, and each of those starts a
        // two-segment chain such as 0-1-2.
        ontriangle(canvas, p, model.joints.get(12), model.joints.get(13));

        ontriangle(canvas, p, model.joints.get(0), model.joints.get(13));
        ontriangle(canvas, p, model.joints.get(3), model.joints.get(13));
        ontriangle(canvas, p, model.joints.get(6), model.joints.get(13));
        ontriangle(canvas, p, model.joints.get(9), model.joints.get(13));

        ontriangle(canvas, p, model.joints.get(0), model.joints.get(1));
        ontriangle(canvas, p, model.joints.get(1), model.joints.get(2));

        ontriangle(canvas, p, model.joints.get(3), model.joints.get(4));
        ontriangle(canvas, p, model.joints.get(4), model.joints.get(5));

        ontriangle(canvas, p, model.joints.get(6), model.joints.get(7));
        ontriangle(canvas, p, model.joints.get(7), model.joints.get(8));

        ontriangle(canvas, p, model.joints.get(9), model.joints.get(10));
        ontriangle(canvas, p, model.joints.get(10), model.joints.get(11));
    }

    /**
     * Draws two overlapping triangles. Each one has a base that is a diameter of one joint's
     * circle, perpendicular to the joint line, and its apex at the other joint, so the limb width
     * matches the circle radius at both ends.
     */
    private void ontriangle(Canvas canvas, Paint paint, OriginalSkeletonJointModel js, OriginalSkeletonJointModel je) {
        if (js == null || je == null || js.isIllegal() || je.isIllegal()) {
            return;
        }
        paint.setColor(Color.WHITE);
        paint.setAlpha(78);

        /**
         1.算出两点之间的旋转角度
         2.求得扇形一边的p点
         3.求得扇形另一边的p点
         4.画三角形
         **/
        double js_rotationBetweenLines = getRotationBetweenLines(je.x * scale, je.y * scale, js.x * scale, js.y * scale);
        // 扇形一边半径的角度
        double js_offset_angle = js_rotationBetweenLines / 180 * Math.PI;
        // 扇形一边半径的p点
        float js_offset_x = js.x * scale + (float) Math.cos(js_offset_angle) * (32 * scale);
        float js_offset_y = js.y * scale + (float) Math.sin(js_offset_angle) * (32 * scale);
        // 扇形另一边半径的角度
        double je_offset_angle = (js_rotationBetweenLines + 180) / 180 * Math.PI;
        // 扇形另一边半径的p点
        float je_offset_x = js.x * scale + (float) Math.cos(je_offset_angle) * (32 * scale);
        float je_offset_y = js.y * scale + (float) Math.sin(je_offset_angle) * (32 * scale);

        Path path = new Path();
        path.moveTo(js_offset_x, js_offset_y);
        path.lineTo(je_offset_x, je_offset_y);
        path.lineTo(je.x * scale, je.y * scale);
        canvas.drawPath(path, paint);

        /**
         1.算出两点之间的旋转角度
         2.求得扇形一边的p点
         3.求得扇形另一边的p点
         4.画三角形
         **/
        double je_rotationBetweenLines = getRotationBetweenLines(js.x * scale, js.y * scale, je.x * scale, je.y * scale);
        // 扇形这一边半径的角度
        double je_offset_angle_ = je_rotationBetweenLines / 180 * Math.PI;
        // 扇形这一边半径的p点
        float js_offset_x_ = je.x * scale + (float) Math.cos(je_offset_angle_) * (32 * scale);
        float js_offset_y_ = je.y * scale + (float) Math.sin(je_offset_angle_) * (32 * scale);
        // 扇形另一边半径的角度
        double je_offset_angle__ = (je_rotationBetweenLines + 180) / 180 * Math.PI;
        // 扇形另一边半径的p点
        float je_offset_x_ = je.x * scale + (float) Math.cos(je_offset_angle__) * (32 * scale);
        float je_offset_y_ = je.y * scale + (float) Math.sin(je_offset_angle__) * (32 * scale);

        path.reset();
        path.moveTo(js_offset_x_, js_offset_y_);
        path.lineTo(je_offset_x_, je_offset_y_);
        path.lineTo(js.x * scale, js.y * scale);
        canvas.drawPath(path, paint);
    }

    /**
     * Returns a clockwise angle in degrees from screen-up toward the target, in the range [0,360).
     * For center (0,0) and target (10,-10), tmpDegree is 45, the first branch applies, and the
     * result is 45. Identical points match no branch and return 0.
     */
    public double getRotationBetweenLines(float centerX, float centerY, float targetX, float targetY) {
        double rotation = 0;

        double tmpDegree = Math.atan2(Math.abs(targetY - centerY), Math.abs(targetX - centerX)) * 180 / Math.PI;

        // Screen y grows downward, so targetY < centerY means the target lies above the center.
        if (targetX > centerX && targetY < centerY) {   //第一象限
            rotation = 90 - tmpDegree;
        } else if (targetX > centerX && targetY > centerY) //第二象限
        {
            rotation = 90 + tmpDegree;
        } else if (targetX < centerX && targetY > centerY) { //第三象限
            rotation = 270 - tmpDegree;
        } else if (targetX < centerX && targetY < centerY) { //第四象限
            rotation = 270 + tmpDegree;
        } else if (targetX == centerX && targetY < centerY) {
            rotation = 0;
        } else if (targetX == centerX && targetY > centerY) {
            rotation = 180;
        } else if (targetY == centerY && targetX > centerX) {
            rotation = 90;
        } else if (targetY == centerY && targetX < centerX) {
            rotation = 270;
        }
        return rotation;
    }

    private void initPaint() {
        p = new Paint();
        p.setColor(Color.WHITE);
        p.setStrokeWidth(18);
        p.setDither(true); // 防抖
        p.setAntiAlias(true); // 抗锯齿
        // FILL makes the circles and the closed triangle paths solid shapes.
        p.setStyle(Paint.Style.FILL);
    }
}
