/*
 * Base for fragments that inflate the layout id returned by getRootLayout and, once the view
 * exists, run two hooks in order: initData first, then initView with the root view. initTitleBar
 * is an optional helper that finds a title bar under one of two ids and routes its back button to
 * the hosting activity's back handling; release is an empty hook.
 */
package com.rennorel.android.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennorel.android.R;
import com.rennorel.android.core.view.TitleBarView;

/**
 * Fragment 基类：onCreateView 加载 getRootLayout()，onViewCreated 中依次 initData -> initView
 * （JustDanceIconFragment 在 initData 中准备数据，initView 中使用）
 */
public abstract class BaseFragment extends Fragment {

    protected TitleBarView titleBarView;

    public abstract int getRootLayout();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getRootLayout();
        // Returning 0 falls back to Fragment's own view creation, for example a layout passed to
        // the Fragment constructor.
        if (layout == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs before initView so that subclasses can prepare data the view setup reads.
        initData();
        initView(view, savedInstanceState);
    }

    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
    }

    public void initData() {
    }

    public void initTitleBar(View rootView) {
        if (rootView == null) {
            return;
        }
        // 布局中的标题栏 id 为 title_bar_view 或 title_bar
        titleBarView = rootView.findViewById(R.id.title_bar_view);
        // If neither id is found, titleBarView stays null and no back listener is set.
        if (titleBarView == null) {
            titleBarView = rootView.findViewById(R.id.title_bar);
        }
        if (titleBarView != null) {
            titleBarView.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment may already be detached from its activity when the back button
                    // is tapped.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * 释放资源，由子类按需调用/重写
     */
    public void release() {
    }
}
