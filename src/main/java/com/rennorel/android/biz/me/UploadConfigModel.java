/*
 * Carries a list of upload targets, one entry per file.
 */
package com.rennorel.android.biz.me;

import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class UploadConfigModel extends BaseModel {
    public List<UploadFilePathModel> files;
}
