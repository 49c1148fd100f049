/*
 * Writes debug and error lines to Logcat under one tag, so filtering on "goldpig" shows every line
 * sent through this class.
 */
package com.valtalia.goldpig.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {
    private static final String TAG = "goldpig";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
