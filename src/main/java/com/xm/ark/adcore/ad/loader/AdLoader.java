/*
 * Represents one placement inside a waterfall group. load and show pass the placement id and one
 * shared callback to the AdSource. A successful load updates the eCPM and cache time and notifies
 * the group. A failed load goes to postBidFailed or postFailed, depending on the group's bidding
 * flag. A show notifies the cache-pool callback and the group's listener, and a close goes to the
 * worker. Within a group, loaders form a doubly linked list through preLoader and nextLoader, and
 * cacheType records which cache pool, if any, holds the loader.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;
import android.os.SystemClock;

import com.xm.ark.adcore.ad.data.AdPlacementInfo;
import com.xm.ark.adcore.ad.loader.manager.CachePoolCallbacks;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdWorker;

/**
 * 单个广告位的加载器：通过广告联盟加载与展示，结果告知所属分层
 */
public class AdLoader {

    /**
     * Values stored in cacheType. CACHE_NONE means the loader is not cached, and each is...Cache
     * method tests for exactly one of the other values.
     */
    public static final int CACHE_NONE = 0;
    public static final int CACHE_NORMAL = 1;
    public static final int CACHE_HIGH_ECPM = 2;
    public static final int CACHE_AD_CODE_SHARE = 3;
    public static final int CACHE_BOTTOM_AD = 4;

    /**
     * Public result flags. This class sets mHasLoadResult on either result and loadSucceed only on
     * success.
     */
    public boolean hasCallBackADLoadORADFailed;
    public boolean mHasLoadResult;
    public boolean loadSucceed;
    public boolean isTimeOut;

    private final AdWorker targetWorker;
    private final AdSource source;
    private final AdPlacementInfo adInfo;
    private final String sessionId;
    private final int positionType;
    /**
     * Filled at construction with session, position, placement, source and priority; a successful
     * load adds its price.
     */
    private final StatisticsAdBean statisticsAdBean = new StatisticsAdBean();
    /**
     * Must be set before load or show, because every callback path reads it. onLoaded also casts
     * it to BaseWaterfallLoader, so the parent must be one.
     */
    private AdStratifyGroup parentGroup;
    private AdLoader preLoader;
    private AdLoader nextLoader;
    private boolean parentHasProcess;
    private boolean hasTransferShow;
    private boolean destroyed;
    /**
     * Starts at the placement's configured eCPM and is replaced by the price a successful load
     * reports.
     */
    private double ecpm;
    private int cacheType = CACHE_NONE;
    private int cacheQuoteCount;
    private int currentIndex;
    /**
     * Uptime in milliseconds of the last successful load, and 0 before any load succeeds. Uptime
     * does not advance during deep sleep.
     */
    private long cacheTime;

    public AdLoader(AdWorker targetWorker, AdSource source, AdPlacementInfo adInfo, String sessionId, int positionType) {
        this.targetWorker = targetWorker;
        this.source = source;
        this.adInfo = adInfo;
        this.sessionId = sessionId;
        this.positionType = positionType;
        this.ecpm = adInfo.getEcpm();
        statisticsAdBean.setSessionId(sessionId);
        statisticsAdBean.setAdPosId(targetWorker.getAdPosId());
        statisticsAdBean.setPlacementId(adInfo.getPlacementId());
        statisticsAdBean.setSourceId(adInfo.getSourceType());
        statisticsAdBean.setPriority(adInfo.getPriority());
    }

    private final AdSource.Callback callback = new AdSource.Callback() {
        @Override
        public void onLoaded(double price) {
            // Once destroy has run, load results are dropped and group state stays unchanged. Show
            // and close callbacks have no such check.
            if (destroyed) {
                return;
            }
            ecpm = price;
            cacheTime = SystemClock.uptimeMillis();
            statisticsAdBean.setAdEcpm(price);
            mHasLoadResult = true;
            loadSucceed = true;
            ((BaseWaterfallLoader) parentGroup).onLoaderLoaded(AdLoader.this);
        }

        @Override
        public void onFailed(String msg) {
            if (destroyed) {
                return;
            }
            // Set before routing, so the group sees this loader as finished under either failure
            // path.
            mHasLoadResult = true;
            if (parentGroup.isBiddingEnabled()) {
                parentGroup.postBidFailed(AdLoader.this);
            } else {
                parentGroup.postFailed(AdLoader.this);
            }
        }

        @Override
        public void onShown() {
            // Set before notifying anyone, so fetchLoaders skips this loader unless shown loaders
            // are requested.
            hasTransferShow = true;
            AdWorker worker = parentGroup.getWorker();
            // The cache-pool callback is chosen for this loader, the group's worker and that
            // worker's cache key, and is then told about the show with this loader's statistics.
            CachePoolCallbacks.createCallback(AdLoader.this, worker, worker.getCacheKey())
                    .onAdShow(statisticsAdBean, AdLoader.this);
            if (parentGroup.adListener != null) {
                parentGroup.adListener.onAdShowed();
            }
        }

        @Override
        public void onClosed() {
            parentGroup.getWorker().notifyAdClosed();
        }
    };

    public void load() {
        // load and show share one callback object, so their results reach the same handlers.
        source.load(adInfo.getPlacementId(), callback);
    }

    public void show(Activity activity) {
        source.show(activity, adInfo.getPlacementId(), callback);
    }

    public void destroy() {
        // Only sets the flag that onLoaded and onFailed check.
        destroyed = true;
    }

    public AdStratifyGroup getParentAdLoaderStratifyGroup() {
        return parentGroup;
    }

    public void setParentAdLoaderStratifyGroup(AdStratifyGroup parentGroup) {
        this.parentGroup = parentGroup;
    }

    public double getEcpm() {
        return ecpm;
    }

    /**
     * Returns the same value as getEcpm.
     */
    public double getEcpmByProperty() {
        return ecpm;
    }

    public boolean isHasTransferShow() {
        return hasTransferShow;
    }

    public int getPriorityS() {
        return adInfo.getPriority();
    }

    public int getWeightL() {
        return adInfo.getWeight();
    }

    public AdWorker getTargetWorker() {
        return targetWorker;
    }

    public StatisticsAdBean getStatisticsAdBean() {
        return statisticsAdBean;
    }

    public AdSource getSource() {
        return source;
    }

    public String getPositionId() {
        return adInfo.getPlacementId();
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the same value as getSessionId.
     */
    public String getSourceSessionId() {
        return sessionId;
    }

    public String getSceneAdId() {
        return targetWorker.getAdPosId();
    }

    public int getPositionType() {
        return positionType;
    }

    public AdPlacementInfo getAdInfo() {
        return adInfo;
    }

    public boolean isSupportNativeRender() {
        return false;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void addCacheQuoteCount() {
        cacheQuoteCount++;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    /**
     * Any type other than CACHE_NONE counts as cached, so setCacheType(CACHE_NONE) clears the
     * mark.
     */
    public boolean isCache() {
        return cacheType != CACHE_NONE;
    }

    public boolean isHighEcpmPoolCache() {
        return cacheType == CACHE_HIGH_ECPM;
    }

    public boolean isAdCodeSharePoolCache() {
        return cacheType == CACHE_AD_CODE_SHARE;
    }

    public boolean isBottomAdPoolCache() {
        return cacheType == CACHE_BOTTOM_AD;
    }

    void markParentHasProcess() {
        parentHasProcess = true;
    }

    boolean isParentHasProcess() {
        return parentHasProcess;
    }

    AdLoader getNextLoader() {
        return nextLoader;
    }

    void setNextLoader(AdLoader nextLoader) {
        this.nextLoader = nextLoader;
    }

    AdLoader getPreLoader() {
        return preLoader;
    }

    void setPreLoader(AdLoader preLoader) {
        this.preLoader = preLoader;
    }

    void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * 脱离所属分层
     */
    void disconnect() {
        // Clears this loader's own links and parent but leaves its neighbours' links unchanged, so
        // the group must relink them itself.
        preLoader = null;
        nextLoader = null;
        parentGroup = null;
    }
}
