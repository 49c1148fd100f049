/*
 * Reads the device's ANDROID_ID from the secure settings through the caller's content resolver;
 * nothing is cached, so every call queries again.
 */
package com.valtalia.goldpig.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * The device's ANDROID_ID.
     */
    public static String getMachineId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
