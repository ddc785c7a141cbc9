/*
 * Callbacks a caller registers to learn when an upload ends.
 */
package com.rennorel.android.download.upload;

public interface CloudUploadListener {
    void onUploadBegin();

    void onUploadSuccess();

    void onUploadFailure();
}
