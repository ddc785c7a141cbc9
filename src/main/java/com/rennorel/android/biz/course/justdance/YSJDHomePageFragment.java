/*
 * Hosts a JS-bridge web view that shows the dance home page inside a fragment and lets the page
 * open native screens. initView sets up the web view, its clients and a loading overlay, then,
 * only for a logged-in user, loads the dance address with the common request fields appended and
 * registers the native handlers through showContent. The fragment is subscribed to EventBus from
 * onCreate to onDestroy: a login event loads the page and registers the handlers, and a refresh
 * event asks the page to reload itself. onResume and onPause switch JavaScript and the web view on
 * and off, and in debug builds onResume reloads the page when the test-address switch has changed
 * since the last load.
 */
package com.rennorel.android.biz.course.justdance;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.common.BizWebViewActivity;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.OSUtils;
import com.rennorel.android.http.BizCommonFieldMap;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YSJDHomePageFragment extends BaseFragment {

    private static final String TAG = "YSJDHomePageFragment";

    private WebSettings mWebSettings;
    public BridgeWebView bridgeWebView;
    /**
     * Holds the last address built; rebuilt on login and on every resume in debug builds.
     */
    private String url;
    private RelativeLayout rlLoading;
    /**
     * Set by onProgressChanged, true while progress is under 100; onResume uses it to restore the
     * overlay's visibility.
     */
    private boolean showLoading = false; //网页加载效果
    /**
     * Assigned only in debug builds, where onResume compares it with the current switch to detect
     * a change.
     */
    private boolean flag;//记录当前是否使用测试地址

    @Override
    public int getRootLayout() {
        return R.layout.fragment_ysjd_home_page;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBusManager.register(this);
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        bridgeWebView = view.findViewById(R.id.webview);
        rlLoading = view.findViewById(R.id.rl_loading);

        // Handles messages the page sends without naming a registered handler.
        bridgeWebView.setDefaultHandler(new DefaultHandler());
        WebChromeClient webChromeClient = new WebChromeClient();
        bridgeWebView.setWebChromeClient(webChromeClient);
        // Each setWebChromeClient, loadUrl and visibility change in this class is mirrored to
        // VdsAgent so its hooks see the same calls.
        VdsAgent.setWebChromeClient((WebView) bridgeWebView, webChromeClient);
        bridgeWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting touches so the page gets its own scroll
                // gestures; returning false lets the web view still handle the event.
                bridgeWebView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Extending BridgeWebViewClient rather than a plain WebViewClient keeps the bridge message
        // delivery that the registered handlers depend on.
        CustomWebViewClient customWebViewClient = new CustomWebViewClient(bridgeWebView);
        bridgeWebView.setWebViewClient(customWebViewClient);
        mWebSettings = bridgeWebView.getSettings();
        mWebSettings.setSupportZoom(true);
        bridgeWebView.registerHandler("finishPage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

            }

        });
        // Replaces the plain client set above, so console output and loading progress are handled
        // by this one from here on.
        WebChromeClient webChromeClient2 = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                LogHelper.i(TAG, cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                VdsAgent.onProgressChangedStart(view, newProgress);
                LogHelper.i("loadingHelper", "loadingHelper newProgress : " + newProgress);
                // At 100 the overlay is hidden and the flag cleared; lower values only record that
                // loading is under way, and showing the overlay again is left to onResume.
                if (newProgress >= 100) {
                    if (rlLoading.getVisibility() == View.VISIBLE) {
                        rlLoading.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(rlLoading, View.GONE);
                    }
                    showLoading = false;
                } else {
                    showLoading = true;
                }
                super.onProgressChanged(view, newProgress);
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }

        };
        bridgeWebView.setWebChromeClient(webChromeClient2);
        VdsAgent.setWebChromeClient((WebView) bridgeWebView, webChromeClient2);

        // Without a login nothing is loaded and no handlers are registered here; the
        // LoginSuccessEvent subscriber does both later.
        if (!LoginController.isLogin()) {        //未登录
            return;
        }
        url = buildRealUrl("https://wp.fitness-app.example/h5/app/dance");
        // In debug builds flag records the test switch at first load, though the address loaded
        // below is the https one either way; onResume compares against it.
        if (AppManager.isDebug()) {
            flag = DebugToolsManager.isDanceWebTest(getContext());
            LogHelper.i("YSJDHomePageFragmentflag", "flag:" + flag);
        }
        bridgeWebView.loadUrl(url);
        VdsAgent.loadUrl(bridgeWebView, url);
        showContent();

    }

    private String buildRealUrl(String url) {
        if (url == null) {
            return null;
        }
        // Each common field is appended as key=value, starting with ? unless the address already
        // has one, e.g. a base with fields a=1 and b=2 becomes base?a=1&b=2; values go in as they
        // are, without per-value encoding.
        boolean hasQuestionMarker = url.contains("?");
        StringBuffer localStringBuilder = new StringBuffer(url);
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        for (String key : map.keySet()) {
            String value = map.get(key);
            if (hasQuestionMarker) {
                localStringBuilder.append("&");
            } else {
                localStringBuilder.append("?");
                hasQuestionMarker = true;
            }
            localStringBuilder.append(key);
            localStringBuilder.append("=");
            localStringBuilder.append(value);
        }

        if (OSUtils.isXiaoMi()) {//phone_type：小米为3，其余为4
            localStringBuilder.append("&");
            localStringBuilder.append("phone_type");
            localStringBuilder.append("=");
            localStringBuilder.append("3");
        } else {
            localStringBuilder.append("&");
            localStringBuilder.append("phone_type");
            localStringBuilder.append("=");
            localStringBuilder.append("4");
        }
        String endUrl = localStringBuilder.toString();
        // % is replaced first because the later steps insert %2B and %20, which would otherwise
        // become %252B and %2520; any % already in the base or values is escaped too, e.g. a=50%
        // becomes a=50%25.
        if (endUrl.contains("%")) {
            endUrl = endUrl.replace("%", "%25");
        }
        if (endUrl.contains("+")) {
            endUrl = endUrl.replace("+", "%2B");
        }   //解决url拼接出现加号
        if (endUrl.contains(" ")) {
            endUrl = endUrl.replace(" ", "%20");
        }   //解决url拼接出现空格
        // Only %, + and space are rewritten; the ? and & separators added above stay as they are.
        return endUrl;
    }


    @Override
    public void initData() {
        super.initData();

    }

    public void showContent() {
        // The page sends JSON with a courseId, which is parsed into DanceDeatilInfo and used to
        // open the native course detail screen; when parsing yields null nothing opens.
        bridgeWebView.registerHandler("dancerDetail", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                LogHelper.i(TAG, "danceDeatilInfo.courseId");
                DanceDeatilInfo danceDeatilInfo = GsonManager.fromJson(data, DanceDeatilInfo.class);
                if (danceDeatilInfo != null) {
                    LogHelper.i(TAG, "danceDeatilInfo.courseId" + danceDeatilInfo.courseId);
                    YSJDCourseDetailActivity.start(getContext(), danceDeatilInfo.courseId);
                }
            }

        });
        bridgeWebView.registerHandler("newWeb", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Drops repeated taps in quick succession so one tap opens one page.
                if (DisplayUtils.isFastDoubleClick())
                    return;
                // The page's JSON carries webUrl, which is opened in BizWebViewActivity.
                NewWebInfo newWebInfo = GsonManager.fromJson(data, NewWebInfo.class);
                if (newWebInfo != null) {
                    BizWebViewActivity.start(getActivity(), newWebInfo.webUrl);
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        bridgeWebView.onResume();
        // JavaScript is enabled only while resumed, and onPause turns it off; the page is then
        // asked through the bridge to reload on every resume.
        mWebSettings.setJavaScriptEnabled(true);
        messageRefresh();

        // Restores the overlay from the last progress report, so a page still loading when the
        // fragment was left shows the overlay again.
        if (showLoading) {
            if (rlLoading.getVisibility() == View.GONE) {
                rlLoading.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(rlLoading, View.VISIBLE);
            }
        } else {
            if (rlLoading.getVisibility() == View.VISIBLE) {
                rlLoading.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(rlLoading, View.GONE);
            }
        }
        // Picks the staging or https address from the debug switch and reloads only when the
        // switch differs from flag; e.g. turning the switch on and returning reloads once with the
        // staging address, after which flag matches and later resumes do not reload.
        if (AppManager.isDebug()) {
            LogHelper.i("isDanceWebTest", "isDanceWebTest:" + DebugToolsManager.isDanceWebTest(getContext()));
            if (DebugToolsManager.isDanceWebTest(getContext())) {
                LogHelper.i("YSJDHomePageFragmentflag", "flag:" + DebugToolsManager.isDanceWebTest(getContext()));
                url = buildRealUrl("http://staging.fitness-app.example/h5/app/dance");
            } else {
                url = buildRealUrl("https://wp.fitness-app.example/h5/app/dance");
            }
            if (flag != DebugToolsManager.isDanceWebTest(getContext())) {
                bridgeWebView.loadUrl(url);
                VdsAgent.loadUrl(bridgeWebView, url);
                flag = DebugToolsManager.isDanceWebTest(getContext());
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        bridgeWebView.onPause();
        // Mirrors onResume: the web view is paused and JavaScript switched off until the next
        // resume.
        mWebSettings.setJavaScriptEnabled(false);

    }

    @Override
    public void onDestroy() {
        // Clears cache and history and detaches the web view from its parent before destroying it,
        // then drops the reference so later messageRefresh calls skip it.
        if (bridgeWebView != null) {
            bridgeWebView.clearCache(true);
            bridgeWebView.clearHistory();
            ((ViewGroup) bridgeWebView.getParent()).removeView(bridgeWebView);
            bridgeWebView.destroy();
            bridgeWebView = null;
        }
        EventBusManager.unregister(this);
        super.onDestroy();

    }

    /**
     * 通知web刷新当前页面
     */
    private void messageRefresh() {
        if (bridgeWebView != null) {
            LogHelper.i("messageRefresh", "messageRefresh");
            // Calls the page's reloadWeb handler with empty data; the callback only logs.
            bridgeWebView.callHandler("reloadWeb", "", new CallBackFunction() {

                @Override
                public void onCallBack(String data) {
                    LogHelper.i("messageRefresh", "messageRefresh onCallBack");
                }

            });

        }
    }

    /**
     * 舞蹈首页刷新
     */
    @Subscribe
    public void onEvent(EventBusEvents.DanceHomePageRefresh danceHomePageRefresh) {
        // With no threadMode given, EventBus runs this on the posting thread.
        messageRefresh();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.LoginSuccessEvent loginSuccessEvent) {
        // Sticky, so a login posted before this fragment registered is still delivered; it loads
        // the https address and registers the handlers the same way initView does for a logged-in
        // user.
        url = buildRealUrl("https://wp.fitness-app.example/h5/app/dance");
        bridgeWebView.loadUrl(url);
        VdsAgent.loadUrl(bridgeWebView, url);
        showContent();
    }

    /**
     * Gson target for the dancerDetail payload; fields are filled by reflection, so the name
     * courseId must match the JSON key.
     */
    private class DanceDeatilInfo {
        private int courseId;
    }

    private class CustomWebViewClient extends BridgeWebViewClient {

        /**
         * Reset when each page starts and set only for error codes -2, -6 and -8.
         */
        private boolean isReceiveError = false;

        public CustomWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isReceiveError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // The request-based error form is routed to the four-argument overload so both report
            // errors the same way.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Only these codes set the error flag; any other code leaves it as it was.
            switch (errorCode) {
                case -2:
                case -6:
                case -8:
                    isReceiveError = true;
                    break;
            }
        }
    }

    /**
     * Gson target for the newWeb payload; webUrl must match the JSON key.
     */
    private class NewWebInfo {
        private String webUrl;
    }
}
