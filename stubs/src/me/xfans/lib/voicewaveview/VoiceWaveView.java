/*
 * Stand-in for VoiceWaveView (me.xfans.lib.voicewaveview.VoiceWaveView, the app used a fork of the xfans library
 * with addBodyDynamic; neither is served). A row of vertical rounded bars, like the library's "body" bars:
 * addBodyDynamic(percent, maxBars) pushes a new bar of the given height (0..100 % of the view height) at the end
 * and keeps at most maxBars bars, so the wave scrolls as values arrive.
 */
package me.xfans.lib.voicewaveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VoiceWaveView extends View {

    private final List<Integer> bodyList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int maxBodyCount = 10;

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * @param percent  height of the new bar, 0..100 (clamped)
     * @param maxCount number of bars kept on screen
     */
    public void addBodyDynamic(int percent, int maxCount) {
        if (percent < 0) percent = 0;
        if (percent > 100) percent = 100;
        if (maxCount > 0) {
            maxBodyCount = maxCount;
        }
        synchronized (bodyList) {
            bodyList.add(percent);
            while (bodyList.size() > maxBodyCount) {
                bodyList.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0 || maxBodyCount <= 0) {
            return;
        }
        // one bar and one gap per slot
        float slot = (float) w / maxBodyCount;
        float barWidth = slot / 2f;
        float centerY = getPaddingTop() + h / 2f;
        List<Integer> bodies;
        synchronized (bodyList) {
            bodies = new ArrayList<>(bodyList);
        }
        // newest bar on the right
        int offset = maxBodyCount - bodies.size();
        for (int i = 0; i < bodies.size(); i++) {
            float barHeight = Math.max(barWidth, h * bodies.get(i) / 100f);
            float left = getPaddingLeft() + (offset + i) * slot + (slot - barWidth) / 2f;
            rect.set(left, centerY - barHeight / 2f, left + barWidth, centerY + barHeight / 2f);
            canvas.drawRoundRect(rect, barWidth / 2f, barWidth / 2f, paint);
        }
    }
}
