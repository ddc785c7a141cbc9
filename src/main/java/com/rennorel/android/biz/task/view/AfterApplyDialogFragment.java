/*
 * Prompt dialog shown after a questionnaire is completed. The caller sets the public title and tip
 * fields before the dialog is shown. onViewCreated copies them into the layout's text views, and
 * tapping the confirm view dismisses the dialog.
 */
package com.rennorel.android.biz.task.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.view.BizDialogFragment;

/**
 * 完成答卷之后的提示弹窗
 */
public class AfterApplyDialogFragment extends BizDialogFragment {

    /**
     * Read only in onViewCreated, so a change made after the view is built is not displayed, and a
     * null value leaves that text view empty.
     */
    public String tip;
    public String title;

    @Override
    public int getRootLayout() {
        return R.layout.after_apply_dialog_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvAlertAfterApplyConfirm = view.findViewById(R.id.tv_alert_after_apply_confirm);
        TextView tvAlertAfterApplyTitle = view.findViewById(R.id.tv_alert_after_apply_title);
        TextView tvAlertAfterApplyTip = view.findViewById(R.id.tv_alert_after_apply_tip);

        tvAlertAfterApplyTitle.setText(title);
        tvAlertAfterApplyTip.setText(tip);
        tvAlertAfterApplyConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
