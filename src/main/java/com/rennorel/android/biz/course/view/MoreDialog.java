/*
 * Abstract full-screen dialog fragment offering "next", "continue" and "exit" actions, each
 * reported through a MoreListener. The subclass supplies getOrientation, which picks the landscape
 * or portrait layout, and can override the empty tracking hooks and doOnExit. setHideNext and
 * setListener have to be called before the view is created to affect the buttons, because
 * onViewCreated reads hideNext and the click handlers read listener when they run.
 */
package com.rennorel.android.biz.course.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.view.BizDialogFragment;

public abstract class MoreDialog extends BizDialogFragment {
    private static final String TAG = "MoreDialog";
    protected int orientation;

    protected MoreListener listener;

    private boolean hideNext;

    public void initView(View view) {
        trackGIOSW();
    }
    @Override
    public int getRootLayout() {
        // 0 表示横屏
        if (getOrientation() == 0)
            return R.layout.fragment_more_dialog_land;
        return R.layout.fragment_more_dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getRootLayout is called again here, so the layout follows whatever getOrientation
        // returns at that moment.
        View view = inflater.inflate(getRootLayout(), container);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dlg = getDialog();
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dlg.getWindow() != null) {
            dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        TextView tvNext = view.findViewById(R.id.tv_more_next);
        // Hiding uses GONE, so the next button takes no space in the layout.
        if (hideNext) {
            tvNext.setVisibility(View.GONE);
        }
        tvNext.setOnClickListener(v -> {
            trackGIONext();
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onNext();
            }
        });
        TextView tvContinue = view.findViewById(R.id.tv_more_continue);
        tvContinue.setOnClickListener(v -> {
            trackGIOContinue();
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onContinue();
            }
        });
        ImageView ivExit = view.findViewById(R.id.iv_more_exit);
        // Exit does not dismiss the dialog, and doOnExit runs only when a listener is set.
        ivExit.setOnClickListener(v -> {
            trackGIOExit();
            if (listener != null) {
                listener.onExit();
                doOnExit();
            }
        });
        RelativeLayout rlContainer = view.findViewById(R.id.rl_contanier);
        // Tapping the surrounding container acts like "continue" but calls no tracking hook.
        rlContainer.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onContinue();
            }
        });
    }

    protected abstract int getOrientation();

    public void setHideNext(boolean hideNext) {
        this.hideNext = hideNext;
    }

    public void setListener(MoreListener listener) {
        this.listener = listener;
    }

    public interface MoreListener {
        void onNext();
        void onContinue();
        void onExit();
    }

    /**
     * Empty hook called from initView when the view is created; subclasses override it to record
     * that the dialog was shown.
     */
    public void trackGIOSW() {

    }

    public void trackGIONext() {

    }

    public void trackGIOContinue() {

    }

    public void trackGIOExit() {

    }

    public void doOnExit() {

    }
}
