/*
 * Samples a multi-stop color gradient at a given fraction. The constructor fills in evenly spaced
 * stops when none are given and defaults the tile mode to CLAMP. getARGB maps the fraction into
 * 0..1 according to that mode, finds the segment that holds it and blends the two stop colors
 * channel by channel.
 */
package com.rennorel.android.core;

import android.graphics.Color;
import android.graphics.Shader;

/**
 * 按比例取渐变色上的颜色
 */
public class GradientUtil {

    private final int[] colors;
    private final float[] positions;
    private final Shader.TileMode tileMode;

    /**
     * @param positions 各颜色的位置(0~1)，null 表示均匀分布
     */
    public GradientUtil(int[] colors, float[] positions, Shader.TileMode tileMode) {
        this.colors = colors;
        if (positions == null && colors != null) {
            positions = new float[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // Three colors give stops 0, 0.5 and 1; a single color gets stop 0.
                positions[i] = colors.length == 1 ? 0f : (float) i / (colors.length - 1);
            }
        }
        // Supplied positions are kept as given; getARGB expects one ascending entry per color.
        this.positions = positions;
        this.tileMode = tileMode == null ? Shader.TileMode.CLAMP : tileMode;
    }

    public int getARGB(float fraction) {
        if (colors == null || colors.length == 0) {
            return Color.TRANSPARENT;
        }
        if (colors.length == 1) {
            return colors[0];
        }
        float f = fraction;
        if (tileMode == Shader.TileMode.REPEAT) {
            // REPEAT keeps the fractional part: 1.25 becomes 0.25 and -0.25 becomes 0.75.
            f = f - (float) Math.floor(f);
        } else if (tileMode == Shader.TileMode.MIRROR) {
            // MIRROR folds over a period of 2: 1.25 gives m 1.25 and f 0.75, so the gradient runs
            // back down.
            float m = f - 2f * (float) Math.floor(f / 2f);
            f = m > 1f ? 2f - m : m;
        } else {
            f = Math.max(0f, Math.min(1f, f));
        }
        if (f <= positions[0]) {
            return colors[0];
        }
        int last = colors.length - 1;
        if (f >= positions[last]) {
            return colors[last];
        }
        for (int i = 0; i < last; i++) {
            float start = positions[i];
            float end = positions[i + 1];
            if (f >= start && f <= end) {
                // Equal neighbouring stops give t 0, which avoids division by zero.
                float t = end == start ? 0f : (f - start) / (end - start);
                return evaluate(t, colors[i], colors[i + 1]);
            }
        }
        return colors[last];
    }

    private static int evaluate(float t, int startColor, int endColor) {
        // Each channel is interpolated and truncated: black to white at t 0.5 gives 127.5, stored
        // as 127.
        int a = (int) (Color.alpha(startColor) + t * (Color.alpha(endColor) - Color.alpha(startColor)));
        int r = (int) (Color.red(startColor) + t * (Color.red(endColor) - Color.red(startColor)));
        int g = (int) (Color.green(startColor) + t * (Color.green(endColor) - Color.green(startColor)));
        int b = (int) (Color.blue(startColor) + t * (Color.blue(endColor) - Color.blue(startColor)));
        return Color.argb(a, r, g, b);
    }
}
