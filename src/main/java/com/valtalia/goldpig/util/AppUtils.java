/*
 * Static helpers for dimming a window, converting dp to pixels and grouping digits; none of them
 * keeps any state between calls.
 */
package com.valtalia.goldpig.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import java.text.DecimalFormat;

/**
 * 通用工具类
 */
public class AppUtils {

    /**
     * Dims (alpha below 1) or restores (1) the activity's window behind a popup.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        // The current attributes are read, only alpha is changed, and they are written back,
        // because the window applies changes only through setAttributes.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5, where a plain cast would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Groups the digits: 1234567 gives "1,234,567".
     */
    public static String formatNumber(int number) {
        return new DecimalFormat("#,###").format(number);
    }
}
