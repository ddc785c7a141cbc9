/*
 * Renders a View into a Bitmap at screen width and saves Bitmaps as JPEG files the gallery can
 * see. save downloads an image URL with Glide, hands the Bitmap to saveImageToGallery and shows a
 * toast with the outcome. saveImageToGallery picks a writable Pictures folder, writes the file and
 * asks the media scanner to index it.
 */
package com.rennorel.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视图截图、保存图片到相册
 */
public class SavePicUtils {

    /**
     * Result codes returned by saveImageToGallery.
     */
    private static final int SAVE_FAILED = -1;
    private static final int SAVE_SUCCESS = 2;

    /**
     * 把视图按设计稿比例(width:height，如 375:667)铺满屏幕宽度后绘制成 Bitmap
     */
    public static Bitmap layout2Bitmap(Activity activity, View view, int width, int height) {
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        int w = screenWidth;
        // Height keeps the design ratio at screen width: on a 1080 px wide screen with 375:667, h
        // = round(1080 × 667 / 375) = round(1920.96) = 1921.
        int h = Math.round(screenWidth * (float) height / width);
        // EXACTLY specs force the view to this size regardless of its own layout params, and
        // layout must follow measure before draw places children.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // At least 1 px per side, because Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存到系统相册目录并通知媒体库
     *
     * @return 2 成功，-1 失败
     */
    public static int saveImageToGallery(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return SAVE_FAILED;
        }
        // Falls back in order: the public Pictures folder if it exists or can be made and is
        // writable, else the app's external Pictures folder, else a Pictures folder under internal
        // files.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (publicDir != null && (publicDir.exists() || publicDir.mkdirs()) && publicDir.canWrite()) {
            dir = publicDir;
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // The chosen folder is created if needed; failure to create it returns -1.
        if (!dir.exists() && !dir.mkdirs()) {
            return SAVE_FAILED;
        }
        // A millisecond timestamp keeps file names distinct between saves.
        File file = new File(dir, "rennorel_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 keeps the most detail; compress reporting false counts as failure, and
            // the finally block still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return SAVE_FAILED;
            }
            fos.flush();
        } catch (IOException e) {
            LogHelper.e("SavePicUtils", "saveImageToGallery error: " + e.getMessage());
            return SAVE_FAILED;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The scan broadcast makes the media store index the new file so it shows up in the
        // gallery.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return SAVE_SUCCESS;
    }

    /**
     * 下载网络图片并保存到相册
     */
    public static void save(final Activity activity, String url) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || ObjectHelper.isIllegal(url)) {
            return;
        }
        // Callbacks use the application context because the activity may finish before the
        // download does.
        final Context appContext = activity.getApplicationContext();
        // Glide ties the request to the activity's lifecycle, so it is cancelled if the activity
        // is destroyed first.
        Glide.with(activity).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (saveImageToGallery(appContext, resource) == SAVE_SUCCESS) {
                    ToastManager.show(appContext, "已保存到相册");
                } else {
                    ToastManager.show(appContext, "保存失败");
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                ToastManager.show(appContext, "保存失败");
            }

            // Nothing to release: the bitmap is only used inside onResourceReady.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
