package com.valtalia.goldpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtalia.goldpig.activity.LoginActivity;
import com.valtalia.goldpig.activity.MainActivity;
import com.valtalia.goldpig.activity.SplashActivity;
import com.valtalia.goldpig.service.ErrorLogService;
import com.valtalia.goldpig.util.PreferenceHelper;

import org.junit.Test;

public class StartTest extends AppTestBase {

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void withoutTokenTheSplashOpensLogin() {
        SplashActivity splash = launch(launcher());
        assertEquals("goldpig_official", PreferenceHelper.getString(app, PreferenceHelper.KEY_MARKET_CODE));
        assertEquals(ErrorLogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idle(2);
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        idle(2);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withTokenTheSplashOpensHome() throws Exception {
        storeToken();
        launch(launcher());
        idle(4);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
