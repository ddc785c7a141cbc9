// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served here). WeChat Pay is a billing service: the
// stand-in looks for the WeChat app on the device, but never hands a request over (that needs the closed SDK), so no
// order is ever paid through it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context.getApplicationContext(), appId);
    }

    private static class StandInWXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        StandInWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return !TextUtils.isEmpty(appId);
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // not delivered: WeChat is not reachable without the closed SDK
            return false;
        }
    }
}
