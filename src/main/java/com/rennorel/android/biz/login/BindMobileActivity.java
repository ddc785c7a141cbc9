/*
 * Binds a phone number to the signed-in account in two requests: sendCode asks the server for an
 * SMS code, then verifyCode submits the phone and the code. Each button is disabled while its
 * request is in flight and enabled again on a failed or illegal response. A successful send
 * instead starts a 60 second countdown, which keeps the send button disabled until it ends. After
 * a successful verify, refreshUserInfo fetches the user's info and saves it through
 * LoginController, and bindSuccess then finishes the page whether or not that refresh worked.
 * Callbacks check isFinishing first, so they leave the views alone once the page is closing.
 */
package com.rennorel.android.biz.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 绑定手机号：短信验证码 (user/phone/sendCode -> user/phone/verifyCode)，成功后刷新用户信息
 */
public class BindMobileActivity extends BaseActivity {

    private static final String TAG = "BindMobileActivity";
    /**
     * Length of the resend countdown; the timer ticks once per second over this span.
     */
    private static final long RESEND_INTERVAL_MS = 60 * 1000L; // 60秒后可重新发送
    /**
     * Accepts exactly 11 digits starting with 1: 12345678901 matches, while a leading +, a space
     * inside or only 10 digits fails.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private TextView tvConfirm;
    /**
     * The running resend countdown, or null when none is running; only startCountDown sets it and
     * only cancelCountDown clears it.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int getRootLayout() {
        return R.layout.activity_bind_mobile;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        if (titleBarView != null) {
            titleBarView.setCenterText("绑定手机号");
        }
        etPhone = (EditText) findViewById(R.id.et_bind_mobile_phone);
        etCode = (EditText) findViewById(R.id.et_bind_mobile_code);
        tvSendCode = (TextView) findViewById(R.id.tv_bind_mobile_send_code);
        tvConfirm = (TextView) findViewById(R.id.tv_bind_mobile_confirm);

        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                sendCode();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                verifyCode();
            }
        });
    }

    private String getPhoneNum() {
        // sendCode and verifyCode both read the phone through here, so surrounding spaces never
        // reach the pattern check or the request.
        return etPhone.getText().toString().trim();
    }

    /**
     * 请求验证码
     */
    private void sendCode() {
        final String phoneNum = getPhoneNum();
        if (!PHONE_PATTERN.matcher(phoneNum).matches()) {
            ToastManager.show(this, "请输入正确的手机号");
            return;
        }
        // Disabled before the request so repeated taps can't send several codes; only a failed or
        // illegal response, or the end of the countdown, enables it again.
        tvSendCode.setEnabled(false);
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("mobile", phoneNum);
        BizRequest.getInstance().sendCode(map, new RequestListener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                // The response may arrive after the user has left the page; returning early keeps
                // the callback away from the views of a finishing activity.
                if (isFinishing()) {
                    return;
                }
                if (result == null || result.isIllegal()) {
                    // 错误提示由 BizRequest.bizIntercept 统一toast
                    tvSendCode.setEnabled(true);
                    return;
                }
                ToastManager.show(BindMobileActivity.this, "验证码已发送");
                etCode.requestFocus();
                // The button stays disabled here; the countdown's onFinish is what enables it
                // again.
                startCountDown();
            }

            @Override
            public void onFailure(Throwable e) {
                LogHelper.e(TAG, "sendCode onFailure " + e);
                if (!isFinishing()) {
                    tvSendCode.setEnabled(true);
                }
            }
        });
    }

    /**
     * 重新发送倒计时
     */
    private void startCountDown() {
        // Stops any earlier timer first, so two timers never write to the same button.
        cancelCountDown();
        countDownTimer = new CountDownTimer(RESEND_INTERVAL_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59001 ms left gives (59001 + 999) / 1000 = 60, and 1
                // ms left still shows 1 rather than 0.
                tvSendCode.setText(String.format(Locale.getDefault(), "%ds后重新发送", (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                tvSendCode.setText("重新发送");
                tvSendCode.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 验证验证码，绑定手机号
     */
    private void verifyCode() {
        final String phoneNum = getPhoneNum();
        String code = etCode.getText().toString().trim();
        // The phone is checked again here because it may have been edited after the code was sent.
        if (!PHONE_PATTERN.matcher(phoneNum).matches()) {
            ToastManager.show(this, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastManager.show(this, "请输入验证码");
            return;
        }
        // Stays disabled for the lifetime of the request, so a double tap can't submit twice.
        tvConfirm.setEnabled(false);
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("mobile", phoneNum);
        map.put("code", code);
        BizRequest.getInstance().verifyCode(map, new RequestListener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                if (isFinishing()) {
                    return;
                }
                if (result == null || result.isIllegal()) {
                    tvConfirm.setEnabled(true);
                    return;
                }
                // Binding has already succeeded at this point; the page finishes only after the
                // user info refresh returns.
                refreshUserInfo();
            }

            @Override
            public void onFailure(Throwable e) {
                LogHelper.e(TAG, "verifyCode onFailure " + e);
                if (!isFinishing()) {
                    tvConfirm.setEnabled(true);
                }
            }
        });
    }

    /**
     * 绑定成功后刷新本地用户信息(手机号)
     */
    private void refreshUserInfo() {
        BizRequest.getInstance().getInfo(BizCommonFieldMap.buildCommonFieldMap(), new RequestListener<BaseModel<LoginModel>>() {
            @Override
            public void onResponse(BaseModel<LoginModel> response) {
                if (response != null && !response.isIllegal() && response.data != null) {
                    // user/getInfo 返回的昵称是 base64
                    response.data.userName = CommonFactory.base64Decode(response.data.userName);
                    LoginController.save(response.data);
                }
                // Runs whether or not the refresh worked; after a failed or illegal refresh the
                // stored phone number stays the old one until the next save.
                bindSuccess();
            }

            @Override
            public void onFailure(Throwable e) {
                LogHelper.e(TAG, "getInfo onFailure " + e);
                bindSuccess();
            }
        });
    }

    private void bindSuccess() {
        // The refresh callback can fire after the page is closing, so the toast and the finish are
        // skipped then.
        if (isFinishing()) {
            return;
        }
        ToastManager.show(this, "绑定成功");
        finish();
    }

    @Override
    public void release() {
        super.release();
        // Cancels the countdown so that onTick and onFinish no longer touch the views after the
        // page is released.
        cancelCountDown();
    }
}
