/*
 * Shows a bottom-anchored animated dialog with two choice rows and a cancel row. Callers set the
 * texts and a listener before the view is built. Each tap reports to the GrowingIO agent, then
 * closes the dialog.
 */
package com.rennorel.android.biz.course.discipline.page;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.rennorel.android.R;
import com.rennorel.android.core.view.AnimDialogFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ChooseImageDialog extends AnimDialogFragment {

    private TextView tvTop;
    private TextView tvBottom;
    private TextView tvCancel;

    /**
     * Read only once in initView, so setText has no effect after the view exists. Null or empty
     * keeps the layout's own text.
     */
    private String topText;
    private String bottomText;

    /**
     * Optional. When it is null, the choice rows only close the dialog.
     */
    private onChooseListener listener;

    @Override
    protected void initView(View view) {
        tvTop = (TextView) view.findViewById(R.id.tv_top);
        tvBottom = (TextView) view.findViewById(R.id.tv_bottom);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        if (!TextUtils.isEmpty(topText)) {
            tvTop.setText(topText);
        }

        if (!TextUtils.isEmpty(bottomText)) {
            tvBottom.setText(bottomText);
        }

        tvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Hands the click to the GrowingIO SDK before any app logic runs.
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onTopClick();
                }
                // Runs whether or not a listener is set. It allows state loss, so a tap after the
                // host saved its state still closes the dialog.
                dismissAllowingStateLoss();
            }
        });

        tvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onBottomClick();
                }
                dismissAllowingStateLoss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Cancel closes the dialog without calling the listener.
                dismissAllowingStateLoss();
            }
        });

    }

    /**
     * Must be called before the dialog is shown, because initView copies these values into the
     * rows.
     */
    public void setText(String topText, String bottomText) {
        this.topText = topText;
        this.bottomText = bottomText;
    }

    public void setOnChooseListener(onChooseListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getDialogAnimationRes() {
        return R.style.animate_dialog;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getRootLayout() {
        return R.layout.layout_choose_image_dialog;
    }

    /**
     * onTopClick and onBottomClick match the top and bottom rows. Each is called before the dialog
     * dismisses.
     */
    public interface onChooseListener {
        void onTopClick();

        void onBottomClick();
    }
}
