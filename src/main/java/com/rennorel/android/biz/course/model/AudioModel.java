/*
 * Audio clip fields: a type that chooses a remote file or a local raw resource, identifiers, and a
 * duration in seconds.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

public class AudioModel extends BaseModel {
    public int audioType;       // 3 为oss上的文件，其它为本地raw资源
    public String ossFileId;
    public String audioFileName;
    public int duration;        // 时长，秒
}
