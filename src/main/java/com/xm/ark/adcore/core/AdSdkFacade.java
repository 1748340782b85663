/*
 * Holds the SDK's process-wide settings in static fields. init stores the application, debug flag
 * and server URL, registers each given AdSource under its source type, hooks AdActionControl into
 * activity lifecycle callbacks, sets the initialized flag and then asks AdConfigManager for
 * configuration. The getters read these values back, and the IMEI is set on its own and read by
 * StatisticsManager when it builds events.
 */
package com.xm.ark.adcore.core;

import android.app.Application;

import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.manager.AdActionControl;
import com.xm.ark.adcore.ad.source.AdSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告SDK入口：保存应用与配置，标记初始化完成并拉取全局配置
 */
public class AdSdkFacade {

    private static Application application;
    private static boolean debug;
    private static String serverUrl;
    private static String imei;
    /**
     * volatile so that isInitialized called on another thread sees the write made in init.
     */
    private static volatile boolean initialized;
    /**
     * Keyed by source type: a later source with the same type replaces the earlier one.
     */
    private static final Map<String, AdSource> adSources = new ConcurrentHashMap<>();

    public static synchronized void init(Application app, boolean isDebug, String adServerUrl, AdSource... sources) {
        application = app;
        debug = isDebug;
        serverUrl = adServerUrl;
        for (AdSource source : sources) {
            adSources.put(source.getSourceType(), source);
        }
        app.registerActivityLifecycleCallbacks(AdActionControl.getInstance());
        // Set before requestConfig, so isInitialized already returns true while the configuration
        // request runs.
        initialized = true;
        AdConfigManager.getInstance().requestConfig();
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

    public static AdSource getAdSource(String sourceType) {
        return adSources.get(sourceType);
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
