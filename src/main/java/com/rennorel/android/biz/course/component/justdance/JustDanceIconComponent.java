/*
 * Component that creates its own icon fragment when constructed, ready for add.
 */
package com.rennorel.android.biz.course.component.justdance;

import com.rennorel.android.biz.course.component.BaseComponent;

public class JustDanceIconComponent extends BaseComponent {
    public JustDanceIconComponent() {
        fragment = new JustDanceIconFragment();
    }
}
