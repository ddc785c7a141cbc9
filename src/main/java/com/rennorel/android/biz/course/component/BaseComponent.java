/*
 * Wraps a fragment so callers can mount it into a container view; subclasses choose the fragment.
 */
package com.rennorel.android.biz.course.component;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rennorel.android.core.PageManager;

public class BaseComponent implements IComponent {
    public Fragment fragment;

    public BaseComponent() {
    }

    @Override
    public void add(FragmentManager fm, int containId) {
        // The fragment field stays null unless a subclass constructor assigns it before add is
        // called.
        PageManager.addFragment(fragment, fm, containId);
    }

    public Fragment getFragment() {
        return fragment;
    }
}
