// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served here): the base of requests sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    /** the request carries what WeChat needs */
    public abstract boolean checkArgs();
}
