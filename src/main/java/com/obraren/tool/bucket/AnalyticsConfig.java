/*
 * Holds the settings for analytics reporting: callbacks, channel and product data, endpoint URLs
 * and feature flags, all readable through getters on AnalyticsConfig. Values reach an instance
 * only through the nested Builder: its setters fill builder fields, and build() creates a fresh
 * config, copies every builder field onto it and returns it. build() also passes the builder's
 * logging flag to DebugToggle and TrackingToggle, so building has an effect beyond the returned
 * object. When no description was given, build() substitutes the event name.
 */
package com.obraren.tool.bucket;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.noah.keeplivedemo.NotificationConfig;
import com.obraren.tool.utils.DebugToggle;
import com.obraren.tool.utils.TrackingToggle;

import java.util.List;

import unnamed.MainListener;
import unnamed.NetworkHandler;

/**
 * 统一分析上报参数配置类
 */
public class AnalyticsConfig {

    /**
     * Set only by Builder.build() from Builder.setMainListener; the outer class has no setters, so
     * this value stays fixed for the life of the config.
     */
    private MainListener mainListener;//回调
    private String channel;//渠道
    private String channelName;//渠道名字
    private String appSecret;
    private List<Class<?>> hookClasses;//类列表
    private boolean debugMode;
    private String userAgent;
    private String productId;//产品Id
    private String deviceId;
    private boolean notificationEnabled;//是否开启通知
    @NonNull
    private Class<?> serviceClass;//服务
    @NonNull
    private Class<?> activityClass;//Activity
    private String subject;//主题
    private NotificationConfig notificationConfig;//通知配置
    private boolean autoRefresh;//自动刷新
    private Object extra;
    /**
     * The field itself starts at 0, but the builder starts at 1 and build() always copies it, so a
     * config made by build() holds 1 unless setSchemaVersion was called.
     */
    private int schemaVersion;//数据版本
    private int retryCount;//重试
    private boolean loggingEnabled;//日志开启
    private NetworkHandler networkHandler;//网络处理
    private String eventName = "";//事件名字
    /**
     * Kept as text, not a number; a caller that needs the timeout as a number must parse this
     * string, for example "200000" becomes 200000.
     */
    private String timeoutMs = "200000";//超时时间
    private String header = "";//头部
    private String modelName = "";//手机型号
    private String userId = "";//用户id
    private String referrer = "";
    private int channelId = 0;//渠道id
    private String region = "";//地区
    private String title = "";//标题
    private String nickname = "";//昵称
    private String prefix = "";//前缀
    private String suffix = "";//后缀
    private String category = "";//种类
    private String label = "";//标签
    private String scene = "";//场景
    /**
     * Production and test reporting endpoints are stored side by side with their own getters;
     * nothing in this class decides which one is used.
     */
    private String sensorsUrl = "https://sensors.analytics.example:4006/sa?project=maibuhuan";//神策地址
    private String sensorsTestUrl = "http://sensorstest.analytics.example/sa?project=maibuhuan_test";//神策测试地址
    private String description = "";//描述
    private String version = "1";//版本
    /**
     * Default prefix that build() copies from the builder's own default unless setProductPrefix
     * replaced it.
     */
    private String productPrefix = "17305_prdid_";//产品前缀
    /**
     * Starts as an empty string rather than null, so getters and copies see "" when setClientId
     * was never called.
     */
    @NonNull
    private String clientId = "";//客户端id
    private boolean proxyEnabled = false;//是否开启代理
    private boolean offlineMode = false;//离线模式
    private int batchSize = 1;//批量大小
    /**
     * The API and CDN addresses are separate fields with matching defaults, each exposed through
     * its own getter.
     */
    private String apiBaseUrl = "https://tool.backend.example/";
    private String apiTestBaseUrl = "https://testtool.backend.example/";
    private String cdnBaseUrl = "https://tool.backend.example/";
    private String cdnTestBaseUrl = "https://testtool.backend.example/";
    private String fallbackUrl = "http://fallback.example/";


    /**
     * Each getter below reads one field and returns it with no side effect; because the outer
     * class has no setters, every result stays the same once build() has returned the config.
     */
    public boolean isProxyEnabled() {
        boolean k = proxyEnabled;
        return k;
    }

    public boolean isNotificationEnabled() {
        boolean k = notificationEnabled;
        return k;
    }


    public String getCdnBaseUrl() {
        String s = cdnBaseUrl;
        return s;
    }

    public boolean isAutoRefresh() {
        boolean k = autoRefresh;
        return k;
    }

    public String getDescription() {
        String s = description;
        return s;
    }


    public String getProductId() {
        String s = productId;
        return s;
    }

    public String getRegion() {
        String s = region;
        return s;
    }

    public int getRetryCount() {
        int k = retryCount;
        return k;
    }


    /**
     * Returns the batch size copied by build(), which the builder starts at 1.
     */
    @Deprecated
    public int getBatchSize() {
        int k = batchSize;
        return k;
    }

    public String getCdnTestBaseUrl() {
        String s = cdnTestBaseUrl;
        return s;
    }


    public String getScene() {
        String s = scene;
        return s;
    }

    public String getTitle() {
        String s = title;
        return s;
    }


    public String getHeader() {
        String s = header;
        return s;
    }


    public String getApiTestBaseUrl() {
        String s = apiTestBaseUrl;
        return s;
    }

    /**
     * Returns the raw string; the default is "200000", the same in the config and in the builder.
     */
    public String getTimeoutMs() {
        String s = timeoutMs;
        return s;
    }

    public String getAppSecret() {
        String s = appSecret;
        return s;
    }


    public MainListener getMainListener() {
        MainListener k = mainListener;
        return k;
    }


    public NetworkHandler getNetworkHandler() {
        NetworkHandler k = networkHandler;
        return k;
    }


    public String getCategory() {
        String s = category;
        return s;
    }

    public String getNickname() {
        String s = nickname;
        return s;
    }


    public String getApiBaseUrl() {
        String s = apiBaseUrl;
        return s;
    }


    public int getSchemaVersion() {
        int k = schemaVersion;
        return k;
    }

    public String getChannel() {
        String s = channel;
        return s;
    }

    public String getLabel() {
        String k = label;
        return k;
    }

    public String getModelName() {
        String s = modelName;
        return s;
    }

    public String getPrefix() {
        String s = prefix;
        return s;
    }

    public String getSensorsTestUrl() {
        String s = sensorsTestUrl;
        return s;
    }

    /**
     * Returns the same list object the builder was given, not a copy, so changes made through
     * either reference show in both.
     */
    public List<Class<?>> getHookClasses() {
        List<Class<?>> list = hookClasses;
        return list;
    }

    public String getSensorsUrl() {
        String s = sensorsUrl;
        return s;
    }


    public String getChannelName() {
        String s = channelName;
        return s;
    }


    public String getEventName() {
        String s = eventName;
        return s;
    }


    public boolean isDebugMode() {
        boolean k = debugMode;
        return k;
    }


    /**
     * Fluent builder: every setter stores one value and returns this, so calls can be chained and
     * then ended with build(). Its defaults match the outer class except autoRefresh, which starts
     * true, and schemaVersion, which starts at 1. A builder can be reused: each build() makes a
     * new config from the values it holds at that moment.
     */
    public static final class Builder {

        private int batchSize = 1;//批量大小
        private int retryCount;//重试
        private List<Class<?>> hookClasses;//类列表
        private NotificationConfig notificationConfig;//通知配置
        private String subject;//主题
        private MainListener mainListener;//回调
        private String deviceId;
        private String channel;//渠道
        private Object extra;
        private boolean debugMode;
        private String appSecret;
        private String userAgent;
        private boolean notificationEnabled;//是否开启通知
        private NetworkHandler networkHandler;//网络处理
        @NonNull
        private Class<?> activityClass;//Activity
        private boolean loggingEnabled;//日志开启
        private String channelName;//渠道名字
        @NonNull
        private Class<?> serviceClass;//服务
        private String productId;//产品Id
        private int schemaVersion = 1;//数据版本
        private String eventName = "";//事件名字
        private String timeoutMs = "200000";//超时时间
        private String header = "";//头部
        private String modelName = "";//手机型号
        private String userId = "";//用户id
        private String referrer = "";
        private int channelId = 0;//渠道id
        private String region = "";//地区
        private String title = "";//标题
        private String nickname = "";//昵称
        private String prefix = "";//前缀
        private String suffix = "";//后缀
        private String category = "";//种类
        private String label = "";//标签
        private String scene = "";//场景
        private String sensorsUrl = "https://sensors.analytics.example:4006/sa?project=maibuhuan";//神策地址
        private String sensorsTestUrl = "http://sensorstest.analytics.example/sa?project=maibuhuan_test";//神策测试地址
        private String description = "";//描述
        private String version = "1";//版本
        private String productPrefix = "17305_prdid_";//产品前缀
        private String productName = "bbznet";
        /**
         * Starts true here while the outer field defaults to false, so configs made by build()
         * refresh automatically unless setAutoRefresh(false) is called.
         */
        private boolean autoRefresh = true;//自动刷新
        @NonNull
        private String clientId = "";//客户端id
        private boolean proxyEnabled = false;//是否开启代理
        private boolean offlineMode = false;//离线模式

        /**
         * Stores the string as given with no parsing or range check; a value that is not a number
         * stays as it is in the built config.
         */
        public Builder setTimeoutMs(String timeout){
            timeoutMs = timeout;
            return this;
        }

        public Builder setCategory(String category){
            this.category = category;
            return this;
        }

        public Builder setProductPrefix(String productPrefix){
            this.productPrefix = productPrefix;
            return this;
        }

        public Builder setNickname(String nickname){
            this.nickname = nickname;
            return this;
        }


        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setSensorsTestUrl(String sensorsTestUrl){
            this.sensorsTestUrl = sensorsTestUrl;
            return this;
        }

        public Builder setChannelName(String channelName){
            this.channelName = channelName;
            return this;
        }

        /**
         * The class object is stored as a reference; build() hands it to the config unchanged.
         */
        public Builder setActivityClass(@NonNull Class<?> activityClass) {
            this.activityClass = activityClass;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setServiceClass(@NonNull Class<?> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        /**
         * A null or empty description is not kept as such: build() replaces it with the event
         * name.
         */
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        public Builder setReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public Builder setModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Only recorded here; the toggles see this value when build() runs, not when this setter
         * is called.
         */
        public Builder setLoggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        /**
         * Besides being copied, this value becomes the config's description whenever the
         * description is null or empty at build time.
         */
        public Builder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder setNotificationEnabled(boolean notificationEnabled) {
            this.notificationEnabled = notificationEnabled;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setHeader(String header) {
            this.header = header;
            return this;
        }

        public Builder setSensorsUrl(String sensorsUrl) {
            this.sensorsUrl = sensorsUrl;
            return this;
        }

        public Builder setClientId(@NonNull String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setMainListener(MainListener mainListener) {
            this.mainListener = mainListener;
            return this;
        }

        public Builder setPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setProxyEnabled(boolean proxyEnabled) {
            this.proxyEnabled = proxyEnabled;
            return this;
        }

        public Builder setSchemaVersion(int schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }


        /**
         * Copies the builder's fields one by one, then applies the side effects and the
         * description fallback, in that order. The fallback must come after the copy, or the copy
         * would overwrite the substituted description.
         */
        public AnalyticsConfig build() {
            // The new instance starts with the outer field defaults; every assignment below
            // overwrites one of them with the builder's value.
            AnalyticsConfig config = new AnalyticsConfig();
            config.referrer = referrer;
            config.region = region;
            config.scene = scene;
            config.eventName = eventName;
            config.productPrefix = this.productPrefix;
            config.sensorsUrl = this.sensorsUrl;
            config.category = category;
            config.label = label;
            config.timeoutMs = this.timeoutMs;
            config.title = title;
            config.userId = userId;
            config.prefix = prefix;
            config.version = version;
            config.sensorsTestUrl = sensorsTestUrl;
            config.description = description;
            config.suffix = suffix;
            config.modelName = modelName;
            config.nickname = nickname;
            config.header = header;
            config.channelId = channelId;
            config.loggingEnabled = loggingEnabled;
            config.schemaVersion = schemaVersion;
            config.notificationConfig = notificationConfig;
            config.autoRefresh = autoRefresh;
            config.channelName = channelName;
            config.appSecret = this.appSecret;
            config.debugMode = debugMode;
            config.networkHandler = networkHandler;
            config.activityClass = activityClass;
            config.serviceClass = serviceClass;
            config.clientId = clientId;
            config.retryCount = retryCount;
            config.extra = extra;
            // Assigns the list reference, so the builder and the config share one list object.
            config.hookClasses = hookClasses;
            config.channel = channel;
            config.productId = this.productId;
            config.proxyEnabled = proxyEnabled;
            config.offlineMode = offlineMode;
            config.mainListener = mainListener;
            config.userAgent = userAgent;
            config.deviceId = deviceId;
            config.subject = subject;
            config.notificationEnabled = notificationEnabled;
            config.batchSize = batchSize;
            // Static calls that pass this builder's logging flag on; building several configs
            // means each build() call passes its own value again, so the last call decides what
            // the toggles receive.
            DebugToggle.setEnabled(loggingEnabled);
            TrackingToggle.setEnabled(loggingEnabled);
            // 未设置描述时使用事件名字
            if (TextUtils.isEmpty(description)) {
                // TextUtils.isEmpty is true for null and "", so with description "" and eventName
                // "launch" the config's description becomes "launch"; if eventName is also "", the
                // description stays "".
                config.description = eventName;
            }

            // The builder keeps its values after this call, so a later build() produces another
            // config with the same settings unless setters are called in between.
            return config;
        }

    }
}
