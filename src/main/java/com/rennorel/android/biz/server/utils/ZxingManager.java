/*
 * Renders a text string as a black-on-white QR code Bitmap with ZXing. The Context overload sizes
 * a square code from 200 dp. The explicit-size overload encodes with UTF-8, medium error
 * correction and a one-module margin, then copies the bit matrix into ARGB pixels.
 */
package com.rennorel.android.biz.server.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.thirdparty.log.AliLogManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class ZxingManager {

    private static final String TAG = "ZxingManager";

    private static final int QR_CODE_SIZE_DP = 200;

    public static Bitmap createQRCodeBitmap(Context context, String content) {
        // Without a Context, dp can't be converted, so the size falls back to 400 px (twice 200).
        int size = context == null ? QR_CODE_SIZE_DP * 2 : DisplayUtils.dp2px(context, QR_CODE_SIZE_DP);
        return createQRCodeBitmap(content, size, size);
    }

    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        // Empty content or a non-positive size yields null rather than an exception.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level M lets roughly 15% of the code be damaged and still decode.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        // Quiet zone of one module instead of ZXing's default of four, so more of the bitmap is
        // code.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Size is read back from the matrix, since the encoder can return a larger matrix than
            // requested when the code needs more room.
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major fill: with w = 400, module (x 3, y 2) lands at index 2 * 400 + 3 =
                    // 803.
                    pixels[y * w + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            AliLogManager.loge(TAG, "createQRCodeBitmap WriterException " + e.getMessage());
            return null;
        }
    }
}
