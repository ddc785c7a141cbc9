/*
 * Hosts an H5 page in a JsBridge WebView, taking url, title and scheduleId from the launching
 * intent. The page can call three bridge handlers. finishPage closes the activity and newWeb opens
 * its webUrl in a new instance of this page. enroll exists only when a scheduleId was passed; it
 * posts a schedule enrollment and hands the result to Sales2BizEnrollActivity. A PaySuccessEvent
 * from EventBus closes the page in schedule mode. Back navigation goes through the WebView history
 * first, and release unregisters from EventBus and destroys the WebView.
 */
package com.rennorel.android.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.rennorel.android.R;
import com.rennorel.android.biz.growth.activity.Sales2BizEnrollActivity;
import com.rennorel.android.biz.plan.model.EnrollModel;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.LoadingHelper;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * 通用H5页面：标题为空时使用网页标题。
 * scheduleId != -1 时为课表的H5售卖页，页面通过 JsBridge "enroll" 报名该课表（报名 -> 支付页 / 报名成功）
 */
public class BizWebViewActivity extends BaseActivity {
    private static final String TAG = BizWebViewActivity.class.getSimpleName();

    private BridgeWebView bridgeWebView;
    private String url;
    private String title;
    /**
     * -1 means no schedule: no enroll handler is registered, and payment events do not close the
     * page.
     */
    private int scheduleId = -1;
    private LoadingHelper loadingHelper;

    /**
     * Opens the page with an empty title, so the web page's own title is shown instead.
     */
    public static void start(Context context, String url) {
        start(context, url, "");
    }

    public static void start(Context context, String url, String title) {
        start(context, url, title, -1);
    }

    public static void start(Context context, String url, String title, int scheduleId) {
        Intent intent = new Intent(context, BizWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("scheduleId", scheduleId);
        start(context, intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_biz_webview;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // A missing extra defaults to -1, the no-schedule value.
        scheduleId = getIntent().getIntExtra("scheduleId", -1);
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in release, so PaySuccessEvent reaches this page only
        // while it is alive.
        EventBusManager.register(this);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        // An explicit title takes priority; onReceivedTitle below fills the bar only when this
        // title is empty.
        if (titleBarView != null && !TextUtils.isEmpty(title)) {
            titleBarView.setCenterText(title);
        }
        loadingHelper = new LoadingHelper();
        bridgeWebView = findViewById(R.id.wv_biz_webview);
        // DOM storage lets the loaded page use localStorage and sessionStorage.
        bridgeWebView.getSettings().setDomStorageEnabled(true);
        // Bridge messages sent without a handler name go to the library's default handler.
        bridgeWebView.setDefaultHandler(new DefaultHandler());
        bridgeWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                super.onReceivedTitle(view, webTitle);
                //未指定标题时显示网页标题
                if (titleBarView != null && TextUtils.isEmpty(title) && !TextUtils.isEmpty(webTitle)) {
                    titleBarView.setCenterText(webTitle);
                }
            }
        });
        bridgeWebView.registerHandler("finishPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });
        bridgeWebView.registerHandler("newWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Taps repeated in quick succession are dropped, so one tap opens only one new
                // page.
                if (DisplayUtils.isFastDoubleClick())
                    return;
                // The data is JSON with a webUrl field; unparsable data or an empty url opens
                // nothing.
                NewWebInfo newWebInfo = GsonManager.fromJson(data, NewWebInfo.class);
                if (newWebInfo != null && !TextUtils.isEmpty(newWebInfo.webUrl)) {
                    BizWebViewActivity.start(BizWebViewActivity.this, newWebInfo.webUrl);
                }
            }
        });
        // Only sale pages with a schedule get the enroll handler, so other pages cannot enroll
        // through this bridge.
        if (scheduleId != -1) {
            bridgeWebView.registerHandler("enroll", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    if (DisplayUtils.isFastDoubleClick())
                        return;
                    enroll();
                }
            });
        }
        // With no url the WebView is left empty.
        if (!TextUtils.isEmpty(url)) {
            bridgeWebView.loadUrl(url);
        }
    }

    /**
     * 报名课表：state 2 去支付，state 1 报名成功
     */
    private void enroll() {
        // The loading dialog is dismissed on both the response and the failure path.
        loadingHelper.show(getSupportFragmentManager());
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("scheduleId", String.valueOf(scheduleId));
        BizRequest.getInstance().scheduleEnroll(map, new RequestListener<BaseModel<EnrollModel>>() {
            @Override
            public void onResponse(BaseModel<EnrollModel> model) {
                loadingHelper.dismiss();
                // The whole response, even an error model, goes to the shared handler, with no
                // extra callback.
                Sales2BizEnrollActivity.handleEnrollResult(BizWebViewActivity.this, model, null);
            }

            @Override
            public void onFailure(Throwable e) {
                loadingHelper.dismiss();
                // A network failure is only logged, and the page shows no message.
                LogHelper.e(TAG, String.valueOf(e));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.PaySuccessEvent event) {
        //支付完成后关闭售卖页
        if (scheduleId != -1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the web history before leaving the activity.
        if (bridgeWebView != null && bridgeWebView.canGoBack()) {
            bridgeWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bridgeWebView != null) {
            bridgeWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bridgeWebView != null) {
            bridgeWebView.onPause();
        }
    }

    @Override
    public void release() {
        super.release();
        EventBusManager.unregister(this);
        if (bridgeWebView != null) {
            // The WebView is hidden, destroyed and set to null, so the resume and pause callbacks
            // after release skip it.
            bridgeWebView.setVisibility(View.GONE);
            bridgeWebView.destroy();
            bridgeWebView = null;
        }
    }

    /**
     * Filled by Gson from the newWeb bridge data.
     */
    private static class NewWebInfo {
        private String webUrl;
    }
}
