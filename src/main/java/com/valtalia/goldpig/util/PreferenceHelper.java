package com.valtalia.goldpig.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储: strings in the app's SharedPreferences.
 */
public class PreferenceHelper {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_MARKET_CODE = "market_code";
    private static final String FILE_NAME = "goldpig";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
