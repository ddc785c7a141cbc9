/*
 * Uploads a local file to Alibaba Cloud OSS as a multipart upload using temporary STS credentials
 * fetched from the backend. processUploadLogic requests the token, then hands the response to a
 * single-thread executor where onTokenComplete builds an OSS client and starts the asynchronous
 * upload. The target bucket, endpoint and object name come from the parsed binaryVideoUrl when
 * that is non-empty, otherwise from the path model given to the first constructor. Token-fetch
 * failure and upload failure both end in onUploadFailure on the optional listener, and a finished
 * upload ends in onUploadSuccess.
 */
package com.rennorel.android.download.upload;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.me.UploadFilePathModel;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.download.model.CloudBasisModel;
import com.rennorel.android.download.model.CloudTokenModel;
import com.rennorel.android.download.tool.AnalyzeUtils;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudUploadManager {
    private static final String TAG = "CloudUploadManager";
    /**
     * Set only by the second constructor; when non-empty, AnalyzeUtils parses it into the upload
     * target and cloudBasisModel is ignored.
     */
    private String binaryVideoUrl;
    private String uploadFilePath;
    private CloudUploadListener listener;
    private ExecutorService executorService;
    /**
     * Stays null when the first constructor gets a null pathModel, in which case onTokenComplete
     * returns before creating any client.
     */
    private CloudBasisModel cloudBasisModel;

    public CloudUploadManager(UploadFilePathModel pathModel, String uploadFilePath) {
        // The single worker thread runs onTokenComplete, so client setup happens off the thread
        // that delivers the token response, and several responses would be handled one after
        // another.
        this.executorService = Executors.newSingleThreadExecutor();
        if (pathModel != null) {
            this.cloudBasisModel = new CloudBasisModel();
            cloudBasisModel.bucket = pathModel.bucket;
            cloudBasisModel.endpoint = pathModel.endPoint;
            cloudBasisModel.filename = pathModel.ossFileId;
        }
        this.uploadFilePath = uploadFilePath;
    }

    public CloudUploadManager(String binaryVideoUrl, String uploadFilePath) {
        this.executorService = Executors.newSingleThreadExecutor();
        this.binaryVideoUrl = binaryVideoUrl;
        this.uploadFilePath = uploadFilePath;
    }

    public void setListener(CloudUploadListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read only when a callback fires, so it must be set before any result can
     * arrive.
     */
    public void processUploadLogic() {
        Map<String, String> params = BizCommonFieldMap.buildCommonFieldMap();
        BizRequest.getInstance().fetchCloudToken(params, new RequestListener<BaseModel<CloudTokenModel>>() {
            @Override
            public void onResponse(final BaseModel<CloudTokenModel> baseModel) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        onTokenComplete(baseModel);
                    }
                });
            }

            @Override
            public void onFailure(Throwable th) {
                // A failed token request never reaches onTokenComplete, so this is the only
                // failure report for that case.
                if (listener != null) {
                    listener.onUploadFailure();
                }
            }
        });
    }

    /**
     * Expects baseModel.data to hold the credential fields; they are captured once here and reused
     * by the provider below.
     */
    private void onTokenComplete(BaseModel<CloudTokenModel> baseModel) {
        final CloudTokenModel cloudTokenModel = baseModel.data;
        // 使用服务端下发的STS临时凭证初始化OSSClient。
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider("") {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                return new OSSFederationToken(cloudTokenModel.accessKeyId, cloudTokenModel.accessKeySecret,
                        cloudTokenModel.securityToken, cloudTokenModel.expiration);
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        // 15 * 1000 gives the 15000 milliseconds the setter expects.
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        CloudBasisModel analyzeCloudBasis = null;

        // An empty or null URL selects the constructor's model; for example, the path-model
        // constructor leaves binaryVideoUrl null, so its bucket and endpoint are used.
        if (TextUtils.isEmpty(binaryVideoUrl)) {
            analyzeCloudBasis = this.cloudBasisModel;
        } else {
            analyzeCloudBasis = AnalyzeUtils.analyzeUrl(binaryVideoUrl);
        }

        if (analyzeCloudBasis == null) { //解析失败
            return;
        }

        OSS oss = new OSSClient(BizApplication.getInstance(), analyzeCloudBasis.endpoint, credentialProvider, conf);

        // The filename becomes the object key, and the file at uploadFilePath is sent in parts by
        // the SDK.
        MultipartUploadRequest request = new MultipartUploadRequest(analyzeCloudBasis.bucket, analyzeCloudBasis.filename, uploadFilePath);
        // Enables CRC64 checking so the SDK compares the uploaded data's checksum with the one the
        // service reports.
        request.setCRC64(OSSRequest.CRC64Config.YES);
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                // Progress is only logged and is never forwarded to the listener.
                LogHelper.e(TAG, " : [MultipartUpload] - " + currentSize + " " + totalSize);
            }
        });

        // Returns at once; onTokenComplete finishes before either callback below runs.
        oss.asyncMultipartUpload(request, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                LogHelper.e(TAG, "onSuccess：" + request.toString());
                LogHelper.e(TAG, "onSuccess：" + result.toString());
                if (listener != null) { //上传成功
                    listener.onUploadSuccess();
                }
            }

            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    LogHelper.e(TAG, "onFailure：" + clientException.toString());
                } else if (serviceException != null) {
                    // 服务异常
                    LogHelper.e(TAG, "onFailure：" + serviceException.toString());
                }
                // The listener gets the same failure call whichever exception caused it.
                if (listener != null) {
                    listener.onUploadFailure();
                }
            }
        });
    }

}
