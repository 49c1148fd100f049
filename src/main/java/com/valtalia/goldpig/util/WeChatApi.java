/*
 * Holds the app's WeChat SDK handle and helpers for building requests. getApi builds one shared
 * IWXAPI lazily and returns it from then on, and createApi builds a new one on each call.
 * bitmapToBytes and buildTransaction prepare a request's image bytes and transaction string.
 */
package com.valtalia.goldpig.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信 SDK 入口
 */
public class WeChatApi {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static IWXAPI api;

    /**
     * The app's one IWXAPI, created on first use.
     */
    public static synchronized IWXAPI getApi(Context context) {
        if (api == null) {
            // The application context is stored so that the static handle does not keep an
            // activity alive.
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
        }
        return api;
    }

    /**
     * A new IWXAPI, for WXEntryActivity to read WeChat's answer with.
     */
    public static IWXAPI createApi(Context context) {
        return WXAPIFactory.createWXAPI(context, APP_ID);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    public static String buildTransaction(String type) {
        // The type is followed by the current millisecond count, so two calls with the same type
        // in the same millisecond give the same string.
        return type + System.currentTimeMillis();
    }
}
