/*
 * Tests the launcher path through SplashActivity. The splash stores the channel code, starts
 * ErrorLogService, and after a delay opens login or home depending on whether a token is stored. A
 * separate test checks that a crash on a non-main thread is uploaded with that channel code.
 */
package com.valtalia.goldpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.valtalia.goldpig.activity.LoginActivity;
import com.valtalia.goldpig.activity.MainActivity;
import com.valtalia.goldpig.activity.SplashActivity;
import com.valtalia.goldpig.service.ErrorLogService;
import com.valtalia.goldpig.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void withoutTokenTheSplashOpensLogin() {
        SplashActivity splash = launch(launcher());
        assertEquals("goldpig_official", PreferenceHelper.getString(app, PreferenceHelper.KEY_MARKET_CODE));
        // Robolectric only records the service start. It does not run the service.
        assertEquals(ErrorLogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idle(2);
        // Nothing has started after the first idle(2) but login has after the second, so the
        // splash's delay lies between the two.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        idle(2);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aCrashOnAnyThreadIsUploadedWithTheChannelCode() throws Exception {
        launch(launcher());
        // Android creates the service SplashActivity started; Robolectric leaves that to its host.
        Intent started = shadowOf(app).getNextStartedService();
        onMain(() -> {
            // The crash below is expected in the log only once the service exists, so the service
            // is created first, on the main thread.
            Robolectric.buildService(ErrorLogService.class, started).create();
        });
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("pig exploded");
        });
        // join makes sure the worker has died of its exception before the test waits for the log.
        worker.start();
        worker.join();
        waitFor("the crash log", () -> state().getAsJsonArray("logs").size() > 0);
        JsonObject log = state().getAsJsonArray("logs").get(0).getAsJsonObject();
        assertEquals("goldpig_official", log.get("channel").getAsString());
        // The uploaded text is the exception's class name followed by its message.
        assertEquals("java.lang.IllegalStateException: pig exploded", log.get("log").getAsString());
    }

    @Test
    public void withTokenTheSplashOpensHome() throws Exception {
        storeToken();
        launch(launcher());
        idle(4);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
