/*
 * Plain data holder for a video file: ids, size, duration, an untyped resolution, storage id and
 * URL, plus its cover ImageModel.
 */
package com.rennorel.android.biz.coach.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.http.BaseModel;

public class VideoModel extends BaseModel {

    /**
     * videoCoverId : 0
     * fileSize : 0
     * duration : 0
     * resolution : null
     * ossFileId : 0
     * url : 0
     */
    public int videoId;
    public int videoCoverId;
    public double fileSize;
    public int duration;
    public Object resolution;
    /**
     * Both this and url are Strings, although the sample above shows them as numbers.
     */
    public String ossFileId;
    public String url;
    public ImageModel videoCover;
}
