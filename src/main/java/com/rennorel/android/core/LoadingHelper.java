/*
 * Shows a loading dialog that cannot be cancelled and has a transparent window, through a
 * DialogFragment. LoadingHelper holds at most one fragment at a time. show adds it with a
 * transaction that tolerates state loss. dismiss either closes the fragment or, when the add has
 * not run yet, flags it so the fragment closes itself in onStart.
 */
package com.rennorel.android.core;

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
import androidx.fragment.app.FragmentManager;

import com.rennorel.android.R;

/**
 * 加载中弹框
 */
public class LoadingHelper {

    private LoadingDialogFragment dialogFragment;

    public void show(FragmentManager fm) {
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        // Repeated show calls while a dialog is tracked do nothing.
        if (dialogFragment != null) {
            return;
        }
        dialogFragment = new LoadingDialogFragment();
        // The add runs asynchronously and is allowed after state saving, so the fragment may not
        // be added yet when dismiss runs.
        fm.beginTransaction().add(dialogFragment, LoadingDialogFragment.TAG).commitAllowingStateLoss();
    }

    public void dismiss() {
        if (dialogFragment != null) {
            if (dialogFragment.isAdded()) {
                dialogFragment.dismissAllowingStateLoss();
            } else {
                // 添加事务尚未执行，等显示时再关闭
                dialogFragment.pendingDismiss = true;
            }
            // The reference is cleared in both branches, so the next show creates a fresh
            // fragment.
            dialogFragment = null;
        }
    }

    public static class LoadingDialogFragment extends DialogFragment {

        static final String TAG = "LoadingDialogFragment";

        boolean pendingDismiss;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Back presses and touches outside the dialog cannot close it; only dismiss does.
            setCancelable(false);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (pendingDismiss) {
                // onStart runs once the pending add has attached the fragment, so a dismiss that
                // arrived early takes effect here.
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                // The transparent window background leaves only the inflated layout visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.core_dialog_loading, container, false);
        }
    }
}
