/*
 * A Glide bitmap transformation that paints the source through a shader into a pooled bitmap of
 * the same size, as a rounded rectangle inset by margin. For CORNER_TOP or CORNER_BOTTOM, a plain
 * rectangle then repaints the opposite edge with square corners. equals, hashCode and the disk
 * cache key are all built from the four parameters, so transformations with equal settings are
 * cached as the same one.
 */
package com.rennorel.android.biz.server.home.base;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 圆角裁剪
 * (margin 内缩像素, borderWidth 未圆角一侧保留的像素, radius 圆角半径, cornerType 圆角位置)
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    public static final int CORNER_ALL = 0;
    public static final int CORNER_BOTTOM = 1;
    public static final int CORNER_TOP = 2;

    private static final String ID = "com.rennorel.android.biz.server.home.base.RoundedCornersTransformation";

    private final int margin;
    private final int borderWidth;
    private final int radius;
    private final int cornerType;

    public RoundedCornersTransformation(int margin, int borderWidth, int radius, int cornerType) {
        this.margin = margin;
        this.borderWidth = borderWidth;
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size; outWidth and outHeight are not used.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha is turned on so pixels outside the shape can stay transparent.
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shape lies inside the bitmap's bounds, so the image is drawn at its own coordinates;
        // CLAMP only affects pixels beyond the edges.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float right = width - margin;
        float bottom = height - margin;
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // 只圆上边或下边时，把另一边补成直角
        if (cornerType == CORNER_TOP) {
            // Top corners only: a band of height radius + borderWidth at the bottom is squared
            // off. For example, with height 200, margin 3, radius 15 and border 0, it covers rows
            // 182 to 197.
            canvas.drawRect(new RectF(margin, bottom - radius - borderWidth, right, bottom), paint);
        } else if (cornerType == CORNER_BOTTOM) {
            // Bottom corners only: the band from margin to margin + radius + borderWidth at the
            // top is squared off.
            canvas.drawRect(new RectF(margin, margin, right, margin + radius + borderWidth), paint);
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.margin == margin && other.borderWidth == borderWidth && other.radius == radius && other.cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        // Weights spread the fields apart; for example, 3, 0, 15, 2 adds 3000000 + 0 + 1500 + 2 to
        // the ID hash. Equal settings always give equal hashes, which matches equals.
        return ID.hashCode() + margin * 1000000 + borderWidth * 10000 + radius * 100 + cornerType;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The ID and the four values are written as UTF-8 bytes into the digest that Glide uses as
        // the disk cache key.
        messageDigest.update((ID + margin + borderWidth + radius + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
