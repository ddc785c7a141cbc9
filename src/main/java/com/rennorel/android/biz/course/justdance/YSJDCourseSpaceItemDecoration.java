/*
 * Adds a one-dp right gap after each item at an even adapter position (0, 2, 4…), so it sits
 * beside the item that follows.
 */
package com.rennorel.android.biz.course.justdance;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.BizApplication;
import com.rennorel.android.core.DisplayUtils;

public class YSJDCourseSpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION (-1) gives a remainder of -1, so a detached view gets no offset.
        if (position % 2 == 0) {
            outRect.right = DisplayUtils.dp2px(BizApplication.getInstance(), 1);
        }
    }
}
