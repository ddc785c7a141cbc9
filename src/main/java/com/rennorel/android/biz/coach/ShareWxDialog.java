/*
 * Shows a share sheet with two share targets and an exit row, using the layout and animation style
 * returned here and bottom gravity. initView binds the three rows. Each share row calls the
 * matching listener method, if one was set, and then closes the dialog. Exit only closes it. A
 * listener set through setOnChooseListener before a tap receives that tap.
 */
package com.rennorel.android.biz.coach;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennorel.android.R;
import com.rennorel.android.core.view.AnimDialogFragment;

/**
 * <pre>
 *     @desc   : 分享到微信
 * </pre>
 */
public class ShareWxDialog extends AnimDialogFragment {

    private LinearLayout llShareWechat;
    private LinearLayout llShareMoments;
    private TextView tvExit;
    /**
     * Optional callback. While it is null, tapping a share row only dismisses the dialog.
     */
    private onChooseListener listener;

    @Override
    protected int getRootLayout() {
        return R.layout.layout_share_wx_dialog;
    }

    @Override
    protected void initView(View view) {
        llShareWechat = view.findViewById(R.id.ll_share_wechat);
        llShareMoments = view.findViewById(R.id.ll_share_moments);
        tvExit = view.findViewById(R.id.tv_exit);
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss can throw after
                // the host's state has been saved.
                dismissAllowingStateLoss();
            }
        });

        llShareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismissal, so its work starts while the dialog is still
                // showing.
                if (listener != null) {
                    listener.onWeChatClick();
                }
                dismissAllowingStateLoss();
            }
        });

        llShareMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWeChatMomentsClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    public void setOnChooseListener(onChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getDialogAnimationRes() {
        return R.style.animate_dialog;
    }

    public interface onChooseListener {
        void onWeChatClick();

        void onWeChatMomentsClick();
    }
}
