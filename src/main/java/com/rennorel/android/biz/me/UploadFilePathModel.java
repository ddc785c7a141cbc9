/*
 * Describes one upload target and joins its bucket, endpoint and file id into an https URL.
 */
package com.rennorel.android.biz.me;

import com.rennorel.android.core.http.BaseModel;

public class UploadFilePathModel extends BaseModel {
    public static final String FILE_TYPE_JPG = ".jpg";
    //oss bucket
    public String bucket;
    //oss endpoint
    public String endPoint;
    //上传oss的行为id
    public String ossFileId;

    private String buildUrl(String fileSuffix) {
        StringBuilder sb = new StringBuilder();
        return sb.append("https://").
                append(bucket).append(".").
                append(endPoint).append("/").
                append(ossFileId).
                append(fileSuffix).toString();
    }

    public String buildUrl() {
        return buildUrl("");
    }
}
