/*
 * Builds a component whose fragment is a new calorie-display KcalFragment.
 */
package com.rennorel.android.biz.course.component.kcal;

import com.rennorel.android.biz.course.component.BaseComponent;

public class KcalComponent extends BaseComponent {
    public KcalComponent() {
        fragment = new KcalFragment();
    }
}
