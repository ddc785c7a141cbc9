package com.rennorel.android.biz.task.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.haibin.calendarview.CalendarView;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.main.MainActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentTaskFragmentTest {

    /** The task tab shows the calendar of the enrolled plan; tapping today lists today's plan day and course. */
    @Test
    public void todaysPlanFromTheSchedule() throws Exception {
        AppDriver driver = new AppDriver(null);
        MainActivity main = aliceOnTheTaskTab(driver); // today is day 2 of plan 201, course 3001

        CalendarView calendar = main.findViewById(R.id.calendarView);
        dayCell(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).performClick();
        ViewGroup plan = main.findViewById(R.id.ll_today_plan_container);
        PhoneSession.until(driver, "today's plan", // the plan's course list is laid out a frame after its header
                () -> PhoneSession.text(plan).contains("\"居家燃脂入门\""));

        TextView name = plan.findViewById(R.id.tv_today_plan_container_item);
        assertEquals("7 天燃脂计划", name.getText().toString());
        String text = PhoneSession.text(plan);
        assertTrue(text, text.contains("\"居家燃脂入门\"") && !text.contains("新手引导课"));
        ImageView picture = plan.findViewById(R.id.iv_item_course_list);
        PhoneSession.until(driver, "course picture", // the loaded picture, not the layout's colour (a 2x2 bitmap)
                () -> ((RoundedDrawable) picture.getDrawable()).getSourceBitmap().getWidth() > 2);
    }

    /** Plan 201 is a 3-day trial: on its day 4 alice finds the day locked, and the lock leads to the unlock page. */
    @Test
    public void dayPastTheTrialIsLocked() throws Exception {
        AppDriver driver = new AppDriver(null);
        MainActivity main = aliceOnTheTaskTab(driver);
        View lock = main.findViewById(R.id.course_unlock_dialog);
        assertEquals(View.GONE, lock.getVisibility());

        Calendar day4 = Calendar.getInstance();
        day4.add(Calendar.DAY_OF_MONTH, 2);
        ((CalendarView) main.findViewById(R.id.calendarView)).scrollToCalendar(day4.get(Calendar.YEAR),
                day4.get(Calendar.MONTH) + 1, day4.get(Calendar.DAY_OF_MONTH));
        PhoneSession.until(driver, "the lock", () -> lock.getVisibility() == View.VISIBLE);
        PhoneSession.tap(lock.findViewById(R.id.tv_ystc_alert_confirm));
        PhoneSession.until(driver, "unlock page", () -> driver.current() instanceof CourseUnLockActivity);
    }

    /** Without a plan a novice gets the novice course card (from the calendar answer) and no calendar or plan list. */
    @Test
    public void noPlanShowsTipAndNoviceCourse() throws Exception {
        PhoneSession.backend();
        PhoneSession.loginBob();
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tl_main);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        ViewGroup novice = main.findViewById(R.id.ll_item);
        PhoneSession.until(driver, "novice card", () -> novice.getVisibility() == View.VISIBLE && novice.getChildCount() > 0);

        assertEquals(View.GONE, main.findViewById(R.id.rv_calendar_area).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_today_plan_container).getVisibility());
    }

    /** alice, enrolled in plan 201 (7 天燃脂计划) since yesterday, on the task tab with its calendar shown. */
    private static MainActivity aliceOnTheTaskTab(AppDriver driver) throws Exception {
        PhoneSession.backend();
        PhoneSession.loginAlice();
        MainActivity main = (MainActivity) driver.start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tl_main);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        View calendarArea = main.findViewById(R.id.rv_calendar_area);
        PhoneSession.until(driver, "calendar", () -> calendarArea.getVisibility() == View.VISIBLE);
        return main;
    }

        private static View dayCell(CalendarView calendar, int day) {
        for (int row = 1; row < calendar.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) calendar.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                TextView cell = (TextView) line.getChildAt(i);
                if (String.valueOf(day).equals(cell.getText().toString())) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no cell for day " + day);
    }
}
