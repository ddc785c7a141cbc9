/*
 * Signs alice in, opens 训练记录 from the user centre and checks the list's text dump. The dump must
 * name her dance course and her camera course, and must not name bob's course.
 */
package com.rennorel.android.biz.me;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExerciseRecordActivityTest {

    /** User centre -> 训练记录 lists the user's stored course reports (dance and camera course), not others'. */
    @Test
    public void listsTheStoredReports() throws Exception {
        PhoneSession.backend();
        PhoneSession.loginAlice();
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tl_main);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        driver.run(100);
        main.findViewById(R.id.rl_user_center_train_info).performClick();
        driver.run(100);
        ExerciseRecordActivity records = (ExerciseRecordActivity) driver.current();
        RecyclerView list = records.findViewById(R.id.rv_exercise_record);
        // The poll waits until the dump holds the name of a row's course-name view, meaning at
        // least one row is bound, before the full text is read.
        PhoneSession.until(driver, "report rows", () -> PhoneSession.text(list).contains("tv_train_course_name"));

        String text = PhoneSession.text(list);
        // Course names are matched with their surrounding quotes, as they appear in the dump. The
        // dump is also the assertion message, so a failure prints it.
        assertTrue(text, text.contains("\"燃脂舞·夏日派对\"") && text.contains("\"居家燃脂入门\""));
        assertTrue(text, !text.contains("快速开始·甩手舞")); // bob's report
    }
}
