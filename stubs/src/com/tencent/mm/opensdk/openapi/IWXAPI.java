// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served here): the app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** true when the request was handed to WeChat */
    boolean sendReq(BaseReq req);
}
