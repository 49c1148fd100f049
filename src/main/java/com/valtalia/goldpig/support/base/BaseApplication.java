/*
 * Application object that keeps two shared values, the user info and switch settings, for the
 * whole process, and at startup installs CrashHandler. Its crash listener hops each crash onto the
 * main thread, logs it and posts an EventMessage with code 10004 carrying the throwable's text,
 * which ErrorLogService uploads.
 */
package com.valtalia.goldpig.support.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.valtalia.goldpig.support.crash.CrashHandler;
import com.valtalia.goldpig.support.bean.SwitchBean;
import com.valtalia.goldpig.support.bean.UserInfoBean;
import com.valtalia.goldpig.support.event.EventMessage;
import com.valtalia.goldpig.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class BaseApplication extends Application {
    /*
     * 全局数据存储
     * */
    private UserInfoBean userInfo;
    private SwitchBean switchBean;

    @Override
    public void onCreate() {
        super.onCreate();
        initComponents();
    }

    /**
     * 初始化各种组件
     */
    private void initComponents() {
        installCrashHandler();
    }

    private void installCrashHandler() {
        CrashHandler.install(new CrashHandler.CrashListener() {
            @Override
            public void onCrash(final Thread thread, final Throwable t) {
                // Posting to the main looper runs the logging and event post on the main thread
                // whichever thread crashed; for a main-thread crash it runs once CrashHandler's
                // loop calls Looper.loop again.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //异常捕获，日志同步
                            Logger.logError("--->" + "CockroachException:" + thread + "<---", t);
                            EventMessage eventMessage = new EventMessage(10004);
                            eventMessage.setData(t.toString());
                            EventBus.getDefault().post(eventMessage);
                        } catch (Throwable ignored) {

                        }
                    }
                });
            }
        });
    }

    /*
     * 设置userInfo
     * */
    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    /*
     * 获取userInfo
     * */
    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /*
     * 设置switchBean
     * */
    public void setSwitchBean(SwitchBean switchBean) {
        this.switchBean = switchBean;
    }

    /*
     * 获取switchBean
     * */
    public SwitchBean getSwitchBean() {
        return switchBean;
    }
}
