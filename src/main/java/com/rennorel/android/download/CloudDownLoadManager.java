package com.rennorel.android.download;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.rennorel.android.BizApplication;
import com.rennorel.android.core.FileManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.download.model.CloudBasisModel;
import com.rennorel.android.download.model.CloudTokenModel;
import com.rennorel.android.download.tool.AnalyzeUtils;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads the objects named by a list of URLs through OSS and reports begin, progress and a
 * single end result to the listener.
 */
public class CloudDownLoadManager {
    private static final String TAG = "CloudDownLoadManager";
    private CloudDownLoadListener listener;
    private ExecutorService executorService;
    private List<String> resourceUrlList;
    private AtomicInteger finishSize;
    private AtomicInteger saveFailSize;
    private List<OSSAsyncTask> taskList;

    public CloudDownLoadManager(List<String> resourceUrl) {
        this.executorService = Executors.newSingleThreadExecutor();
        this.taskList = Collections.synchronizedList(new ArrayList<OSSAsyncTask>());
        this.resourceUrlList = resourceUrl;
        this.finishSize = new AtomicInteger(0);
        this.saveFailSize = new AtomicInteger(0);
    }

    public void setListener(CloudDownLoadListener listener) {
        this.listener = listener;
    }

    public void processDownloadLogic() {
        if (resourceUrlList == null || resourceUrlList.size() == 0) {
            if (listener != null) {
                listener.onDownLoadFinish(false);
            }
            return;
        }

        final List<CloudBasisModel> downLoadList = new ArrayList<>();
        for (String str : resourceUrlList) {
            CloudBasisModel cloudBasisModel = AnalyzeUtils.analyzeUrl(str);
            if (cloudBasisModel != null) {
                // Files already present in the download directory are skipped. URLs that
                // analyzeUrl cannot parse are dropped and counted nowhere.
                if (!FileManager.fileIsExists(FileManager.getDownloadPath(BizApplication.getInstance()) + File.separator + cloudBasisModel.filename)) {
                    downLoadList.add(cloudBasisModel);
                }
            }
        }

        LogHelper.i(TAG, "共" + resourceUrlList.size() + "个资源,仍需要下载" + downLoadList.size() + "个");
        // false here means nothing needed downloading. Null or empty input gets the same result.
        if (downLoadList.size() <= 0) { //所有资源都已存在于本地
            if (listener != null) {
                listener.onDownLoadFinish(false);
            }
            return;
        } else {
            if (listener != null) {
                listener.onDownLoadBegin();
            }
        }

        Map<String, String> params = BizCommonFieldMap.buildCommonFieldMap();
        BizRequest.getInstance().fetchCloudToken(params, new RequestListener<BaseModel<CloudTokenModel>>() {
            @Override
            public void onResponse(final BaseModel<CloudTokenModel> baseModel) {
                // The token result is handed to the single-thread executor, so onTokenComplete
                // runs off the callback thread and calls to it never overlap.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        onTokenComplete(baseModel, downLoadList);
                    }
                });
            }

            @Override
            public void onFailure(Throwable th) {
                // onDownLoadBegin has already fired, so a token failure is the only end signal for
                // this batch.
                if (listener != null) {
                    listener.onDownLoadFailure(th);
                }
            }
        });
    }

    private void onTokenComplete(BaseModel<CloudTokenModel> baseModel, final List<CloudBasisModel> downList) {
        final CloudTokenModel cloudTokenModel = baseModel.data;
        // 使用服务端下发的STS临时凭证初始化OSSClient。
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider("") {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                // Every call builds a token from the same fields fetched once, so the credentials
                // stay fixed for the whole batch.
                return new OSSFederationToken(cloudTokenModel.accessKeyId, cloudTokenModel.accessKeySecret,
                        cloudTokenModel.securityToken, cloudTokenModel.expiration);
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        // Clearing the list leaves release() tracking only this batch's tasks.
        if (taskList != null) {
            taskList.clear();
        }
        final AtomicBoolean reported = new AtomicBoolean(); // downloads end together: one of them reports the end

        for (int i = 0; i < downList.size(); i++) {
            final CloudBasisModel cloudBasisModel = downList.get(i);
            // A separate client is built for each object because every entry carries its own
            // endpoint. All the clients share one configuration.
            OSS oss = new OSSClient(BizApplication.getInstance(), cloudBasisModel.endpoint, credentialProvider, conf);

            // 构造请求。
            GetObjectRequest request = new GetObjectRequest(cloudBasisModel.bucket, cloudBasisModel.filename);
            // 通过setCRC64配置是否开启CRC校验。
            request.setCRC64(OSSRequest.CRC64Config.YES);
            // 设置进度回调。
            request.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                    // This is the percentage for one object only. For example, 512 of 2048 bytes
                    // gives 25. With several downloads running, the listener receives interleaved
                    // values from different files.
                    int progress = (int) (currentSize * 100 / totalSize);
                    if (listener != null) {
                        listener.onDownLoadProgress(progress);
                    }
                }
            });
            OSSAsyncTask<GetObjectResult> task = oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    LogHelper.i(TAG, request.getObjectKey() + "请求成功 ：" + finishSize.get());

                    // 请求成功
                    InputStream inputStream = result.getObjectContent();
                    // A return value of 1 means the file was saved. It is saved under the object
                    // key, which is the same filename that the existence check in
                    // processDownloadLogic looks for.
                    int saveSuccess = FileManager.saveFile(BizApplication.getInstance(), inputStream, request.getObjectKey());
                    if (saveSuccess == 1) {
                        finishSize.getAndIncrement();
                    } else {
                        saveFailSize.getAndIncrement();
                    }

                    LogHelper.i(TAG, "onSuccess finishSize == " + finishSize.get() + " allSize == " + downList.size() + " saveFailSize == : "
                            + saveFailSize.get() + " request : " + request.getObjectKey());
                    // The batch is done when saved plus failed equals downList.size(). The
                    // getAndSet on reported lets only the first callback to see that sum notify
                    // the listener, even if two callbacks finish together. For example, with 3
                    // objects, 2 saved and 1 failed, the sum reaches 3 and a failure is reported.
                    if (listener != null && (finishSize.get() + saveFailSize.get() == downList.size()) && !reported.getAndSet(true)) {
                        if (finishSize.get() == downList.size()) {
                            listener.onDownLoadFinish(true);
                        } else {
                            // Every request returned, but at least one stream could not be saved,
                            // so the batch counts as failed.
                            listener.onDownLoadFailure(new Throwable());
                        }
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    saveFailSize.getAndIncrement();
                    LogHelper.i(TAG, "onFailure finishSize == " + finishSize.get() + " allSize == " + downList.size() + " saveFailSize == : "
                            + saveFailSize.get() + " request : " + request.getObjectKey());
                    if (listener != null && (finishSize.get() + saveFailSize.get() == downList.size()) && !reported.getAndSet(true)) {
                        // Once any request has failed, the completed batch can only be reported as
                        // a failure.
                        listener.onDownLoadFailure(new Throwable());
                    }

                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                        clientExcepion.toString();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
            if (taskList != null) { //release()之后taskList为null
                taskList.add(task);
            }
        }
    }

    /**
     * Cancels tasks that have not finished and then sets the list to null, so later batches are no
     * longer tracked. When the list is empty, it is left as it is.
     */
    public void release() {
        if (taskList != null && taskList.size() > 0) {
            for (OSSAsyncTask task : taskList) {
                if (!task.isCompleted()) {
                    task.cancel();
                }
            }
            taskList.clear();
            taskList = null;
        }
    }
}
