/*
 * Checks, under Robolectric, that the main screen's coach tab fills its two lists from the backend
 * that PhoneSession prepares for a signed-in user.
 */
package com.rennorel.android.biz.coach;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoachFragmentTest {

    /** The coach tab lists the backend's service cards and experience courses (launchPage). */
    @Test
    public void listsServiceCardsFromTheBackend() throws Exception {
        PhoneSession.backend();
        PhoneSession.loginAlice();
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.start(MainActivity.class);
        RecyclerView cards = main.findViewById(R.id.rv_coach);
        RecyclerView experience = main.findViewById(R.id.rv_experience);
        // Waits for an adapter and at least one child row in the card list; reading the text
        // earlier would find no rows.
        PhoneSession.until(driver, "service cards", () -> cards.getAdapter() != null && cards.getChildCount() > 0);

        String cardText = PhoneSession.text(cards);
        // The dump doubles as the failure message; quoting each value makes it match a whole
        // quoted item, not part of a longer text.
        assertTrue(cardText, cardText.contains("\"林晓\"") && cardText.contains("\"专属教练一对一指导\"")
                && cardText.contains("\"¥9.9起\"") && cardText.contains("\"1288人已报名\""));
        String experienceText = PhoneSession.text(experience);
        assertTrue(experienceText, experienceText.contains("新手引导课") && experienceText.contains("居家燃脂入门"));
    }
}
