package com.rennorel.android.skeleton;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 自研 OpenPose 类姿态模型（assets/pose.tflite，输入 368x368 RGB，输出 46x46x45：15 张热力图 + 30 个 PAF 通道）的分类器。
 *
 * The pose model file (pose.tflite) is the company's own trained model: it is not distributed and cannot be had
 * here, and no TensorFlow Lite runtime is on the classpath. create() therefore fails plainly: with an IOException
 * naming the absent asset, or, should the asset be supplied, naming the missing runtime. The pre-processing of the
 * input and the decoding of the output (PafProcess) are the real ones.
 */
public class TensorFlowImageClassifier implements Classifier {

    private static final String TAG = "TensorFlowImageClassifier";

    private static final int OUTPUT_SIZE = 46;
    private static final int OUTPUT_CHANNELS = 45;
    private static final float IMAGE_MEAN = 128f;
    private static final float IMAGE_STD = 128f;

    private final int inputSize;
    private final byte[] model;
    private final float[] input;
    private final PafProcess pafProcess = new PafProcess();

    private TensorFlowImageClassifier(byte[] model, int inputSize) {
        this.model = model;
        this.inputSize = inputSize;
        this.input = new float[inputSize * inputSize * 3];
    }

    public static Classifier create(AssetManager assetManager, String modelPath, int inputSize) throws IOException {
        byte[] model;
        try {
            model = readAsset(assetManager, modelPath);
        } catch (FileNotFoundException e) {
            throw new IOException("pose model asset '" + modelPath + "' is absent: the pose model file is not"
                    + " distributed with this build, so on-device pose estimation by model is unavailable", e);
        }
        if (model.length == 0) {
            throw new IOException("pose model asset '" + modelPath + "' is empty");
        }
        // the model would be run by the TensorFlow Lite interpreter, which this build does not contain
        throw new IOException("pose model '" + modelPath + "' (" + model.length + " bytes) found, but no TensorFlow Lite"
                + " runtime is on the classpath to run it");
    }

    private static byte[] readAsset(AssetManager assetManager, String path) throws IOException {
        try (InputStream in = assetManager.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        }
    }

    @Override
    public Human recognizeImage(Bitmap bitmap, int n, int m) {
        fillInput(bitmap);
        float[] output = new float[OUTPUT_SIZE * OUTPUT_SIZE * OUTPUT_CHANNELS];
        runModel(input, output);
        Vector<Human> humans = pafProcess.recognizePoses(output, n, m);
        if (humans == null || humans.isEmpty()) {
            return null;
        }
        return humans.get(0);
    }

    /** RGB, normalised to [-1, 1], row major, as the model was trained. */
    private void fillInput(Bitmap bitmap) {
        Bitmap scaled = bitmap;
        if (bitmap.getWidth() != inputSize || bitmap.getHeight() != inputSize) {
            scaled = Bitmap.createScaledBitmap(bitmap, inputSize, inputSize, true);
        }
        int[] pixels = new int[inputSize * inputSize];
        scaled.getPixels(pixels, 0, inputSize, 0, 0, inputSize, inputSize);
        int k = 0;
        for (int pixel : pixels) {
            input[k++] = (((pixel >> 16) & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
            input[k++] = (((pixel >> 8) & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
            input[k++] = ((pixel & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
        }
        if (scaled != bitmap) {
            scaled.recycle();
        }
    }

    private void runModel(float[] in, float[] out) {
        throw new IllegalStateException("no TensorFlow Lite runtime in this build to run the pose model ("
                + model.length + " bytes)");
    }

    @Override
    public void close() {
    }
}
