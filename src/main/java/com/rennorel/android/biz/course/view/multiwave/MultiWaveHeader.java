/*
 * Draws one or more animated sine-wave layers filled with a vertical two-colour gradient, with the
 * water level set by a progress between 0 and 1. setWaves parses the layer config,
 * setGradientStatus picks the gradient pair, and updateShader rebuilds the shader whenever the
 * colours or the height change. Each onDraw advances every layer's horizontal offset by the time
 * since the previous frame and posts the next frame, so the view keeps animating while it is
 * visible and attached.
 */
package com.rennorel.android.biz.course.view.multiwave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 多层水波（参照 scwang90 MultiWaveHeader）：
 * setWaves 每行一层 "offsetX,offsetY,scaleX,scaleY,velocity"（偏移、速度单位 dp），
 * setProgress 水位 0..1，setGradientStatus 按卡路里等级 1..4 切换水波渐变色
 */
public class MultiWaveHeader extends View {

    // 每个等级的渐变色（上 -> 下）
    private static final int[][] LEVEL_COLORS = {
            {0xFF2FD8A4, 0xFF19A77B},
            {0xFFFFD23F, 0xFFFF9F1C},
            {0xFFFF8A3D, 0xFFF0522B},
            {0xFFFF4F7B, 0xFFD81B60},
    };

    /**
     * Base amplitude in dp; each layer's scaleY multiplies it.
     */
    private static final float DEFAULT_WAVE_HEIGHT_DP = 8f;

    private final List<Wave> waves = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float progress = 0f;
    private int gradientStatus = 1;
    /**
     * Timestamp of the previous frame in ms; 0 means there is no previous frame, so the next draw
     * moves nothing.
     */
    private long lastTime = 0;
    private final float density;

    /**
     * One layer: offsets and velocity are stored in pixels, already multiplied by density; scaleX
     * is the wavelength as a fraction of the view width and scaleY scales the amplitude.
     */
    private static class Wave {
        float offsetX;
        float offsetY;
        float scaleX;
        float scaleY;
        float velocity;
    }

    public MultiWaveHeader(Context context) {
        this(context, null);
    }

    public MultiWaveHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiWaveHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        // Default: two identical layers, the second shifted 90 dp horizontally so their crests do
        // not line up.
        setWaves("0,0,1,1,25\n90,0,1,1,25");
    }

    public void setWaves(String waveConfig) {
        waves.clear();
        // A null config leaves no layers, and onDraw then draws nothing.
        if (waveConfig == null) {
            invalidate();
            return;
        }
        for (String line : waveConfig.split("\\s*\n\\s*")) {
            String[] items = line.trim().split("\\s*,\\s*");
            if (items.length != 5) {
                continue;
            }
            try {
                Wave wave = new Wave();
                wave.offsetX = Float.parseFloat(items[0]) * density;
                wave.offsetY = Float.parseFloat(items[1]) * density;
                wave.scaleX = Float.parseFloat(items[2]);
                wave.scaleY = Float.parseFloat(items[3]);
                wave.velocity = Float.parseFloat(items[4]) * density;
                waves.add(wave);
            } catch (NumberFormatException ignored) {
            }
        }
        updateShader();
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped, so 1.5 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * @param level 卡路里等级 1..4
     */
    public void setGradientStatus(int level) {
        // Clamped to 1..4, so 0 becomes 1 and 7 becomes 4, which keeps gradientStatus - 1 a valid
        // row index.
        gradientStatus = Math.max(1, Math.min(LEVEL_COLORS.length, level));
        updateShader();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    private void updateShader() {
        int h = getHeight();
        // Without a height the gradient cannot span the view; onSizeChanged calls this again once
        // the size is known.
        if (h <= 0) {
            return;
        }
        int[] colors = LEVEL_COLORS[gradientStatus - 1];
        paint.setShader(new LinearGradient(0, 0, 0, h, colors[0], colors[1], Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0 || waves.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Seconds since the last frame, about 0.016 at 60 fps, so a 75 px/s layer shifts about 1.2
        // px per frame.
        float elapsed = lastTime == 0 ? 0 : (now - lastTime) / 1000f;
        lastTime = now;

        // Wave baseline measured from the top: h 200 and progress 0.25 give 150, so the water
        // fills the lower quarter.
        float waterLine = h * (1 - progress);
        float amplitude = DEFAULT_WAVE_HEIGHT_DP * density;
        // 多层水波半透明叠加
        paint.setAlpha(waves.size() > 1 ? 160 : 255);
        for (Wave wave : waves) {
            wave.offsetX += wave.velocity * elapsed;
            // The wavelength is at least 1 px, so the phase never divides by zero when width times
            // scaleX is tiny.
            float waveLength = Math.max(1f, w * wave.scaleX);
            float a = amplitude * wave.scaleY;
            path.reset();
            path.moveTo(0, h);
            // The wave is sampled every 4 px and clamped into the view; the path starts and ends
            // at the bottom corners, so closing it fills everything below the wave.
            for (int x = 0; x <= w; x += 4) {
                double phase = 2 * Math.PI * (x + wave.offsetX) / waveLength;
                float y = waterLine + wave.offsetY + (float) (a * Math.sin(phase));
                path.lineTo(x, Math.max(0, Math.min(h, y)));
            }
            path.lineTo(w, h);
            path.close();
            canvas.drawPath(path, paint);
        }
        // Each frame schedules the next, so the animation stops while the view is hidden or
        // detached and resumes on its next draw.
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reset so that the first frame after reattaching does not jump by the whole time spent
        // detached.
        lastTime = 0;
    }
}
