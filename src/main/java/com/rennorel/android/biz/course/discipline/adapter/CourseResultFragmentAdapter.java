/*
 * Pages through report results, one CourseResultFragment per ReportModel. The page count is the
 * size of the list.
 */
package com.rennorel.android.biz.course.discipline.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.rennorel.android.biz.course.discipline.page.CourseResultFragment;
import com.rennorel.android.biz.course.model.ReportModel;

import java.util.List;

public class CourseResultFragmentAdapter extends FragmentPagerAdapter {

    private List<ReportModel> data;

    public CourseResultFragmentAdapter(@NonNull FragmentManager fm, int behavior, @NonNull List<ReportModel> data) {
        super(fm, behavior);
        // Keeps the list reference rather than a copy.
        this.data = data;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for the model at this position. The position must lie within the
        // list.
        return CourseResultFragment.newInstance(data.get(position));
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
