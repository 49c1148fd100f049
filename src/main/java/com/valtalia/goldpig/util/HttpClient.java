package com.valtalia.goldpig.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求工具类: one OkHttpClient for the whole app. Callbacks run on OkHttp's thread, so callers
 * hand their results to a Handler.
 */
public class HttpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /** What a screen shows when a request the user made fails on the network. */
    public static final String NETWORK_ERROR_TEXT = "网络异常，请稍后重试";

    private final Context context;

    public interface HttpCallback {
        void onSuccess(Call call, Response response, String body);

        void onFailure(Call call, IOException e);
    }

    private HttpClient(Context context) {
        this.context = context;
    }

    /**
     * All instances share one OkHttpClient; the context only reads the stored token and channel.
     */
    public static HttpClient getInstance(Context context) {
        return new HttpClient(context.getApplicationContext());
    }

    public void get(String url, HttpCallback callback) {
        enqueue(new Request.Builder().url(route(url)).get().build(), callback);
    }

    /**
     * Sends the JSON body with the stored login token in the "token" header.
     */
    public void post(String url, JSONObject body, HttpCallback callback) {
        enqueue(new Request.Builder().url(route(url))
                .header("token", PreferenceHelper.getString(context, PreferenceHelper.KEY_TOKEN))
                .post(RequestBody.create(JSON, body.toString())).build(), callback);
    }

    public void postNoAuth(String url, JSONObject body, HttpCallback callback) {
        enqueue(new Request.Builder().url(route(url))
                .post(RequestBody.create(JSON, body.toString())).build(), callback);
    }

    /**
     * Sends a crash text together with the stored channel code.
     */
    public void postWithChannel(String url, String log, HttpCallback callback) {
        RequestBody body = new FormBody.Builder()
                .add("channel", PreferenceHelper.getString(context, PreferenceHelper.KEY_MARKET_CODE))
                .add("log", log)
                .build();
        enqueue(new Request.Builder().url(route(url)).post(body).build(), callback);
    }

    public void uploadFile(String url, File file, HttpCallback callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        enqueue(new Request.Builder().url(route(url))
                .header("token", PreferenceHelper.getString(context, PreferenceHelper.KEY_TOKEN))
                .post(body).build(), callback);
    }

    /**
     * With the system property goldpig.server set (e.g. http://127.0.0.1:8123), its scheme, host
     * and port replace the URL's; path and query stay. Unset, the URL goes out as written.
     */
    private HttpUrl route(String url) {
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty("goldpig.server");
        if (server == null || server.isEmpty()) {
            return target;
        }
        HttpUrl base = HttpUrl.get(server);
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private void enqueue(Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logError("request failed: " + call.request().url(), e);
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                callback.onSuccess(call, response, body);
            }
        });
    }
}
