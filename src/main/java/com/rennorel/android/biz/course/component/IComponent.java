/*
 * Mounts a component into the container with the given view id.
 */
package com.rennorel.android.biz.course.component;

import androidx.fragment.app.FragmentManager;

public interface IComponent {
    void add(FragmentManager fm, int containId);
}
