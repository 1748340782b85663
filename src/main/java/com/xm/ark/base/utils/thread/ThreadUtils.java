/*
 * Runs work on the main thread through one Handler bound to the main Looper.
 */
package com.xm.ark.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程调度工具
 */
public class ThreadUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void runInUIThread(Runnable runnable) {
        runInUIThread(runnable, true);
    }

    /**
     * @param runNowIfMain 已在主线程时是否立即执行；false 时总是投递到主线程队列
     */
    public static void runInUIThread(Runnable runnable, boolean runNowIfMain) {
        // With runNowIfMain true and the caller on the main thread, the task finishes before this
        // call returns; otherwise it runs later, when the main queue reaches it.
        if (runNowIfMain && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
