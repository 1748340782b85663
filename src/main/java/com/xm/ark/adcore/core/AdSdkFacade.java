package com.xm.ark.adcore.core;

import android.app.Application;

import com.xm.ark.adcore.ad.loader.manager.AdActionControl;

/**
 * 广告SDK入口：保存应用与配置，标记初始化完成
 */
public class AdSdkFacade {

    private static Application application;
    private static boolean debug;
    private static String serverUrl;
    private static String imei;
    private static volatile boolean initialized;

    public static synchronized void init(Application app, boolean isDebug, String adServerUrl) {
        application = app;
        debug = isDebug;
        serverUrl = adServerUrl;
        app.registerActivityLifecycleCallbacks(AdActionControl.getInstance());
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setImei(String value) {
        imei = value;
    }

    public static String getImei() {
        return imei;
    }
}
