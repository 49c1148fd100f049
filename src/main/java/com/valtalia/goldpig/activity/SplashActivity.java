/*
 * Shows a splash screen for three seconds and then opens either the login screen or the home
 * screen. While it waits, it registers with the WeChat API, stores the market code read from the
 * assets file, starts ErrorLogService, and listens for WeChat refresh broadcasts so it can
 * register again. The timer's onFinish calls navigateNext, which picks the next screen by whether
 * a token is stored and then finishes the splash. onDestroy undoes what initListener set up by
 * cancelling the timer and unregistering the receiver.
 */
package com.valtalia.goldpig.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.ActivityNavigator;
import com.valtalia.goldpig.util.Logger;
import com.valtalia.goldpig.util.PreferenceHelper;
import com.valtalia.goldpig.util.WeChatApi;
import com.valtalia.goldpig.service.ErrorLogService;
import com.valtalia.goldpig.support.base.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SplashActivity extends BaseActivity {

    /**
     * Cancelled in onDestroy, so navigateNext does not fire after the splash has been closed some
     * other way.
     */
    private CountDownTimer timer;
    /**
     * Kept so that onDestroy can unregister the exact instance that was registered.
     */
    private BroadcastReceiver refreshReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // Registered at startup and again on every refresh broadcast from the WeChat app while the
        // splash is shown; onDestroy unregisters the receiver.
        WeChatApi.getApi(getApplication()).registerApp(WeChatApi.APP_ID);
        // Runs before the timer starts, so the market code is stored before any later screen
        // opens.
        loadMarketCode();
        startService(new Intent(getApplication(), ErrorLogService.class));
        registerReceiver(refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WeChatApi.getApi(getApplication()).registerApp(WeChatApi.APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Counts down 3000 ms in 1000 ms ticks. onTick does nothing, so only onFinish has an
        // effect.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                navigateNext();
            }
        }.start();
    }

    // opens one screen or the other depending on whether login info is stored
    private void navigateNext() {
        // TextUtils.isEmpty is true for both null and "", so a token that was never saved also
        // leads to login.
        if (TextUtils.isEmpty(PreferenceHelper.getString(activity, PreferenceHelper.KEY_TOKEN))) {
            ActivityNavigator.startLogin(activity);
        } else {
            ActivityNavigator.startHome(activity);
        }
        // Finishing here keeps the splash off the back stack, so pressing back on the next screen
        // does not return to it.
        finish();
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }


    private void loadMarketCode() {
        // readAssetFile returns "" when the asset cannot be read, and that empty value is stored
        // as well.
        String marketCode = readAssetFile("market.txt");
        Logger.log("marketCode : " + marketCode);

        PreferenceHelper.putString(activity, PreferenceHelper.KEY_MARKET_CODE, marketCode);
    }


    /**
     * Joins lines with no separator, so a file containing "a", a line break and "b" gives "ab".
     * Any exception, such as a missing asset, is printed, and the text read so far is returned,
     * which may be "".
     */
    public String readAssetFile(String filename) {
        String result = "";
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(getResources().getAssets().open(filename));
            BufferedReader bufferReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufferReader.readLine()) != null) result += line;
            bufferReader.close();
            inputReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, and then this activity's own timer and receiver are
        // released.
        timer.cancel();
        unregisterReceiver(refreshReceiver);
    }
}
