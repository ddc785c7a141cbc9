/*
 * Coordinates resource downloads for one card at a time and answers whether a card's files are
 * already on disk. A lazily created singleton holds one CloudDownLoadManager plus the URL list it
 * was built for. Callers run init, then setListener, then didDownLoadResource, and release when
 * done, all synchronized on the instance. isNeedDownLoad and checkDownLoadStatus are static and
 * use no instance state: they map each URL to a file name and look for it in the download
 * directory, the latter on a background thread with the answer sent to a callback.
 */
package com.rennorel.android.biz.server.home.download;

import com.rennorel.android.BizApplication;
import com.rennorel.android.core.FileManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.download.CloudDownLoadManager;
import com.rennorel.android.download.model.CloudBasisModel;
import com.rennorel.android.download.tool.AnalyzeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 电视卡片资源下载：单例，同一时间只下载一张卡片的资源（基于 CloudDownLoadManager）
 */
public class CDownLoadManager {

    private static final String TAG = "CDownLoadManager";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CDownLoadManager mInstance;

    /**
     * One worker thread, so status queries run in submission order and never overlap.
     */
    private static final ExecutorService queryExecutor = Executors.newSingleThreadExecutor();

    private CloudDownLoadManager cloudDownLoadManager;
    private List<String> resourceUrlList;

    public static CDownLoadManager getInstance() {
        if (mInstance == null) {
            synchronized (CDownLoadManager.class) {
                if (mInstance == null) {
                    mInstance = new CDownLoadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 切换到一张卡片的资源，换了卡片则取消之前的下载
     */
    public synchronized void init(List<String> urls) {
        // Same card again keeps the running manager and its progress; List.equals means another
        // list with the same URLs in the same order also counts as the same card.
        if (cloudDownLoadManager != null && resourceUrlList != null && resourceUrlList.equals(urls)) {
            return;
        }
        // Cancels the previous card's download before a new manager is created.
        release();
        resourceUrlList = urls;
        cloudDownLoadManager = new CloudDownLoadManager(urls);
    }

    public synchronized void setListener(CDownLoadListener listener) {
        if (cloudDownLoadManager != null) {
            cloudDownLoadManager.setListener(listener);
        }
    }

    public synchronized void didDownLoadResource() {
        if (cloudDownLoadManager == null) {
            LogHelper.i(TAG, "didDownLoadResource without init");
            return;
        }
        cloudDownLoadManager.processDownloadLogic();
    }

    public synchronized void release() {
        if (cloudDownLoadManager != null) {
            // The listener is detached first so callbacks from the old card don't reach the caller
            // during or after release.
            cloudDownLoadManager.setListener(null);
            cloudDownLoadManager.release();
            cloudDownLoadManager = null;
        }
        resourceUrlList = null;
    }

    /**
     * @return 仍需下载的资源，全部已在本地时返回 null
     */
    public static List<String> isNeedDownLoad(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return null;
        }
        List<String> needList = new ArrayList<>();
        String downloadPath = FileManager.getDownloadPath(BizApplication.getInstance());
        for (String url : urls) {
            CloudBasisModel cloudBasisModel = AnalyzeUtils.analyzeUrl(url);
            // Unparseable URLs are skipped rather than counted as needed, so a list made only of
            // them also yields null.
            if (cloudBasisModel == null) {
                continue;
            }
            // Presence is judged by file name alone in the download directory; e.g. a URL parsed
            // to filename a.mp4 is needed only if downloadPath/a.mp4 is missing.
            if (!FileManager.fileIsExists(downloadPath + File.separator + cloudBasisModel.filename)) {
                needList.add(url);
            }
        }
        return needList.isEmpty() ? null : needList;
    }

    /**
     * 在后台查询资源是否需要下载
     */
    public static void checkDownLoadStatus(final List<String> urls, final QueryListener listener) {
        queryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isNeed;
                try {
                    // Any non-null list from isNeedDownLoad means at least one file still has to
                    // be fetched.
                    isNeed = isNeedDownLoad(urls) != null;
                } catch (Exception e) {
                    LogHelper.i(TAG, "checkDownLoadStatus Exception " + e.getMessage());
                    // On failure the files are assumed missing, so the caller downloads rather
                    // than skipping.
                    isNeed = true;
                }
                if (listener != null) {
                    // The callback runs on the executor thread, not the main thread.
                    listener.needDownload(isNeed);
                }
            }
        });
    }

    public interface QueryListener {
        void needDownload(boolean isNeed);
    }
}
