/*
 * Shows the About screen: it sets the title, fills in the app version and gives three rows a click
 * action each. The rating row opens this app's store page through a market URI. If that first
 * launch throws, it falls back to launchAppDetail. The privacy and terms rows open fixed web pages
 * in BizWebViewActivity, each with its own page title.
 */
package com.rennorel.android.biz.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.common.BizWebViewActivity;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DeviceManager;
import com.rennorel.android.core.ToastManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    /**
     * Layout id that BaseActivity uses as this screen's root.
     */
    @Override
    public int getRootLayout() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initTitleBar();
        titleBarView.setCenterText("关于");
        View rlGrade = findViewById(R.id.rl_grade);
        TextView tvAboutVersion = (TextView) findViewById(R.id.tv_about_version);
        View rlPrivacyProtocol = findViewById(R.id.rl_privacy_protocol);
        View rlUserTerms = findViewById(R.id.rl_user_terms);
        rlGrade.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openApplicationMarket();
            }
        });

        rlPrivacyProtocol.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Passes the page URL first and then the title that the web view screen shows.
                BizWebViewActivity.start(AboutActivity.this, "http://www.sample-app.example/document/privacyPolicy.html", "隐私政策");
            }
        });

        rlUserTerms.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BizWebViewActivity.start(AboutActivity.this, "http://www.sample-app.example/document/termOfUse.html", "用户条款");
            }
        });

        tvAboutVersion.setText(AppManager.getVersionName(BizApplication.getInstance()));
    }

    private void openApplicationMarket() {
        try {
            String str = "market://details?id=" + getApplication().getPackageName();
            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setData(Uri.parse(str));
            startActivity(localIntent);
            // Returning here means the fallback below runs only after the first start threw, for
            // example when no app handles market URIs.
            return;
        } catch (Exception e) {
            e.printStackTrace();
            ToastManager.show(this, "打开应用商店失败");
        }
        // Retries with the Huawei store package when DeviceManager.isHuawei() is true, otherwise
        // with an empty package so the system picks among the available handlers.
        if (DeviceManager.isHuawei()) {
            launchAppDetail(getApplication().getPackageName(), "com.huawei.appmarket");
        } else {
            launchAppDetail(getApplication().getPackageName(), "");
        }
    }

    /**
     * @param appPkg    目标App的包名
     * @param marketPkg 应用商店包名 ,如果为""则由系统弹出应用商店列表供用户选择,否则调转到目标市场的应用详情界面，某些应用商店可能会失败
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            // An empty or null app package launches nothing.
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Leaving the package unset lets any app that handles the URI resolve it.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // The intent also gets the NEW_TASK flag so the store opens in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
