/*
 * Mutable record of statistics for one ad event, filled field by field through setters.
 * makeCommonStatisticsAdBean seeds the position name, type, type name, module id and module name
 * from a PositionConfigBean. Every other field keeps its Java default (null, 0, 0.0 or false)
 * until it is set. Only some fields have getters.
 */
package com.xm.ark.adcore.ad.statistics.bean;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

import org.json.JSONObject;

/**
 * 广告统计数据
 */
public class StatisticsAdBean {

    /**
     * sessionId has both a getter and a setter, while mSessionId only has a setter; the two are
     * stored independently and never copied into each other.
     */
    private String sessionId;
    private String mSessionId;
    private String adPosId;
    private String adPosName;
    private int adPositionType;
    private String adPositionTypeName;
    private String adModule;
    private String adModuleName;
    private String stgType;
    private boolean useLocalStg;
    private String fetchLocalStgReason;
    private boolean hasAutoConfig;
    private String loadMode;
    private int preloadType;
    private int targetAdWorkerHashCode;
    private JSONObject eventDataJsonObject;
    /**
     * Both request times feed getAdRequestTake and default to 0 until set.
     */
    private long startRequestTime;
    private long finishRequestTime;
    private long stratifyBestWaiting;
    private int configResultCode;
    private String configResultMessage;
    /**
     * Boxed Double, so an unset cache price stays null instead of reading as 0.0;
     * cachePlacementEcpm works the same way.
     */
    private Double cachePrice;
    private String sourceId;
    private String placementId;
    private String csjRequestId;
    private String placementRequestId;
    private int priority;
    /**
     * adEcpm and adEcpmReveal are separate fields set independently; getTrueEcpm reads only
     * adEcpmReveal.
     */
    private double adEcpm;
    private double adEcpmReveal;
    private boolean openShare;
    private int fillCount;
    private int autoConfigWtfCount;
    private int unitRequestNum;
    private String unitRequestType;
    private String bidSourceId;
    private double bidPrice;
    private String autoStrategyVersion;
    private int autoStrategyType;
    private int bidLevel;
    private String cachePlacementId;
    private String cacheSourceId;
    private Double cachePlacementEcpm;
    private int cachePlacementPriority;
    private String currentPlacementId;
    private String currentSourceId;
    private double currentPlacementEcpm;
    private int currentPlacementPriority;
    private long cacheTake;
    private double adPoolCachePlacementEcpm;
    private double winAdPoolCachePlacementEcpm;
    private String cachePoolStrWhenAdShow;
    private String cachePoolKey;
    private int cachePoolType;
    /**
     * The low and high bid prices are written together by setBidRange.
     */
    private double bidPriceLow;
    private double bidPriceHigh;

    /**
     * 带有广告位公共信息的统计数据
     */
    public static StatisticsAdBean makeCommonStatisticsAdBean(PositionConfigBean config) {
        // Throws NullPointerException on a null config, since its getters are called directly. The
        // ad position id is not copied and must be set with setAdPosId.
        StatisticsAdBean bean = new StatisticsAdBean();
        bean.setAdPosName(config.getAdPosName());
        bean.setAdPositionType(config.getAdPositionType());
        bean.setAdPositionTypeName(config.getAdPositionTypeName());
        bean.setAdModule(config.getModuleId());
        bean.setAdModuleName(config.getModuleName());
        return bean;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setMSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setAdPosName(String adPosName) {
        this.adPosName = adPosName;
    }

    public void setAdPositionType(int adPositionType) {
        this.adPositionType = adPositionType;
    }

    public void setAdPositionTypeName(String adPositionTypeName) {
        this.adPositionTypeName = adPositionTypeName;
    }

    public void setAdModule(String adModule) {
        this.adModule = adModule;
    }

    public void setAdModuleName(String adModuleName) {
        this.adModuleName = adModuleName;
    }

    public void setStgType(String stgType) {
        this.stgType = stgType;
    }

    public boolean isUseLocalStg() {
        return useLocalStg;
    }

    public void setUseLocalStg(boolean useLocalStg) {
        this.useLocalStg = useLocalStg;
    }

    public String getFetchLocalStgReason() {
        return fetchLocalStgReason;
    }

    public void setFetchLocalStgReason(String fetchLocalStgReason) {
        this.fetchLocalStgReason = fetchLocalStgReason;
    }

    /**
     * Returns false until setHasAutoConfig(true) is called.
     */
    public boolean getHasAutoConfig() {
        return hasAutoConfig;
    }

    public void setHasAutoConfig(boolean hasAutoConfig) {
        this.hasAutoConfig = hasAutoConfig;
    }

    public void setLoadMode(String loadMode) {
        this.loadMode = loadMode;
    }

    public void setPreloadType(int preloadType) {
        this.preloadType = preloadType;
    }

    public void setTargetAdWorkerHashCode(int targetAdWorkerHashCode) {
        this.targetAdWorkerHashCode = targetAdWorkerHashCode;
    }

    public void setEventDataJsonObject(JSONObject eventDataJsonObject) {
        this.eventDataJsonObject = eventDataJsonObject;
    }

    public long getStartRequestTime() {
        return startRequestTime;
    }

    public void setStartRequestTime(long startRequestTime) {
        this.startRequestTime = startRequestTime;
    }

    /**
     * 请求耗时：结束与开始请求时间之差
     */
    public long getAdRequestTake() {
        // Plain subtraction with no check: start 1000 and finish 1350 give 350. If
        // setFinishRequestTime was never called, finish is 0 and the result is the negative of the
        // start time.
        return finishRequestTime - startRequestTime;
    }

    public void setFinishRequestTime(long finishRequestTime) {
        this.finishRequestTime = finishRequestTime;
    }

    public void setStratifyBestWaiting(long stratifyBestWaiting) {
        this.stratifyBestWaiting = stratifyBestWaiting;
    }

    public void setConfigResultCode(int configResultCode) {
        this.configResultCode = configResultCode;
    }

    public void setConfigResultMessage(String configResultMessage) {
        this.configResultMessage = configResultMessage;
    }

    public void setCachePrice(Double cachePrice) {
        // Passing null keeps the cache price explicitly unset rather than zero.
        this.cachePrice = cachePrice;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getCsjRequestId() {
        return csjRequestId;
    }

    public void setCsjRequestId(String csjRequestId) {
        this.csjRequestId = csjRequestId;
    }

    public String getPlacementRequestId() {
        return placementRequestId;
    }

    public void setPlacementRequestId(String placementRequestId) {
        this.placementRequestId = placementRequestId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public double getAdEcpm() {
        return adEcpm;
    }

    public void setAdEcpm(double adEcpm) {
        this.adEcpm = adEcpm;
    }

    /**
     * 真实 ecpm（即 adEcpmReveal）
     */
    public double getTrueEcpm() {
        return adEcpmReveal;
    }

    public void setAdEcpmReveal(double adEcpmReveal) {
        this.adEcpmReveal = adEcpmReveal;
    }

    public boolean isOpenShare() {
        return openShare;
    }

    public void setOpenShare(boolean openShare) {
        this.openShare = openShare;
    }

    public void setFillCount(int fillCount) {
        this.fillCount = fillCount;
    }

    public void setAutoConfigWtfCount(int autoConfigWtfCount) {
        this.autoConfigWtfCount = autoConfigWtfCount;
    }

    public void setUnitRequestNum(int unitRequestNum) {
        this.unitRequestNum = unitRequestNum;
    }

    public void setUnitRequestType(String unitRequestType) {
        this.unitRequestType = unitRequestType;
    }

    public void setBidSourceId(String bidSourceId) {
        this.bidSourceId = bidSourceId;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public void setAutoStrategyVersion(String autoStrategyVersion) {
        this.autoStrategyVersion = autoStrategyVersion;
    }

    public void setAutoStrategyType(int autoStrategyType) {
        this.autoStrategyType = autoStrategyType;
    }

    public void setBidLevel(int bidLevel) {
        this.bidLevel = bidLevel;
    }

    public void setCachePlacementId(String cachePlacementId) {
        this.cachePlacementId = cachePlacementId;
    }

    public void setCacheSourceId(String cacheSourceId) {
        this.cacheSourceId = cacheSourceId;
    }

    public void setCachePlacementEcpm(Double cachePlacementEcpm) {
        // Null is allowed here, unlike currentPlacementEcpm, which is a primitive double.
        this.cachePlacementEcpm = cachePlacementEcpm;
    }

    public void setCachePlacementPriority(int cachePlacementPriority) {
        this.cachePlacementPriority = cachePlacementPriority;
    }

    public void setCurrentPlacementId(String currentPlacementId) {
        this.currentPlacementId = currentPlacementId;
    }

    public void setCurrentSourceId(String currentSourceId) {
        this.currentSourceId = currentSourceId;
    }

    public void setCurrentPlacementEcpm(double currentPlacementEcpm) {
        this.currentPlacementEcpm = currentPlacementEcpm;
    }

    public void setCurrentPlacementPriority(int currentPlacementPriority) {
        this.currentPlacementPriority = currentPlacementPriority;
    }

    public void setCacheTake(long cacheTake) {
        this.cacheTake = cacheTake;
    }

    public void setAdPoolCachePlacementEcpm(double adPoolCachePlacementEcpm) {
        this.adPoolCachePlacementEcpm = adPoolCachePlacementEcpm;
    }

    public void setWinAdPoolCachePlacementEcpm(double winAdPoolCachePlacementEcpm) {
        this.winAdPoolCachePlacementEcpm = winAdPoolCachePlacementEcpm;
    }

    public void setCachePoolStrWhenAdShow(String cachePoolStrWhenAdShow) {
        this.cachePoolStrWhenAdShow = cachePoolStrWhenAdShow;
    }

    public void setBidRange(double bidPriceLow, double bidPriceHigh) {
        // No check that low is at most high; the pair is stored exactly as given.
        this.bidPriceLow = bidPriceLow;
        this.bidPriceHigh = bidPriceHigh;
    }

    public void setCachePoolKey(String cachePoolKey) {
        this.cachePoolKey = cachePoolKey;
    }

    public String getCachePoolKey() {
        return cachePoolKey;
    }

    public void setCachePoolType(int cachePoolType) {
        // Stored as an unchecked int; no range is enforced here.
        this.cachePoolType = cachePoolType;
    }
}
