/*
 * Draws a stick-figure skeleton from a model whose joint coordinates are in a 1080-wide space,
 * scaling them to the view's actual width. Callers set the body colour and an optional head image,
 * then push each new pose through update, which stores the model and requests a redraw. onDraw
 * paints the bones as thick rounded lines, then every non-head joint as a filled dot, and finally
 * the head as an image or a plain dot. Both paints share one colour, which setBodyColor sets on
 * them together.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rennorel.android.skeleton.OriginalSkeletonJointModel;
import com.rennorel.android.skeleton.OriginalSkeletonJointPosition;
import com.rennorel.android.skeleton.OriginalSkeletonModel;

import java.util.List;

/**
 * 绘制骨骼（V3）：坐标为 1080p（convertTo1080P 之后），按玩家颜色画身体，头部画玩家头像图
 */
public class SkeletonViewV3 extends View {

    private final static String TAG = "SkeletonViewV3";

    private static final float BASE_WIDTH = 1080f;

    // 骨骼连线（下标为 OriginalSkeletonJointPosition）
    private static final int[][] BONES = {
            {12, 13},
            {0, 13}, {3, 13}, {6, 13}, {9, 13},
            {0, 1}, {1, 2},
            {3, 4}, {4, 5},
            {6, 7}, {7, 8},
            {9, 10}, {10, 11}
    };

    /**
     * Stroke paint for the bones; its width is reset on every draw from the current view width.
     */
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint jointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OriginalSkeletonModel model;
    /**
     * Resource id of the current head image; 0 means none, and it lets setBitmapHead skip repeated
     * calls with the same id.
     */
    private int headRes;
    /**
     * At most one of these two is set: the decoded bitmap, or the drawable fallback used when
     * decoding gives no bitmap.
     */
    private Bitmap headBitmap;
    private Drawable headDrawable;

    public SkeletonViewV3(Context context) {
        this(context, null);
    }

    public SkeletonViewV3(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkeletonViewV3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bodyPaint.setColor(Color.WHITE);
        bodyPaint.setStyle(Paint.Style.STROKE);
        bodyPaint.setStrokeCap(Paint.Cap.ROUND);
        jointPaint.setColor(Color.WHITE);
        jointPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 头部图片，0 表示不画头像，只画头部圆点
     */
    public void setBitmapHead(int drawableRes) {
        // Same id as before: the already decoded image is kept instead of being decoded again.
        if (drawableRes == headRes) {
            return;
        }
        headRes = drawableRes;
        headBitmap = null;
        headDrawable = null;
        if (drawableRes == 0) {
            return;
        }
        try {
            // BitmapFactory returns null for resources that are not bitmaps, such as vector XML,
            // so the drawable path covers those.
            headBitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
            if (headBitmap == null) {
                headDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
            }
        } catch (Exception e) {
            // Any load failure leaves no image, so onDraw falls back to the plain head dot.
            headBitmap = null;
            headDrawable = null;
        }
    }

    /**
     * @param color "#rrggbb"
     */
    public void setBodyColor(String color) {
        try {
            // Both paints take the same colour; any string that Color.parseColor rejects resets
            // them to white.
            int c = Color.parseColor(color);
            bodyPaint.setColor(c);
            jointPaint.setColor(c);
        } catch (Exception e) {
            bodyPaint.setColor(Color.WHITE);
            jointPaint.setColor(Color.WHITE);
        }
    }

    public void update(OriginalSkeletonModel model) {
        this.model = model;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model == null || model.isIllegal()) {
            return;
        }
        List<OriginalSkeletonJointModel> joints = model.joints;
        // Example: a 540 px wide view gives scale 0.5, so a joint at (1080, 400) draws at (540,
        // 200), bones are 12 px thick, joint dots have a radius of 9.6 px and the head radius is
        // 35 px.
        float scale = getWidth() / BASE_WIDTH;
        // Before layout the width is 0; drawing is skipped rather than painting everything at the
        // origin.
        if (scale <= 0) {
            return;
        }
        float stroke = 24 * scale;
        bodyPaint.setStrokeWidth(stroke);
        // Each pair names two joint indices: joint 13 links joint 12 and the first joint of each
        // of the chains 0-2, 3-5, 6-8 and 9-11. A bone is skipped if either end is missing or
        // illegal, so a partial pose still draws its valid bones.
        for (int[] bone : BONES) {
            OriginalSkeletonJointModel start = joints.get(bone[0]);
            OriginalSkeletonJointModel end = joints.get(bone[1]);
            if (start == null || end == null || start.isIllegal() || end.isIllegal()) {
                continue;
            }
            canvas.drawLine(start.x * scale, start.y * scale, end.x * scale, end.y * scale, bodyPaint);
        }
        for (int i = 0; i < joints.size(); i++) {
            OriginalSkeletonJointModel joint = joints.get(i);
            // The head is skipped here and drawn last, so the image or larger dot sits on top of
            // the bones.
            if (joint == null || joint.isIllegal() || i == OriginalSkeletonJointPosition.SkeletonJointPositionHead) {
                continue;
            }
            canvas.drawCircle(joint.x * scale, joint.y * scale, stroke * 0.8f, jointPaint);
        }
        OriginalSkeletonJointModel head = joints.get(OriginalSkeletonJointPosition.SkeletonJointPositionHead);
        if (head == null || head.isIllegal()) {
            return;
        }
        float headRadius = 70 * scale;
        RectF headRect = new RectF(head.x * scale - headRadius, head.y * scale - headRadius,
                head.x * scale + headRadius, head.y * scale + headRadius);
        // A null source rect draws the whole bitmap scaled into the square around the head; with
        // neither image set, a filled dot in the body colour is drawn instead.
        if (headBitmap != null) {
            canvas.drawBitmap(headBitmap, null, headRect, null);
        } else if (headDrawable != null) {
            headDrawable.setBounds((int) headRect.left, (int) headRect.top, (int) headRect.right, (int) headRect.bottom);
            headDrawable.draw(canvas);
        } else {
            canvas.drawCircle(head.x * scale, head.y * scale, headRadius, jointPaint);
        }
    }
}
