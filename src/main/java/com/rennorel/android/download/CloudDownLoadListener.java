/*
 * Callbacks for a download's lifecycle: begin, progress updates, finish, and failure.
 */
package com.rennorel.android.download;

public interface CloudDownLoadListener {
    void onDownLoadBegin();

    void onDownLoadProgress(int progress);

    void onDownLoadFinish(boolean hasShowDialog);

    void onDownLoadFailure(Throwable t);
}
