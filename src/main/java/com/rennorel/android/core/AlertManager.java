/*
 * Shows confirmation dialogs in three ways. The Context and Activity variants build an AlertDialog
 * directly and show it only when the context is an Activity that is neither finishing nor
 * destroyed. The FragmentManager variant wraps the dialog in AlertDialogFragment, passes its texts
 * through fragment arguments and commits with state loss allowed. Every dialog is non-cancelable,
 * so the user must pick a button. Each button dismisses the dialog before calling the optional
 * AlertListener.
 */
package com.rennorel.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * 提示框
 */
public class AlertManager {

    /**
     * Default button labels, also used by the fragment when the left or right text passed in is
     * null.
     */
    private static final String POSITIVE_DEFAULT = "确定";
    private static final String NEGATIVE_DEFAULT = "取消";

    /**
     * Button callbacks; the single-button variant only ever calls onPositive.
     */
    public interface AlertListener {
        void onPositive();

        void onNegative();
    }

    /**
     * 只有一个“确定”按钮的提示
     */
    public static void show(Context context, String message, final AlertListener listener) {
        // A non-Activity context or a finishing or destroyed Activity shows nothing and never
        // calls the listener.
        if (!canShow(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(POSITIVE_DEFAULT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes even when no listener was given.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }
                })
                .show();
    }

    /**
     * 指定确认按钮文字，另带“取消”按钮
     */
    public static void show(Activity activity, String message, String positive, final AlertListener listener) {
        if (!canShow(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }
                })
                .setNegativeButton(NEGATIVE_DEFAULT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onNegative();
                        }
                    }
                })
                .show();
    }

    /**
     * 左按钮 onNegative，右按钮 onPositive
     */
    public static void show(FragmentManager fm, String content, String leftText, String rightText, AlertListener listener) {
        // A null or destroyed FragmentManager drops the request silently.
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        AlertDialogFragment fragment = AlertDialogFragment.newInstance(content, leftText, rightText);
        // The listener lives in a plain field rather than in the arguments, so a fragment
        // recreated by the system has no listener and its buttons only dismiss.
        fragment.listener = listener;
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state.
        fm.beginTransaction().add(fragment, AlertDialogFragment.TAG).commitAllowingStateLoss();
    }

    private static boolean canShow(Context context) {
        // Only an Activity can host these dialogs, so any other context is refused.
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static class AlertDialogFragment extends DialogFragment {

        static final String TAG = "AlertDialogFragment";
        private static final String KEY_CONTENT = "content";
        private static final String KEY_LEFT = "left";
        private static final String KEY_RIGHT = "right";

        AlertListener listener;

        static AlertDialogFragment newInstance(String content, String leftText, String rightText) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putString(KEY_CONTENT, content);
            args.putString(KEY_LEFT, leftText);
            args.putString(KEY_RIGHT, rightText);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Missing arguments fall back to an empty bundle, which gives no message and the
            // default button texts.
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            // Cancelability is set on the fragment, because a DialogFragment controls whether its
            // own dialog can be cancelled.
            setCancelable(false);
            return new AlertDialog.Builder(requireContext())
                    .setMessage(args.getString(KEY_CONTENT))
                    .setNegativeButton(args.getString(KEY_LEFT, NEGATIVE_DEFAULT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses with state loss allowed, matching how the fragment was
                            // added.
                            dismissAllowingStateLoss();
                            if (listener != null) {
                                listener.onNegative();
                            }
                        }
                    })
                    .setPositiveButton(args.getString(KEY_RIGHT, POSITIVE_DEFAULT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissAllowingStateLoss();
                            if (listener != null) {
                                listener.onPositive();
                            }
                        }
                    })
                    .create();
        }
    }
}
