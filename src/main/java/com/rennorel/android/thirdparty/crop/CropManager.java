/*
 * Lets the user take a photo or pick an image, cuts it centred to a width:height ratio, shrinks it
 * to fit a maximum size and writes it as a JPEG to a set path. pickFromCamera or pickFromGallery
 * starts another activity with a request code. The host activity hands that result to
 * onActivityResult, which decodes, crops and saves on a new thread and reports the saved path to
 * the listener on that thread. The ratio, size limits, save path and listener are fields that
 * thread reads, so they must be set before the result arrives. mCameraUri carries the camera
 * target from the start call to the result.
 */
package com.rennorel.android.thirdparty.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.rennorel.android.core.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图并裁剪：拍照或从相册选图，按比例居中裁剪、按最大宽高缩小后存成 JPEG 到指定路径。
 * 裁剪在后台线程完成，CropListener 在该线程回调。
 * 宿主 Activity 需在 onActivityResult 中转给 onActivityResult(int, int, Intent)。
 */
public class CropManager {

    /**
     * Also used as the name of the worker thread started in onActivityResult.
     */
    private static final String TAG = "CropManager";

    /**
     * These codes tell the two sources apart in onActivityResult, which ignores any other code, so
     * a host can pass it every result.
     */
    public static final int REQUEST_CODE_CAMERA = 0x2301;
    public static final int REQUEST_CODE_GALLERY = 0x2302;

    private final Activity mActivity;
    /**
     * The crop is square (1:1) until setRatio receives a valid pair.
     */
    private int mRatioX = 1;
    private int mRatioY = 1;
    /**
     * Zero, the default, turns downscaling off; crop scales only when both limits are positive.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private String mSaveFilePath;
    private CropListener mCropListener;
    /**
     * Set by pickFromCamera and read when the camera result arrives; if the camera was never
     * started it is null, decode returns null and nothing is saved.
     */
    private Uri mCameraUri;

    public CropManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 裁剪比例，如 "3,4"（宽:高）
     */
    public void setRatio(String ratio) {
        // A null string, a missing comma or a non-number throws, and the exception is logged with
        // the previous ratio kept: "3,4" gives 3 and 4, "3" throws on parts[1]; zero or negative
        // parts are dropped without a log.
        try {
            String[] parts = ratio.split(",");
            int x = Integer.parseInt(parts[0].trim());
            int y = Integer.parseInt(parts[1].trim());
            if (x > 0 && y > 0) {
                mRatioX = x;
                mRatioY = y;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "setRatio " + ratio + " " + e);
        }
    }

    public void setMaxWidthAndHeight(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    /**
     * A null path makes save log and return null, so the listener is not called.
     */
    public void setSaveFilePath(String saveFilePath) {
        mSaveFilePath = saveFilePath;
    }

    /**
     * Called on the worker thread, not the main thread, and only after the JPEG was written.
     */
    public void setCropListener(CropListener cropListener) {
        mCropListener = cropListener;
    }

    public void pickFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 相机把原图写到这里，否则 data 里只有缩略图
        mCameraUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider",
                new File(mActivity.getCacheDir(), "camera.jpg"));
        // The camera writes its full picture to this URI; it is the same cache file every time, so
        // each shot overwrites the previous one.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        // The write grant lets the camera app write into this app's private cache through the
        // content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(intent, REQUEST_CODE_CAMERA);
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * If starting fails, for example because no app handles the intent, the error is only logged
     * and no result ever arrives.
     */
    private void startForResult(Intent intent, int requestCode) {
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogHelper.e(TAG, "startActivityForResult " + e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode != REQUEST_CODE_CAMERA && requestCode != REQUEST_CODE_GALLERY) {
            return;
        }
        final boolean fromCamera = requestCode == REQUEST_CODE_CAMERA;
        // A camera result may have null data because the picture is read from mCameraUri; a
        // gallery result needs data for its URI; a cancelled result stops here.
        if (resultCode != Activity.RESULT_OK || (data == null && !fromCamera)) {
            return;
        }
        // Decoding, cropping and compressing run off the main thread; no failure is reported to
        // the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A gallery intent without a URI reaches decode as null and ends as "no image".
                Bitmap source = fromCamera ? decode(mCameraUri) : decode(data.getData());
                if (source == null) {
                    LogHelper.e(TAG, "no image");
                    return;
                }
                String path = save(crop(source));
                if (path != null && mCropListener != null) {
                    mCropListener.onCropFile(path);
                }
            }
        }, TAG).start();
    }

    /**
     * Returns null on a null URI, on an open or read error (logged), or when BitmapFactory cannot
     * decode the stream; try-with-resources closes the stream either way.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogHelper.e(TAG, "decode " + uri + " " + e);
            return null;
        }
    }

    // 按比例居中裁剪，再按最大宽高缩小
    private Bitmap crop(Bitmap source) {
        // The crop keeps the full width and derives the height from the ratio; if that is too tall
        // it keeps the full height instead. Example: 1600x1200 at 1:1 gives height 1600 > 1200, so
        // the crop is 1200x1200 at offset (200, 0); integer division rounds down.
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = width * mRatioY / mRatioX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * mRatioX / mRatioY;
        }
        Bitmap result = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        // Only shrinks, and only when a limit is exceeded. The smaller factor keeps both sides
        // within bounds: 1200x1200 with limits 480x480 gives 0.4, so 480x480. Math.max keeps each
        // side at least 1 px for extreme factors.
        if (mMaxWidth > 0 && mMaxHeight > 0 && (cropWidth > mMaxWidth || cropHeight > mMaxHeight)) {
            float scale = Math.min((float) mMaxWidth / cropWidth, (float) mMaxHeight / cropHeight);
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(cropWidth * scale)),
                    Math.max(1, Math.round(cropHeight * scale)), true);
        }
        return result;
    }

    private String save(Bitmap bitmap) {
        if (mSaveFilePath == null) {
            LogHelper.e(TAG, "no save path");
            return null;
        }
        File file = new File(mSaveFilePath);
        File parent = file.getParentFile();
        // The mkdirs result is ignored; if it fails, the FileOutputStream below throws and the
        // error is logged.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90; the boolean result of compress is not checked, so the path is returned
            // once the stream closes without an exception.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogHelper.e(TAG, "save " + mSaveFilePath + " " + e);
            return null;
        }
    }

    public interface CropListener {
        void onCropFile(String path);
    }
}
