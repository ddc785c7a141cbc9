/*
 * Handles app file storage: resolving the download directory, saving a download stream, whole-file
 * UTF-8 text reads and writes, and recursive deletion. The download path comes from the
 * app-specific external files directory, with the internal files directory as a fallback, and
 * saveFile writes beneath it. Failures are logged through LogHelper and turned into return values
 * rather than thrown.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写、下载目录
 */
public class FileManager {

    private static final String TAG = "FileManager";
    private static final String DOWNLOAD_DIR = "download";

    /**
     * 资源下载目录（应用私有外部目录，不可用时退回内部目录）
     */
    public static String getDownloadPath(Context context) {
        return getExternalFilesDir(context, DOWNLOAD_DIR);
    }

    /**
     * 应用私有外部目录下的子目录（不存在则创建）
     */
    public static String getExternalFilesDir(Context context, String sub) {
        File dir = context.getExternalFilesDir(sub);
        if (dir == null) {
            // getExternalFilesDir returns null when shared storage is not available, so the same
            // sub name is used under internal storage instead.
            dir = new File(context.getFilesDir(), sub);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean fileIsExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * 保存下载流到下载目录，objectKey 为相对路径
     *
     * @return 1 成功，0 失败
     */
    public static int saveFile(Context context, InputStream inputStream, String objectKey) {
        if (inputStream == null || TextUtils.isEmpty(objectKey)) {
            return 0;
        }
        // objectKey is joined as a relative path, so "img/a.png" lands in download/img/a.png, and
        // its parent folders are created first.
        File file = new File(getDownloadPath(context) + File.separator + objectKey);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Writing to a .tmp sibling and then renaming means a partial download never appears under
        // the final name.
        File temp = new File(file.getAbsolutePath() + ".tmp");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            // Closed before the rename and set to null so the finally block does not close it
            // again.
            fos.close();
            fos = null;
            if (file.exists()) {
                // An older copy is removed so the rename can take its name; if the rename still
                // fails, the temp file is deleted and 0 is returned.
                file.delete();
            }
            if (!temp.renameTo(file)) {
                temp.delete();
                return 0;
            }
            return 1;
        } catch (IOException e) {
            LogHelper.e(TAG, "saveFile error: " + e.getMessage());
            temp.delete();
            return 0;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                // The caller's stream is closed here on every path past the argument check,
                // whether the save succeeded or not.
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void writeSDFile(File file, String content) {
        if (file == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStreamWriter writer = null;
        try {
            // Opened with append false, so existing content is replaced; null content leaves an
            // empty file.
            writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);
            writer.write(content == null ? "" : content);
            writer.flush();
        } catch (IOException e) {
            LogHelper.e(TAG, "writeSDFile error: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 读取文本文件，失败返回空串
     */
    public static String readSDFile(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The whole file is buffered in memory before it is decoded as UTF-8.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogHelper.e(TAG, "readSDFile error: " + e.getMessage());
            // An empty string also stands for a missing file, a directory or a read error, so
            // callers cannot tell these apart from an empty file.
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 删除文件或目录（含子文件）
     */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are deleted first because File.delete fails on a non-empty
                    // directory; listFiles returns null on an I/O error, and every delete failure
                    // is ignored.
                    deleteDir(child);
                }
            }
        }
        file.delete();
    }
}
