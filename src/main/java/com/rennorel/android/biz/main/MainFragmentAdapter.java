/*
 * Supplies the four main pages in a fixed order (coach, current task, dance home and user center),
 * with titles taken from the array passed in.
 */
package com.rennorel.android.biz.main;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rennorel.android.biz.coach.CoachFragment;
import com.rennorel.android.biz.course.justdance.YSJDHomePageFragment;
import com.rennorel.android.biz.me.UserCenterFragment;
import com.rennorel.android.biz.task.view.CurrentTaskFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> mFragmentList = new ArrayList<>();
	private String[] mTitleArray;

	public MainFragmentAdapter(FragmentManager fm, String[] titleArray) {
		// Only the visible page is moved to the resumed state; the other pages stay started.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		// Fragments are built once here and getItem returns these same instances, so this list
		// order defines page positions.
		mFragmentList.add(new CoachFragment());
		mFragmentList.add(new CurrentTaskFragment());
		mFragmentList.add(new YSJDHomePageFragment());
		mFragmentList.add(new UserCenterFragment());
		this.mTitleArray = titleArray;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		// The title array must be at least as long as the fragment list, or this throws for later
		// positions.
		return mTitleArray[position];
	}
}
