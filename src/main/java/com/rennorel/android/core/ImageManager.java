/*
 * Loads images into views through Glide. Every public method first resolves a RequestManager with
 * one of the with helpers, which return null when the host activity is finishing or destroyed. The
 * method then returns silently if that manager or the target view is null. The overloads differ in
 * the RequestOptions they apply: placeholders, fit-center, circle crop, or the private
 * BlurTransformation, which shrinks the bitmap and box-blurs it. downloadOnly skips views and
 * hands back the cached file.
 */
package com.rennorel.android.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 图片加载（Glide 封装）
 */
public class ImageManager {

    /**
     * Called only when a load succeeds; failures produce no callback.
     */
    public interface onLoadListener {
        void onReady();
    }

    public interface DownloadOnlyListener {
        void onResourceReady(@NonNull File file);
    }

    public static void load(Context context, String url, ImageView imageView) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        // A manager built from an Activity follows that activity's lifecycle; one built from a
        // Fragment follows the fragment, so its requests stop when the fragment is destroyed.
        manager.load(url).into(imageView);
    }

    public static void load(Fragment fragment, String url, ImageView imageView) {
        RequestManager manager = with(fragment);
        if (manager == null || imageView == null) {
            return;
        }
        manager.load(url).into(imageView);
    }

    public static void load(Context context, String url, ImageView imageView, int placeholderRes) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        // placeholderRes shows while loading and again if the load fails.
        manager.load(url)
                .apply(new RequestOptions().placeholder(placeholderRes).error(placeholderRes))
                .into(imageView);
    }

    public static void load(Context context, String url, ImageView imageView, final onLoadListener listener) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        manager.load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on to put the error drawable into the
                        // view; this listener only observes.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // onReady runs before the drawable is set, and returning false below still
                        // lets Glide deliver the drawable to the view.
                        if (listener != null) {
                            listener.onReady();
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    public static void loadPlaceHolder(Context context, String url, ImageView imageView, int placeholderRes) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        // Adding fallback makes a null url show placeholderRes as well, instead of leaving that
        // case to the error drawable.
        manager.load(url)
                .apply(new RequestOptions().placeholder(placeholderRes).error(placeholderRes).fallback(placeholderRes))
                .into(imageView);
    }

    public static void loadFitCenter(Fragment fragment, String url, ImageView imageView) {
        RequestManager manager = with(fragment);
        if (manager == null || imageView == null) {
            return;
        }
        // fitCenter scales the image to fit inside the view while keeping its aspect ratio.
        manager.load(url).apply(RequestOptions.fitCenterTransform()).into(imageView);
    }

    public static void loadCircle(Context context, String url, ImageView imageView, int placeholderRes) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        // circleCropTransform crops the loaded image to a circle; Glide does not apply the
        // transformation to the placeholder or error images.
        manager.load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholderRes).error(placeholderRes))
                .into(imageView);
    }

    public static void loadFile(Context context, File file, ImageView imageView) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        manager.load(file).into(imageView);
    }

    /**
     * 高斯模糊（网络图）
     */
    public static void loadBlur(Context context, String url, ImageView imageView) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        // Each call builds a new BlurTransformation, but all instances compare equal, so Glide's
        // caches still match them.
        manager.load(url).apply(RequestOptions.bitmapTransform(new BlurTransformation())).into(imageView);
    }

    /**
     * 高斯模糊（本地资源）
     */
    public static void loadBlur(Context context, int resId, ImageView imageView) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        manager.load(resId).apply(RequestOptions.bitmapTransform(new BlurTransformation())).into(imageView);
    }

    /**
     * 只下载到 Glide 缓存，回调文件
     */
    public static void downloadOnly(Context context, String url, final DownloadOnlyListener listener) {
        RequestManager manager = with(context);
        if (manager == null) {
            return;
        }
        // A CustomTarget built without a size requests the original size; the file it delivers
        // lives in Glide's disk cache rather than in a path this class manages.
        manager.downloadOnly().load(url).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                if (listener != null) {
                    listener.onResourceReady(resource);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private static RequestManager with(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Glide.with throws for a destroyed activity, so these cases are filtered out first.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        return Glide.with(context);
    }

    private static RequestManager with(Fragment fragment) {
        // getActivity is null before the fragment is attached and after it is detached; both cases
        // give null here.
        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isDestroyed()) {
            return null;
        }
        return Glide.with(fragment);
    }

    /**
     * 缩小后做三次盒式模糊，近似高斯模糊
     */
    private static class BlurTransformation extends BitmapTransformation {

        /**
         * ID feeds hashCode and the disk cache key, so it must stay unique to this transformation
         * to keep blurred results apart from other cached images.
         */
        private static final String ID = "com.rennorel.android.core.ImageManager.BlurTransformation";
        private static final int SAMPLING = 4;
        private static final int RADIUS = 8;

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // A 400x300 source becomes 100x75, and max keeps each side at least 1. The result
            // stays at this reduced size rather than outWidth by outHeight, and the view scales it
            // back up.
            int width = Math.max(1, toTransform.getWidth() / SAMPLING);
            int height = Math.max(1, toTransform.getHeight() / SAMPLING);
            Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
            int[] pixels = new int[width * height];
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] temp = new int[pixels.length];
            // Each round blurs rows from pixels into temp, then columns from temp back into
            // pixels, so after three rounds the result is in pixels; three box passes together
            // approximate a Gaussian.
            for (int i = 0; i < 3; i++) {
                boxBlur(pixels, temp, width, height, RADIUS, true);
                boxBlur(temp, pixels, width, height, RADIUS, false);
            }
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            // createScaledBitmap can return the input itself, for example for a 1x1 source, and
            // that bitmap belongs to Glide, so only a new copy is recycled.
            if (scaled != toTransform) {
                scaled.recycle();
            }
            return result;
        }

        private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
            int lines = horizontal ? height : width;
            int length = horizontal ? width : height;
            for (int line = 0; line < lines; line++) {
                for (int i = 0; i < length; i++) {
                    int a = 0, r = 0, g = 0, b = 0, count = 0;
                    // Windows are clipped at the edges and count tracks the real size, so an edge
                    // pixel averages 9 values instead of 17.
                    int from = Math.max(0, i - radius);
                    int to = Math.min(length - 1, i + radius);
                    for (int k = from; k <= to; k++) {
                        // A horizontal pass walks along row line from line*width; a vertical pass
                        // walks down column line in steps of width.
                        int c = horizontal ? in[line * width + k] : in[k * width + line];
                        a += (c >>> 24) & 0xff;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        count++;
                    }
                    int index = horizontal ? line * width + i : i * width + line;
                    // Integer division truncates each channel average before the channels are
                    // packed back into one ARGB int.
                    out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            // All instances are equal and share one hash and one cache key, since the transform
            // has no per-instance settings.
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        }
    }
}
