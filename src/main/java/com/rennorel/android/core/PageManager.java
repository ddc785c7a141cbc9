/*
 * Null-checked shortcuts for adding or replacing a Fragment in a container and for opening an
 * Activity.
 */
package com.rennorel.android.core;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 页面跳转、Fragment 切换
 */
public class PageManager {

    public static void addFragment(Fragment fragment, FragmentManager fm, int containerId) {
        // A fragment that is already added is skipped, since FragmentManager rejects adding the
        // same instance twice.
        if (fragment == null || fm == null || fragment.isAdded()) {
            return;
        }
        // commitAllowingStateLoss lets the transaction commit even after the host saved its state,
        // at the risk of losing it on restore.
        fm.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    public static void replaceFragment(Fragment fragment, FragmentManager fm, int containerId) {
        if (fragment == null || fm == null) {
            return;
        }
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public static void startActivity(Context context, Class<?> clazz) {
        if (context == null || clazz == null) {
            return;
        }
        BaseActivity.start(context, clazz);
    }
}
