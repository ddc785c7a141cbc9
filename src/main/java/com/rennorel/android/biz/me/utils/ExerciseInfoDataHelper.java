/*
 * Turns a list of daily exercise values into chart points, each a fraction of a daily maximum.
 * Callers set the show type on the shared singleton, then call buildExerciseChartDataList. That
 * method gives seven daily points for a week view, or day pairs plus a tail for a month view. Each
 * point is normalized by calculateDataPercent using a gender-based kcal cap or 100 for scores.
 */
package com.rennorel.android.biz.me.utils;

import com.rennorel.android.biz.login.LoginController;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动信息数据处理Helper
 */
public class ExerciseInfoDataHelper {

    public static final int DATA_TYPE_KCAL = 111;
    public static final int DATA_TYPE_SCORE = 222;

    /* 男性一天的卡路里数 */
    public static final int MALE_DAY_MAX_KCAL = 240;
    /* 女性一天的卡路里数 */
    public static final int FEMALE_DAY_MAX_KCAL = 180;

    /**
     * Compared with ChooseDateUtil's week and month types; the shared singleton keeps it, so one
     * setter call changes every later build.
     */
    private int mExerciseInfoShowType = 1;

    private static volatile ExerciseInfoDataHelper instance;

    /**
     * Double-checked locking, relying on the volatile field so no thread sees a half-built
     * instance.
     */
    public static ExerciseInfoDataHelper getInstance() {
        if (instance == null) {
            synchronized (ExerciseInfoDataHelper.class) {
                if (instance == null) {
                    instance = new ExerciseInfoDataHelper();
                }
            }
        }
        return instance;
    }

    public void setExerciseInfoShowType(int showType) {
        mExerciseInfoShowType = showType;
    }

    public int getExerciseInfoShowType() {
        return mExerciseInfoShowType;
    }

    /**
     * 根据运动数据类型 构建运动图表数据
     */
    public List<Float> buildExerciseChartDataList(List<Float> dataList, ChooseDateUtil.DateRangeInfo rangeInfo,
                                                  int dataType) {
        if (mExerciseInfoShowType == ChooseDateUtil.TYPE_WEEK) {
            return buildWeekExerciseChartDataList(dataList, dataType);
        } else if (mExerciseInfoShowType == ChooseDateUtil.TYPE_MONTH) {
            return buildMonthExerciseChartDataList(dataList, rangeInfo, dataType);
        }

        // Any show type other than month falls back to the weekly layout.
        return buildWeekExerciseChartDataList(dataList, dataType);
    }

    /**
     * 根据运动数据类型 构建周图表数据
     */
    private List<Float> buildWeekExerciseChartDataList(List<Float> list, int dataType) {
        List<Float> weekList = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            // The list needs at least seven entries, or get throws; later entries are ignored.
            weekList.add(calculateDataPercent(list.get(i), 1, dataType));
        }

        return weekList;
    }

    /**
     * 根据运动数据类型 构建月图表数据
     */
    private List<Float> buildMonthExerciseChartDataList(List<Float> list,
                                                        ChooseDateUtil.DateRangeInfo rangeInfo,
                                                        int dataType) {
        if (rangeInfo == null) {
            return new ArrayList<>();
        }

        // Only the initial capacity; the actual point count comes from the loop.
        int num = rangeInfo.days > 28 ? 15 : 14;
        List<Float> monthList = new ArrayList<>(num);

        float tempSum = 0;
        int count = 0;
        final int size = list.size();
        for (int j = 0; j < size; j++) {
            tempSum += list.get(j);
            count++;
            // The first 28 days are summed in pairs, giving 14 points. For example, days 0 and 1
            // sum to 120 kcal, count 2.
            if (j < 28) {
                if (j % 2 == 1) {
                    monthList.add(calculateDataPercent(tempSum, count, dataType));
                    tempSum = 0;
                    count = 0;
                }
            } else {
                // Days from 28 on pool into one final point. A 31-day list gives 15 points, the
                // last averaging three days.
                if (j == size - 1) {
                    monthList.add(calculateDataPercent(tempSum, count, dataType));
                }
            }
        }

        return monthList;
    }

    /**
     * 构建数据列表，计算百分比
     */
    private float calculateDataPercent(float data, int num, int dataType) {
        float percent = 0;
        if (dataType == DATA_TYPE_KCAL) {
            int kcal = MALE_DAY_MAX_KCAL;
            // Only gender 1 uses the 240 cap; any other value uses 180.
            if (LoginController.getGender() != 1) {
                kcal = FEMALE_DAY_MAX_KCAL;
            }
            // Male example: 120 / (240 × 2) = 0.25. An unknown dataType leaves 0.
            percent = data / ((float) kcal * num);
        } else if (dataType == DATA_TYPE_SCORE) {
            percent = data / (100.0f * num);
        }

        return percent;
    }
}
