/*
 * Builds the first-tag home page as Leanback rows: a fixed first row of two cards (quick start and
 * novice, with image urls from RobustParser) followed by the given courses split into rows of
 * four. Each call also requests the quick start course detail and hands it to YSXJController,
 * independently of building the rows. Rows are rebuilt from scratch into the inherited mAdapter,
 * and loadSuccess is reported once all are added.
 */
package com.rennorel.android.biz.server.home;

import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.biz.server.controller.YSXJController;
import com.rennorel.android.biz.server.home.base.TypeFourCardPresenter;
import com.rennorel.android.biz.server.home.base.TypeTwoCardPresenter;
import com.rennorel.android.common.RobustParser;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TVFirstTagCardListFragment extends TVCardListFragment {
    private static final String TAG = TVFirstTagCardListFragment.class.getSimpleName();

    private static final String KEY_TAG = "tag";

    /**
     * The tag travels in the arguments bundle so it survives fragment re-creation.
     */
    public static TVFirstTagCardListFragment newInstance(int tag) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TAG, tag);
        TVFirstTagCardListFragment fragment = new TVFirstTagCardListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * First row holds the quick start and novice cards, then 4 courses per row.
     */
    @Override
    public void showContentByCourseList(List<CourseModel> courseModelList) {
        // The fast-start detail request is sent before the null check, so it goes out even when
        // there are no courses to show.
        handleFastStart();
        if (courseModelList == null) {
            LogHelper.i(TAG, "showContentByCourseList courseModelList is null");
            return;
        }
        List<TvCategoryModel> categoryModelList = new ArrayList<>();


        TvCategoryModel firstCategoryModel = new TvCategoryModel();
        List<CourseModel> courseModelInTwo = new ArrayList<>();
        // The first row's cards are placeholder course models identified only by courseName and an
        // image url, not by a course id.
        CourseModel courseModel0 = new CourseModel();
        courseModel0.courseName = "quickStart";
        ImageModel imageModel = new ImageModel();
        imageModel.url = RobustParser.getInstance().getRobustFastStartImageUrl();
        courseModel0.image = imageModel;
        courseModelInTwo.add(courseModel0);
        CourseModel courseModel1 = new CourseModel();
        courseModel1.courseName = "novice";
        ImageModel imageModel1 = new ImageModel();
        imageModel1.url = RobustParser.getInstance().getRobustNoviceImageUrl();
        courseModel1.image = imageModel1;
        courseModelInTwo.add(courseModel1);

        firstCategoryModel.categoryName = "";
        firstCategoryModel.courseList = courseModelInTwo;
        categoryModelList.add(firstCategoryModel);


        // Each chunk from splitList becomes its own row with an empty header name, placed after
        // the fixed first row.
        List<List<CourseModel>> arrayLists = splitList(courseModelList, 4);
        for (List<CourseModel> courseList : arrayLists) {
            TvCategoryModel categoryModel = new TvCategoryModel();
            categoryModel.categoryName = "";
            categoryModel.courseList = courseList;
            categoryModelList.add(categoryModel);
        }

        if (categoryModelList.size() == 0) {
            loadFail();
            return;
        }

        mAdapter.clear();
        for (int i = 0; i < categoryModelList.size(); i++) {
            ArrayObjectAdapter childRowAdapter = null;
            // Index 0 is always the two-card row, so it gets the two-card presenter and every
            // later row the four-card one.
            if (i == 0) {
                childRowAdapter = new ArrayObjectAdapter(new TypeTwoCardPresenter());
            } else {
                childRowAdapter = new ArrayObjectAdapter(new TypeFourCardPresenter());
            }
            List<CourseModel> cList = categoryModelList.get(i).courseList;
            // A row with no courses stops the build at that point, leaving the rows already added
            // and skipping loadSuccess.
            if (cList != null && cList.size() > 0) {
                childRowAdapter.addAll(0, cList);
            } else {
                return;
            }
            // An empty categoryName gives each row a blank header.
            HeaderItem headerItem = new HeaderItem(categoryModelList.get(i).categoryName);
            ListRow listRow = new ListRow(headerItem, childRowAdapter);
            addWithTryCatch(listRow);
        }
        loadSuccess();
    }

    private void handleFastStart() {
        // The course id comes from RobustParser; a response carrying data is stored on
        // YSXJController, and failures are ignored.
        int id = RobustParser.getInstance().getRobustFastStartCourseId();
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("courseId", String.valueOf(id));
        BizRequest.getInstance().fetchCourseDetail(map, new RequestListener<BaseModel<CourseModel>>() {
            @Override
            public void onResponse(BaseModel<CourseModel> response) {
                if (response.data != null) {
                    CourseModel courseModel = response.data;
                    YSXJController.getInstance().setFastStartCourseModel(courseModel);
                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }
}
