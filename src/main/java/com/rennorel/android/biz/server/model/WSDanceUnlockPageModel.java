/*
 * Unlock-page response holding only the image to display for locked dances.
 */
package com.rennorel.android.biz.server.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 舞蹈解锁页 (course/dance/unlockPage)
 */
public class WSDanceUnlockPageModel extends BaseModel {
    public String imageUrl;
}
