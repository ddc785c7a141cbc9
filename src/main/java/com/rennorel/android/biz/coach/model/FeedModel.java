/*
 * Plain data holder for one feed item: numeric ids, an ordering seq, a type code and untyped
 * content, alongside nested ImageModel and VideoModel objects.
 */
package com.rennorel.android.biz.coach.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.http.BaseModel;

public class FeedModel extends BaseModel {
    /**
     * imageId : 0
     * videoId : 0
     * content : null
     * seq : 2
     * feedId : 2
     * teacherId : 0
     * type : 2
     */

    public int imageId;
    public int videoId;
    public int seq;
    public int feedId;
    public int teacherId;
    public int type;
    public Object content;
    public ImageModel image;
    public VideoModel video;
}
