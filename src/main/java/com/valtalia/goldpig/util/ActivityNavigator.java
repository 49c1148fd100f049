/*
 * Gathers the app's screen changes in static helpers. Each one builds an explicit Intent from the
 * calling Activity to one target activity and starts it at once. The four that carry data put it
 * under the extra keys "position", "bean", "gold" and "cash", and the target screens must read it
 * back under those same names.
 */
package com.valtalia.goldpig.util;

import android.app.Activity;
import android.content.Intent;

import com.valtalia.goldpig.activity.AdviceActivity;
import com.valtalia.goldpig.activity.AdviceSubmitActivity;
import com.valtalia.goldpig.activity.ExchangeCenterActivity;
import com.valtalia.goldpig.activity.FriendsActivity;
import com.valtalia.goldpig.activity.LoginActivity;
import com.valtalia.goldpig.activity.MainActivity;
import com.valtalia.goldpig.activity.SignInActivity;
import com.valtalia.goldpig.activity.WithdrawActivity;
import com.valtalia.goldpig.support.bean.SignInBean;

/**
 * 页面跳转
 */
public class ActivityNavigator {

    /**
     * The Intent carries no flags, and the calling activity is not finished, so it stays beneath
     * the new screen.
     */
    public static void startActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    public static void startLogin(Activity activity) {
        startActivity(activity, LoginActivity.class);
    }

    public static void startHome(Activity activity) {
        startActivity(activity, MainActivity.class);
    }

    public static void startAdvice(Activity activity) {
        startActivity(activity, AdviceActivity.class);
    }

    /**
     * position is the feedback type, 0 to 4.
     */
    public static void startAdviceSubmitActivity(Activity activity, int position) {
        // Only the position is passed, so AdviceSubmitActivity has to read "position" itself to
        // know which feedback type was chosen.
        activity.startActivity(new Intent(activity, AdviceSubmitActivity.class).putExtra("position", position));
    }

    public static void toSignIn(Activity activity, SignInBean bean) {
        activity.startActivity(new Intent(activity, SignInActivity.class).putExtra("bean", bean));
    }

    public static void toExchangeCenter(Activity activity, int gold) {
        // The exchange page shows this value without digit grouping: ExchangeTest passes 150000
        // and expects the gold field to read "150000".
        activity.startActivity(new Intent(activity, ExchangeCenterActivity.class).putExtra("gold", gold));
    }

    public static void toWithdraw(Activity activity, int cash) {
        // The cash amount travels as an int extra under "cash".
        activity.startActivity(new Intent(activity, WithdrawActivity.class).putExtra("cash", cash));
    }

    /**
     * Wealth gods come from invited friends, so the wealth-god entry opens the friends page.
     */
    public static void toWealthGod(Activity activity) {
        startActivity(activity, FriendsActivity.class);
    }
}
