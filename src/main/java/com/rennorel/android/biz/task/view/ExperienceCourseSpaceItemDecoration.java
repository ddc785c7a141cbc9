/*
 * Adds spacing around RecyclerView items by adapter position: even positions get a 5 dp right
 * offset, odd ones a 5 dp left offset, so neighbouring even/odd items sit 10 dp apart, and every
 * item gets 10 dp below it.
 */
package com.rennorel.android.biz.task.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.BizApplication;
import com.rennorel.android.core.DisplayUtils;

public class ExperienceCourseSpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.right = DisplayUtils.dp2px(BizApplication.getInstance(), 5);
        } else {
            outRect.left = DisplayUtils.dp2px(BizApplication.getInstance(), 5);
        }
        outRect.bottom = DisplayUtils.dp2px(BizApplication.getInstance(), 10);
    }

}
