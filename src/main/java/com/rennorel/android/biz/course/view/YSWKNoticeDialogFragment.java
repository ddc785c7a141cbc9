/*
 * Shows a notice dialog with a confirm button and a quit button. Both buttons dismiss the dialog
 * and store true under the "novice_dialog_has_show" preference key, so either choice records that
 * the notice was seen. Only the confirm button then starts the course flow through
 * CourseService.startWuKong.
 */
package com.rennorel.android.biz.course.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.core.SPManager;
import com.rennorel.android.core.view.BizDialogFragment;

public class YSWKNoticeDialogFragment extends BizDialogFragment {

    private TextView tvConfirmText;
    private TextView tvQuitText;

    @Override
    public int getRootLayout() {
        // The layout must contain the two ids looked up in onViewCreated.
        return R.layout.fragment_yswk_notice_dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        tvConfirmText = view.findViewById(R.id.tv_ystc_alert_confirm);
        tvConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // The flag is written after dismissAllowingStateLoss, and startWuKong is called
                // last.
                SPManager.getInstance().putBoolean(getContext(), "novice_dialog_has_show",
                        true);
                // 开始跟练
                CourseService.getInstance().startWuKong();
            }
        });

        tvQuitText = view.findViewById(R.id.tv_ystc_quit);
        tvQuitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                SPManager.getInstance().putBoolean(getContext(), "novice_dialog_has_show",
                        true);
            }
        });
    }

}
