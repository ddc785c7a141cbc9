/*
 * Stand-in for the LinkedME deep-link SDK (vendor download, not served), interface
 * com.microquation.linkedme.android.callback.LMLinkCreateListener: result of a link creation.
 */
package com.microquation.linkedme.android.callback;

import com.microquation.linkedme.android.referral.LMErrorCode;

public interface LMLinkCreateListener {
    void onLinkCreate(String url, LMErrorCode error);
}
