/*
 * Uploads crash reports: once created, the service subscribes to the default EventBus, and each
 * EventMessage with code 10004, which BaseApplication's crash listener posts, sends its data
 * string through HttpClient. Only a registered instance receives these events, so the service has
 * to be started before a crash occurs.
 */
package com.valtalia.goldpig.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.valtalia.goldpig.support.event.EventMessage;
import com.valtalia.goldpig.util.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ErrorLogService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onBaseEvent(EventMessage message) {
        switch (message.code) {
            // 崩溃日志事件
            case 10004:
                // The cast assumes data is a String; BaseApplication sets it from
                // Throwable.toString().
                uploadLog((String) message.data);
                break;
        }
    }

    private void uploadLog(String message) {
        HttpClient.getInstance(getApplication()).postWithChannel("https://api.example/app/log/main", message, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure and success both end the process, so the app exits after a crash whether
                // or not the upload arrived.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onSuccess(Call call, Response response, String result) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
