/*
 * Base dialog that removes the title, inflates the subclass's getRootLayout and clears the window
 * background in onStart; unlike AnimDialogFragment it leaves window size, gravity and animation at
 * their defaults.
 */
package com.rennorel.android.core.view;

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

/**
 * 业务弹窗基类：无标题、透明窗口背景，内容为 getRootLayout()，子类在 onViewCreated 中绑定
 */
public abstract class BizDialogFragment extends DialogFragment {

    public abstract int getRootLayout();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getRootLayout(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment isn't shown as a dialog; transparency is reapplied
        // on every start so only the layout's own background shows.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
