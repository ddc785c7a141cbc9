/*
 * Shows a non-cancellable, title-less dialog inflated from a progress layout, with a transparent
 * window background so only the layout's own shape appears.
 */
package com.rennorel.android.biz.course.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rennorel.android.R;

/**
 * 加载中弹窗：圆形进度 + 文字，课程资源下载期间显示，不可取消
 */
public class TextRoundProgressDialog extends DialogFragment {

    public TextRoundProgressDialog() {
        // Blocks dismissal by the back key; the dialog's own setting in onCreateDialog also blocks
        // taps outside it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because a window feature must be set before the dialog gets its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_text_round_progress, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Done in onStart, once the dialog window exists; it replaces the default framed
            // background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
