/*
 * Shows the settings screen: an about entry, a phone row, and a logout action. The phone row's
 * text and behaviour depend on whether a mobile number is bound, and initView sets it up once from
 * LoginController. Logout clears login state, posts a logout event and closes the screen.
 */
package com.rennorel.android.biz.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.login.BindMobileActivity;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.EventBusManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class UserSettingActivity extends BaseActivity {
    private TextView    tvPhoneTitle;
    private ImageView   ivPhoneArrow;
    private View        vPhone;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();

        titleBarView.setCenterText("设置");
        TextView tvLogout = (TextView) findViewById(R.id.tv_logout);
        TextView tvPhone = (TextView) findViewById(R.id.tv_user_center_phone);
        tvPhoneTitle = (TextView) findViewById(R.id.tv_user_center_phone_title);
        vPhone = findViewById(R.id.v_user_center_phone);
        ivPhoneArrow = (ImageView) findViewById(R.id.iv_user_center_phone_arrow);

        // 关于
        findViewById(R.id.rl_user_center_about).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                AboutActivity.start(UserSettingActivity.this, AboutActivity.class);
            }
        });

        // The bundled font is loaded from assets and applied only to the displayed phone number.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "DIN_Alternate_Bold.ttf");
        // With a bound number the row is display-only: its click listener is removed and the arrow
        // is hidden. Otherwise the row reads as a bind prompt and opens BindMobileActivity.
        if (LoginController.hasMobile()) {
            tvPhoneTitle.setText("手机号");
            vPhone.setOnClickListener(null);
            ivPhoneArrow.setVisibility(View.GONE);
            tvPhone.setTypeface(typeface);
            // Masks the middle four digits of each run of eleven digits, so 13812345678 becomes
            // 138****5678; text with no such run is shown unchanged.
            tvPhone.setText(LoginController.getPhoneNum().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else {
            tvPhoneTitle.setText("绑定手机");
            ivPhoneArrow.setVisibility(View.VISIBLE);
            tvPhone.setText("");
            vPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    BindMobileActivity.start(UserSettingActivity.this, BindMobileActivity.class);
                }
            });
        }

        // logout
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Clears login state, then posts LogoutEventNow for other listeners, then closes
                // this screen.
                LoginController.logout(UserSettingActivity.this);
                EventBusManager.post(new EventBusEvents.LogoutEventNow());
                UserSettingActivity.this.finish();
            }
        });
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_user_setting;
    }

    /**
     * Launcher helper that starts this screen with a plain intent carrying no extras or flags.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UserSettingActivity.class));
    }
}
