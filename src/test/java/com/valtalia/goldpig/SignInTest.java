/*
 * Tests the sign-in screen opened with the server's current streak as the "bean" extra, as home
 * opens it. assertStreak checks the views that reflect day N of the streak: the day text, a
 * progress bar at N * 10, and exactly one visible icon among the seven, the Nth. A successful
 * sign-in must move the streak from 2 to 3, show the reward popup, tell home through EventBus and
 * update the server state. A repeated sign-in must show the server's refusal and leave day 2.
 */
package com.valtalia.goldpig;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.valtalia.goldpig.activity.SignInActivity;
import com.valtalia.goldpig.support.bean.SignInBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.List;

public class SignInTest extends AppTestBase {
    /**
     * Entry i is the icon for day i + 1.
     */
    private static final int[] ICONS = {R.id.iv_sign_in_1, R.id.iv_sign_in_2, R.id.iv_sign_in_3,
            R.id.iv_sign_in_4, R.id.iv_sign_in_5, R.id.iv_sign_in_6, R.id.iv_sign_in_7};

    /** The sign-in screen as home opens it, with the server's streak. */
    private SignInActivity openSignIn() throws Exception {
        storeToken();
        SignInBean bean = SignInBean.getBean(state().getAsJsonObject("signIn"));
        return launch(new Intent(app, SignInActivity.class).putExtra("bean", bean));
    }

    private void assertStreak(SignInActivity signIn, int day) {
        assertEquals(String.valueOf(day), text(signIn, R.id.tv_sign_in_day));
        // For example, day 3 must give progress 30.
        assertEquals(day * 10, (int) onMain(() -> ((ProgressBar) signIn.findViewById(R.id.pb_sign_in)).getProgress()));
        for (int i = 0; i < ICONS.length; i++) {
            int id = ICONS[i];
            assertEquals("icon " + (i + 1), i + 1 == day ? View.VISIBLE : View.GONE,
                    (int) onMain(() -> signIn.findViewById(id).getVisibility()));
        }
    }

    @Test
    public void signingInShowsTheNewStreakAndTheGoldAndTellsHome() throws Exception {
        // Registering makes this test a subscriber, so the screen's posts land in events. The
        // finally block unregisters it even when an assertion fails.
        EventBus.getDefault().register(this);
        try {
            SignInActivity signIn = openSignIn();
            assertStreak(signIn, 2);
            click(signIn, R.id.tv_sign_in_submit);
            String shown = texts(waitForPopup("签到成功").getContentView());
            // The server gives 100 gold per streak day, so day 3 gives 300.
            assertEquals(true, shown.contains("恭喜获得300金币"));
            assertStreak(signIn, 3);
            assertEquals(List.of(10000), events);
            assertEquals(3, state().getAsJsonObject("signIn").get("serialSignDay").getAsInt());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void signingInTwiceShowsTheServersMessageAndKeepsTheStreak() throws Exception {
        // With currentIsSign set to 1, the server answers 今日已签到 and the streak stays unchanged.
        serve(data -> data.getAsJsonObject("signIn").addProperty("currentIsSign", 1));
        SignInActivity signIn = openSignIn();
        click(signIn, R.id.tv_sign_in_submit);
        waitForPopup("今日已签到");
        assertStreak(signIn, 2);
    }
}
