/*
 * Keeps the app alive after uncaught exceptions by routing them to one CrashListener. install,
 * effective only on its first call, queues a task on the main looper that runs Looper.loop inside
 * an endless loop, so an exception thrown on the main thread is caught, reported and the loop
 * restarted; other threads are reported through the default uncaught handler.
 */
package com.valtalia.goldpig.support.crash;

import android.os.Handler;
import android.os.Looper;

/**
 * 全局捕获崩溃异常, 交给监听器处理
 */

public class CrashHandler {
    public interface CrashListener {
        void onCrash(Thread thread, Throwable t);
    }

    private static boolean installed;
    private static CrashListener listener;
    private static Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized void install(final CrashListener listener) {
        // A second install keeps the first listener and starts no second loop.
        if (installed) {
            return;
        }
        installed = true;
        CrashHandler.listener = listener;

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable t) {
                        // ExitLoopException ends this loop and the task returns instead of
                        // restarting.
                        if (t instanceof ExitLoopException) {
                            return;
                        }
                        if (CrashHandler.listener != null) {
                            CrashHandler.listener.onCrash(Looper.getMainLooper().getThread(), t);
                        }
                    }
                }
            }
        });
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                if (CrashHandler.listener != null) {
                    CrashHandler.listener.onCrash(thread, ex);
                }
            }
        });
    }
}
