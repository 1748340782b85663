/*
 * Drives one ad request for a single position. It resolves the product or position id, picks a
 * load mode through bit flags, then either reuses a cached or preset loader or requests the
 * position config and builds a stratified loader chain to load and show the ad. Every load entry
 * point clears the flags, sets its own bits and calls startLoadRequest, and config results return
 * through WorkerLoadCallback.onConfigLoaded, which binds a loader or creates the chain and arms a
 * timeout on the main handler. AdWorkerLoadListener wraps the caller's listener and stops that
 * timeout on load or failure. Per-session LoadStatData in statMap gathers counts that
 * reportRequestResult sends once.
 */
package com.xm.ark.adcore.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.xm.ark.adcore.ad.controller.PositionConfigController;
import com.xm.ark.adcore.ad.controller.PositionConfigRequest;
import com.xm.ark.adcore.ad.data.AdPlacementInfo;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.strategy.StrategyTable;
import com.xm.ark.adcore.ad.listener.AdWorkerListener;
import com.xm.ark.adcore.ad.listener.PositionConfigListener;
import com.xm.ark.adcore.ad.loader.AdChainBuilder;
import com.xm.ark.adcore.ad.loader.AdChainCreator;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.AdLoaderParams;
import com.xm.ark.adcore.ad.loader.AdStratifyGroup;
import com.xm.ark.adcore.ad.loader.BidStratifyGroup;
import com.xm.ark.adcore.ad.loader.HighEcpmPoolManager;
import com.xm.ark.adcore.ad.loader.SdkLoadPolicy;
import com.xm.ark.adcore.ad.loader.cache.AdConfigCache;
import com.xm.ark.adcore.ad.loader.cache.AdLoaderCache;
import com.xm.ark.adcore.ad.loader.cache.ICacheOperate;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.ad.loader.manager.AutoStrategyUtil;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.ad.statistics.bean.LoadStatData;
import com.xm.ark.adcore.ad.statistics.bean.SessionInfo;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.bean.CachePlacementInfo;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.PositionConfigResult;
import com.xm.ark.adcore.core.managers.BidRecordManager;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.utils.thread.CommonCachedExecutors;
import com.xm.ark.base.utils.thread.ThreadUtils;
import com.xm.ark.statistics.StatisticsManager;
import com.obraren.step_obraren.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.EcpmComparator;
import unnamed.StatisticsHelper;

/**
 * adPosId and productId are fixed in the constructor, while mode flags, chain, cache key and
 * listener change with each load call. Apart from destroyed, requestPending, failedFlag and the
 * concurrent collections, the mutable fields are plain fields with no locking. Most callbacks and
 * show calls are posted to the UI thread through ThreadUtils.runInUIThread.
 */
public class AdWorker {

    @Deprecated
    public static final String LEGACY_TAG = StringDecoder.decode("");

    /**
     * Head of the stratified loader chain for the current load, set by createChain, bindLoader or
     * bindPresetLoader. It is null until a chain is built, and getCurrentLoader, isReady and
     * showAdOnUi treat null as nothing loaded.
     */
    private AdStratifyGroup currentChain;
    /**
     * Finish time handed to loadWithHighEcpm; in prefetch mode it replaces the current uptime as
     * the finish time on config statistics beans.
     */
    private long highEcpmFinishTime;
    /**
     * Cache info from loadWithCacheInfo. Its ecpm becomes the cache price sent with config
     * requests, and its placement, source, ecpm, priority and cache time feed the flag-4 branch of
     * reportRequestResult.
     */
    private CachePlacementInfo bidResult;
    /**
     * Config item from loadWithHighEcpm; deliverHighEcpmResult replays it as the position config
     * and getBidLimitEcpm reads its limit.
     */
    private HighEcpmPositionConfigBean.HighEcpmPositionConfigItem highEcpmItem;
    /**
     * Always the AdWorkerLoadListener wrapper built by setListener, never the caller's listener
     * itself, so loaded and failed callbacks pass through the timeout handling in the wrapper.
     */
    private AdWorkerListener adListener;
    private long loadStartTime;
    /**
     * Virtual position id from the position config; when non-empty it replaces adPosId as the
     * effective id for cache lookups and AdWorkerMonitor occupancy checks.
     */
    private String vAdPosId;
    /**
     * Set when a cached loader is bound, both on this worker and on the loader's original target
     * worker; read through isRequestBound.
     */
    private boolean boundToLoader;
    private long highEcpmStartTime;
    /**
     * Reset to false when a new chain starts and set true by stopPendingTimeout; resumeAfterDelay
     * removes the worker from AdWorkerMonitor only while it is still false.
     */
    private boolean finished;
    /**
     * Loader handed to loadWithPresetLoader; in preset mode it is bound directly instead of
     * building a chain.
     */
    private AdLoader presetLoader;
    /**
     * Config result handed to loadWithConfigResult and replayed by deliverResult in SDK-load mode.
     */
    private PositionConfigResult requestResult;
    /**
     * Key under which this worker's loader is cached and its cache operate registered. It is set
     * from the effective id, from the position-type string, or from whichever pool
     * pickCachedLoader hit, and onAdLoaded and registerCacheOperate read it.
     */
    protected String cacheKey;
    private String adPositionTypeName;
    /**
     * Chosen lazily by getCacheOperate from the mode flags and cacheKey at first use, and kept
     * afterwards even if the flags or cacheKey change.
     */
    private ICacheOperate cacheOperate;
    private StringBuilder debugLog;
    private int adPositionType;
    /**
     * Extra listeners added through addListener. The same list instance is handed to each
     * AdWorkerLoadListener, and CopyOnWriteArrayList allows appends while callbacks iterate over
     * it.
     */
    private List<IAdListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set once by destroyOnUi. startLoadRequest and both config callbacks return early when it is
     * true, so results arriving after cancelRequest are dropped.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean();
    // 加载模式标记位
    private int stateFlags = 0;
    /**
     * Per-session load statistics keyed by the session id created for each load; getStatData fills
     * missing entries lazily.
     */
    private final Map<String, LoadStatData> statMap = new ConcurrentHashMap<>();
    private Context context;
    /**
     * Main-looper handler that carries the load timeout posted in onConfigLoaded;
     * removeCallbacksAndMessages(null) on it cancels that timeout.
     */
    private final Handler mainHandler;
    /**
     * Non-null only when the request's id is a known product id; otherwise it stays null and
     * adPosId holds the raw id from the request.
     */
    private final String productId;
    private final String adPosId;
    private AdWorkerParams workerParams;
    private SceneAdRequest sceneRequest;
    private String logTag;
    /**
     * True while a normal load waits for its result. startLoadRequest sets it with compareAndSet,
     * so a second normal load in that window returns silently. stopPendingTimeout or
     * resumeAfterDelay clear it.
     */
    private final AtomicBoolean requestPending;
    private final AdWorkerStatReporter reporter;
    private volatile boolean failedFlag;


    public AdWorker(Context context, @NonNull SceneAdRequest sceneRequest) {
        this(context, sceneRequest, null, null);
    }


    public AdWorker(Context context, @NonNull SceneAdRequest sceneRequest, AdWorkerParams workerParams) {
        this(context, sceneRequest, workerParams, null);
    }

    /**
     * The request id is either a product id, mapped here to its position id, or already a position
     * id. Example: if AdConfigManager recognises the id as a product id, productId keeps it and
     * adPosId becomes the mapped position id; otherwise productId is null and adPosId is the id
     * itself. setListener always builds a wrapper, even for a null listener.
     */
    public AdWorker(Context context, @NonNull SceneAdRequest sceneRequest, AdWorkerParams workerParams, IAdListener listener) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        if (AdConfigManager.getInstance().isProductId(sceneRequest.getAdProductId())) {
            this.productId = sceneRequest.getAdProductId();
            this.adPosId = AdConfigManager.getInstance().getAdPosIdByProductId(this.productId);
        } else {
            this.productId = null;
            this.adPosId = sceneRequest.getAdProductId();
        }
        this.workerParams = workerParams;
        setListener(listener);

        this.sceneRequest = sceneRequest;
        this.logTag = StringDecoder.decode("") + this.adPosId;
        this.requestPending = new AtomicBoolean(false);

        this.reporter = new AdWorkerStatReporter(this.adPosId);

        failedFlag = false;
    }

    /**
     * Receives the position config for one session and carries out the rest of the load. It is
     * static and holds the worker explicitly, and each instance is tied to the session id under
     * which statistics are recorded. The config controller calls it for network requests, while
     * deliverResult and deliverHighEcpmResult call it directly with a config they already hold.
     */
    private static class WorkerLoadCallback implements PositionConfigListener {
        private final String sessionId;
        private final AdWorker ad;

        public WorkerLoadCallback(AdWorker ad, String sessionId) {
            this.sessionId = sessionId;
            this.ad = ad;
        }

        /**
         * Empty-config path: logs the position name and fails the listener with a message built
         * from that name.
         */
        private void notifyEmptyConfig(PositionConfigBean config) {
            ad.logDebug(config.getAdPosName());
            if (ad.adListener != null) {
                ad.adListener.onAdFailed(config.getAdPosName() + StringDecoder.decode(""));
            }
        }

        /**
         * In flag-4 mode the session result is reported before the failure, so load statistics are
         * sent even though no chain exists.
         */
        private void notifyChainCreateFailed() {
            if (ad.isHighEcpmMode()) {
                ad.reportRequestResult(sessionId);
            }
            if (ad.adListener != null) {
                ad.adListener.onAdFailed(StringDecoder.decode("")
                        + ad.productId
                        + StringDecoder.decode("")
                        + ad.adPosId
                        + StringDecoder.decode(""));
            }
        }

        /**
         * Shared failure path for occupied positions and failed configs; both callers post it to
         * the UI thread.
         */
        private void notifyConfigFailed(String msg) {
            ad.logDebug(msg);
            if (ad.adListener != null) {
                ad.adListener.onAdFailed(msg);
            }
        }

        @Override
        public void onConfigLoaded(PositionConfigBean config) {
            if (ad == null || ad.isDestroyed()) {
                return;
            }

            ad.vAdPosId = config.getVAdPosId();
            ad.adPositionType = config.getAdPositionType();
            ad.adPositionTypeName = config.getAdPositionTypeName();
            ad.reporter.setPositionConfig(config, sessionId);
            // Prefetch and SDK-load modes cache by position type, so type 3 gives the key "3".
            // Other modes cache by the effective id, which is vAdPosId when present.
            if (!ad.isPrefetchMode() && !ad.isSdkLoadMode()) {
                ad.cacheKey = ad.getEffectivePosId();
            } else {
                ad.cacheKey = String.valueOf(config.getAdPositionType());
            }

            // Auto and bid strategy configs trigger a refresh of the manager's auto strategy.
            if (config.isAutoStrategy() || config.isBidStrategy()) {
                String strategyInfo = ad.getAdPosId() + StringDecoder.decode("");
                AdConfigManager.getInstance().refreshAutoStrategy();
            }

            // Only flag 1, set by resetAndLoad, takes this branch. If another worker holds the
            // same virtual position in AdWorkerMonitor, the load fails on the UI thread and no
            // chain is built. Otherwise a cached loader found by pickCachedLoader is bound in
            // place of a new chain.
            if (ad.isNormalLoad()) {
                if (!TextUtils.isEmpty(ad.vAdPosId)) {
                    if (AdWorkerMonitor.getInstance().isOccupied(ad.vAdPosId, ad)) {
                        String occupiedInfo = StringDecoder.decode("")
                                + ad.adPosId
                                + StringDecoder.decode("")
                                + ad.vAdPosId
                                + StringDecoder.decode("");
                        ThreadUtils.runInUIThread(() -> notifyConfigFailed(occupiedInfo));
                        return;
                    }
                    String freeInfo = StringDecoder.decode("")
                            + ad.adPosId
                            + StringDecoder.decode("")
                            + ad.vAdPosId
                            + StringDecoder.decode("");
                }

                AdLoader appAdLoader = ad.pickCachedLoader(config);
                if (appAdLoader != null) {
                    ad.bindLoader(config, appAdLoader, sessionId);
                    return;
                }
            }

            // Preset mode needs a loader from loadWithPresetLoader; with a null loader the flow
            // continues to chain creation below.
            if (ad.isPresetMode() && ad.presetLoader != null) {
                ad.bindPresetLoader(config, ad.presetLoader);
                String presetInfo = ad.adPosId + " " + ad.vAdPosId + StringDecoder.decode("");
                return;
            }

            // Cache-pool mode only checks that the default pool holds a loader under cacheKey,
            // then reports loaded without binding it, so currentChain is left unchanged.
            if (ad.isCachePoolMode() && AdLoaderCache.defaultPool().peekLoader(ad.cacheKey) != null) {
                String cacheInfo = ad.adPosId + " " + ad.vAdPosId + StringDecoder.decode("");
                if (ad.adListener != null) {
                    ad.adListener.onAdLoaded();
                }
                return;
            }

            int adPositionType = config.getAdPositionType();
            // bestWaiting comes from the per-position-type config and is recorded on every bean
            // below. configStartTime was stored in LoadStatData by the code that started the
            // config request.
            int bestWaiting = AdConfigManager.getInstance().getPositionTypeConfig(adPositionType).bestWaiting;
            LoadStatData loadStatData = ad.getStatData(sessionId);
            long configStartTime = loadStatData.getConfigStartTime();
            // An empty config that still carries a strategy id is reported as a config result with
            // code 0 and then failed on the UI thread. An empty config without a strategy id goes
            // on to the chain creation below.
            if (config.isEmpty() && !TextUtils.isEmpty(config.getStgId())) {
                StatisticsAdBean emptyBean = StatisticsAdBean.makeCommonStatisticsAdBean(config);
                emptyBean.setTargetAdWorkerHashCode(ad.hashCode());
                StatisticsHelper.fillConfigInfo(emptyBean, config);
                emptyBean.setSessionId(sessionId);
                emptyBean.setAdPosId(ad.adPosId);
                emptyBean.setStartRequestTime(SystemClock.uptimeMillis());
                // stgType follows a fixed precedence here and in the other beans: flag 4, then
                // prefetch, SDK load, reward, shared cache, and last whether the config came from
                // the local cache.
                if (ad.isHighEcpmMode()) {
                    emptyBean.setStgType(StringDecoder.decode(""));
                }
                else if (ad.isPrefetchMode()) {
                    emptyBean.setStgType(StringDecoder.decode(""));
                }
                else if (ad.isSdkLoadMode()) {
                    emptyBean.setStgType(StringDecoder.decode(""));
                }
                else if (ad.isRewardMode()) {
                    emptyBean.setStgType(StringDecoder.decode(""));
                }
                else if (ad.isSharedCacheMode()) {
                    emptyBean.setStgType(StringDecoder.decode(""));
                }
                else {
                    emptyBean.setStgType(config.isConfigFromCache() ?
                            StringDecoder.decode("") : StringDecoder.decode(""));
                }
                emptyBean.setUseLocalStg(config.isConfigFromCache());

                // Prefetch mode takes the finish time handed to loadWithHighEcpm instead of the
                // current uptime.
                if (ad.isPrefetchMode()) {
                    emptyBean.setFinishRequestTime(ad.highEcpmFinishTime);
                } else {
                    emptyBean.setFinishRequestTime(SystemClock.uptimeMillis());
                }

                emptyBean.setConfigResultCode(0);
                emptyBean.setStratifyBestWaiting(bestWaiting);
                emptyBean.setLoadMode(ad.getLoadModeBits());
                if (ad.workerParams != null) {
                    emptyBean.setEventDataJsonObject(ad.workerParams.getEventDataJsonObject());
                }
                StatisticsHelper.trackConfigResult(emptyBean);

                String emptyInfo = ad.adPosId + " " + ad.vAdPosId + StringDecoder.decode("");
                ThreadUtils.runInUIThread(() -> notifyEmptyConfig(config));
                return;
            }

            // Start of ad loading, kept apart from configStartTime; reportRequestResult subtracts
            // it from its finish uptime to get the request duration.
            long startRequestTime = SystemClock.uptimeMillis();
            loadStatData.setStartTime(startRequestTime);

            // This bean is kept in the session's LoadStatData and becomes the base that
            // reportRequestResult, setHasAutoConfig, setAutoStrategyTable and copyLoaderStats
            // update. It also carries the cache price from loadWithCacheInfo.
            StatisticsAdBean bean2 = StatisticsAdBean.makeCommonStatisticsAdBean(config);
            bean2.setSessionId(sessionId);
            bean2.setAdPosId(ad.adPosId);
            bean2.setStartRequestTime(startRequestTime);
            if (ad.isHighEcpmMode()) {
                bean2.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isPrefetchMode()) {
                bean2.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isSdkLoadMode()) {
                bean2.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isRewardMode()) {
                bean2.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isSharedCacheMode()) {
                bean2.setStgType(StringDecoder.decode(""));
            }
            else {
                bean2.setStgType(config.isConfigFromCache() ?
                        StringDecoder.decode("") : StringDecoder.decode(""));
            }
            long bestWaitingTime = bestWaiting;
            bean2.setStratifyBestWaiting(bestWaitingTime);
            bean2.setUseLocalStg(config.isConfigFromCache());
            bean2.setFetchLocalStgReason(config.getUseLocalStgReason());
            bean2.setLoadMode(ad.getLoadModeBits());
            if (ad.workerParams != null) {
                bean2.setEventDataJsonObject(ad.workerParams.getEventDataJsonObject());
            }
            bean2.setCachePrice(ad.getCachePrice());
            StatisticsHelper.fillConfigInfo(bean2, config);
            loadStatData.setStatisticsAdBean(bean2);

            // A second bean with the same config fields is sent at once as the config result,
            // timed from configStartTime, so the config fetch and the later load are reported as
            // separate events.
            StatisticsAdBean splashStatisticsBean = StatisticsAdBean.makeCommonStatisticsAdBean(config);
            StatisticsHelper.fillConfigInfo(splashStatisticsBean, config);
            splashStatisticsBean.setSessionId(sessionId);
            splashStatisticsBean.setTargetAdWorkerHashCode(ad.hashCode());
            splashStatisticsBean.setAdPosId(ad.adPosId);
            splashStatisticsBean.setStartRequestTime(configStartTime);
            if (ad.isHighEcpmMode()) {
                splashStatisticsBean.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isPrefetchMode()) {
                splashStatisticsBean.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isSdkLoadMode()) {
                splashStatisticsBean.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isRewardMode()) {
                splashStatisticsBean.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isSharedCacheMode()) {
                splashStatisticsBean.setStgType(StringDecoder.decode(""));
            }
            else {
                splashStatisticsBean.setStgType(config.isConfigFromCache() ?
                        StringDecoder.decode("") : StringDecoder.decode(""));
            }
            splashStatisticsBean.setUseLocalStg(config.isConfigFromCache());
            splashStatisticsBean.setFetchLocalStgReason(config.getUseLocalStgReason());

            if (ad.isPrefetchMode()) {
                splashStatisticsBean.setFinishRequestTime(ad.highEcpmFinishTime);
            } else {
                splashStatisticsBean.setFinishRequestTime(SystemClock.uptimeMillis());
            }
            splashStatisticsBean.setConfigResultCode(0);
            splashStatisticsBean.setStratifyBestWaiting(bestWaitingTime);
            splashStatisticsBean.setLoadMode(ad.getLoadModeBits());
            if (ad.workerParams != null) {
                splashStatisticsBean.setEventDataJsonObject(ad.workerParams.getEventDataJsonObject());
            }
            StatisticsHelper.trackConfigResult(splashStatisticsBean);

            // Debug-only trace of the ids behind the chain; logDebug stores nothing outside debug
            // builds.
            ad.logDebug(StringDecoder.decode("") + ad.productId);
            ad.logDebug(StringDecoder.decode("") + ad.adPosId);
            ad.logDebug(StringDecoder.decode("") + config.getCpAdPosId());
            ad.logDebug(StringDecoder.decode("") + config.getVAdPosId());
            ad.logDebug(StringDecoder.decode("") + config.getAdPosName());
            ad.logDebug(StringDecoder.decode("") + config.getStgId());

            String chainInfo = StringDecoder.decode("") + ad.productId + StringDecoder.decode("") + ad.adPosId + StringDecoder.decode("");
            String chainValueInfo = StringDecoder.decode("") + ad.productId + StringDecoder.decode("") + ad.adPosId + StringDecoder.decode("") + config.getVAdPosId();
            // createChain destroys any previous chain and leaves currentChain null when the config
            // has neither an ad config nor a bid strategy; that null is reported here as a failure
            // on the UI thread.
            ad.createChain(sessionId, config);
            if (ad.currentChain == null) {
                String failInfo = StringDecoder.decode("") + ad.productId + StringDecoder.decode("") + ad.adPosId + StringDecoder.decode("");
                ThreadUtils.runInUIThread(() -> notifyChainCreateFailed());
                return;
            }

            // Records the unit request type for the new chain so reportRequestResult can attach it
            // to the load result.
            ad.updateUnitRequestType(sessionId);

            String vSuccessProduct = StringDecoder.decode("") + ad.adPosId;

            // Re-arms the timeout: finished is reset, refresh is called on the new chain, any
            // earlier timeout is removed, and resumeAfterDelay is posted after the chain's waiting
            // time multiplied by its length. Example: a waiting time of 3000 and three groups give
            // a 9000 ms delay, after which a still-pending request is released.
            ad.finished = false;
            ad.currentChain.refresh();
            int chainLength = ad.countChainLength();
            ad.mainHandler.removeCallbacksAndMessages(null);
            ad.mainHandler.postDelayed(ad::resumeAfterDelay,
                    ad.currentChain.getWaitingTime() * chainLength);
        }

        @Override
        public void onConfigFailed(int code, String msg) {
            if (ad == null || ad.isDestroyed()) {
                return;
            }
            long loadStartTime = ad.getStatData(sessionId).getConfigStartTime();

            StatisticsAdBean beanAd = new StatisticsAdBean();
            beanAd.setTargetAdWorkerHashCode(ad.hashCode());
            beanAd.setSessionId(sessionId);
            beanAd.setAdPosId(ad.adPosId);
            beanAd.setStartRequestTime(loadStartTime);
            if (ad.isPrefetchMode()) {
                beanAd.setFinishRequestTime(ad.highEcpmFinishTime);
            } else {
                beanAd.setFinishRequestTime(SystemClock.uptimeMillis());
            }
            if (ad.isHighEcpmMode()) {
                beanAd.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isPrefetchMode()) {
                beanAd.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isSdkLoadMode()) {
                beanAd.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isRewardMode()) {
                beanAd.setStgType(StringDecoder.decode(""));
            }
            else if (ad.isSharedCacheMode()) {
                beanAd.setStgType(StringDecoder.decode(""));
            }
            else {
                beanAd.setStgType(StringDecoder.decode(""));
            }
            beanAd.setConfigResultCode(code);
            beanAd.setConfigResultMessage(msg);
            beanAd.setLoadMode(ad.getLoadModeBits());
            if (ad.workerParams != null) {
                beanAd.setEventDataJsonObject(ad.workerParams.getEventDataJsonObject());
            }
            StatisticsHelper.trackConfigResult(beanAd);
            StatisticsManager.getInstance(ad.context).trackConfigEvent(3, ad.adPosId, "", "", msg);
            ThreadUtils.runInUIThread(() -> notifyConfigFailed(msg));
        }
    }

    public boolean isDestroyed() {
        return destroyed.get();
    }


    /**
     * Posts the show-failure report to the UI thread, whatever thread the failure arrived on.
     */
    private void reportShowErrorOnUi(ErrorInfo error) {
        ThreadUtils.runInUIThread(() -> reportShowFailed(error));
    }

    private void reportShowFailed(ErrorInfo error) {
        reporter.trackShowFailed(this, getCurrentLoader(), error);
    }

    public String getAdPosId() {
        return adPosId;
    }

    /**
     * Maps the mode to a preload type in precedence order. Flag 4 gives 3 and prefetch gives 4;
     * when neither the single bit nor the scene-preload bit is set the type is 0, even for reward
     * or shared cache. Example: scenePreloadForReward sets 32|256 and gets 1, reloadOnCacheMiss
     * sets 2|512 and gets 2, and resetAndLoad sets 1 and gets 0.
     */
    private void applyPreloadType(StatisticsAdBean bean, SessionInfo sessionInfo) {
        bean.setMSessionId(sessionInfo.getSessionId());
        if (isHighEcpmMode()) {
            bean.setPreloadType(3);
        } else if (isPrefetchMode()) {
            bean.setPreloadType(4);
        } else if (!isSingleMode() && !isScenePreload()) {
            bean.setPreloadType(0);
        } else if (isRewardMode()) {
            bean.setPreloadType(1);
        } else if (isSharedCacheMode()) {
            bean.setPreloadType(2);
        } else {
            bean.setPreloadType(0);
        }
    }

    /**
     * A non-null params replaces the stored workerParams, and null keeps the current ones. The
     * show itself is posted to the UI thread.
     */
    public void showWithParams(Activity activity, int positionId, AdWorkerParams params) {
        if (params != null) {
            this.workerParams = params;
        }
        ThreadUtils.runInUIThread(() -> showAdOnUi(activity, positionId));
    }

    public void show(Activity activity) {
        showWithParams(activity, -1, null);
    }

    public void show(Activity activity, int positionId) {
        showWithParams(activity, positionId, null);
    }

    /**
     * Forwards the close to the wrapper, which sets closedByUser, then destroys the current loader
     * if there is one.
     */
    public void notifyAdClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
        AdLoader loader = getCurrentLoader();
        if (loader != null) {
            destroyLoader(loader);
        }
    }

    private void destroyLoader(AdLoader loader) {
        if (loader == null) {
            return;
        }
        loader.getParentAdLoaderStratifyGroup();
        loader.destroy();
    }

    /**
     * Delegates to getCacheOperate, so the pool used depends on the mode at that operate's first
     * creation.
     */
    public void cacheLoader(String cacheKey, AdLoader loader) {
        getCacheOperate().cacheLoader(cacheKey, loader);
    }

    public AdLoader findCachedLoader(String key, String subKey, int type) {
        return getCacheOperate().getLoader(key, subKey, type);
    }

    /**
     * Does nothing once destroyed or before any chain exists. Otherwise it records the show
     * request with both the reporter and StatisticsHelper using the chain's ad key, then asks the
     * chain to show.
     */
    private void showAdOnUi(Activity activity, int positionId) {
        if (!isDestroyed() && currentChain != null) {
            reporter.trackShow(this, adPosId, currentChain.getAdKey());
            StatisticsHelper.trackShowRequest(adPosId, currentChain.getAdKey());
            currentChain.showAd(activity, positionId);
        }
    }

    /**
     * Returns the code for the first matching mode: flag 4 gives 2, reward 4, shared cache 5, SDK
     * load 6, and anything else -1. Example: retryLoad sets 2|256 and gets 4, while preload sets
     * only 2 and gets -1. The value is sent as loadMode on config requests.
     */
    public int getLoadModeCode() {
        if (isCacheRequest()) {
            return 2;
        }
        if (isHighEcpmMode()) {
            return 3;
        }
        if (isRewardMode()) {
            return 4;
        }
        if (isSharedCacheMode()) {
            return 5;
        }
        if (isSdkLoadMode()) {
            return 6;
        }
        return -1;
    }

    /**
     * Binary form of the flags for statistics. Example: retryLoad's 258 becomes "100000010", and
     * cleared flags give "0".
     */
    public String getLoadModeBits() {
        return Integer.toBinaryString(stateFlags);
    }

    /**
     * Like every load entry point here, it clears all flags first so bits from an earlier call
     * never mix with the new mode, then sets reward (256) and single (2).
     */
    public void retryLoad() {
        clearFlags();
        addFlag(256);
        addFlag(2);
        startLoadRequest();
    }

    /**
     * Adds bit 16 without clearing the others; read through isBackgroundLoadEnabled.
     */
    public void enableBackgroundLoad() {
        addFlag(16);
    }

    public boolean isNormalLoad() {
        return hasFlag(1);
    }

    /**
     * currentLoader wins only when previousLoader is null or has a strictly lower ecpm; a tie
     * keeps previousLoader. Example: previous 8.0 against current 8.0 returns previous, against
     * 9.5 returns current, and a null current returns previous, which may itself be null.
     */
    private AdLoader pickHigherEcpm(AdLoader previousLoader, AdLoader currentLoader) {
        if (currentLoader != null) {
            // 不缓存或者缓存的广告价格较低，使用新的广告
            if (previousLoader == null || previousLoader.getEcpm() < currentLoader.getEcpm()) {
                return currentLoader;
            } else {
                return previousLoader;
            }
        } else {
            return previousLoader;
        }
    }

    /**
     * Common path for all load entry points. It checks in order that the SDK is initialised, that
     * the worker is not destroyed and that the position is not in the global closed list. Prefetch
     * and SDK-load modes replay their stored config. Normal loads try an in-flight chain or a
     * cached loader first, and preset and cache-pool modes reuse what they hold when the config is
     * cached locally. Everything else requests the position config with a WorkerLoadCallback for a
     * new session.
     */
    private void startLoadRequest() {
        // 检测SDK是否初始化
        if (!AdSdkFacade.isInitialized()) {
            if (adListener != null) {
                adListener.onAdFailed(StringDecoder.decode(""));
            }
            return;
        }

        if (isDestroyed()) {
            return;
        }

        boolean isEnableServer = AdConfigManager.getInstance().isServerConfigEnabled();
        boolean isEmptyLocalConfig = AdConfigCache.isEmpty();

        // When server config is disabled or nothing is cached locally, a global config fetch
        // starts unless one is already running. The load does not wait for it and continues with
        // whatever AdConfigCache holds now.
        if (!isEnableServer || isEmptyLocalConfig) {
            if (!AdConfigManager.getInstance().isRequesting()) {
                AdConfigManager.getInstance().requestConfig();
            }
        }

        GlobalConfigBean globalConfigBean = AdConfigCache.getGlobalConfig();
        String defaultScene = null;
        List closePositionList;
        // A missing global config means an empty closed list, so no position is blocked. Example:
        // a closed list of a and b with adPosId b fails at once, before markLoadStart.
        if (globalConfigBean != null) {
            closePositionList = globalConfigBean.closePositionList;
        } else {
            closePositionList = null;
        }
        String positionIds = StringDecoder.decode("") + GlobalConfigBean.listToString(closePositionList);
        if (closePositionList != null && closePositionList.size() > 0 && closePositionList.contains(adPosId)) {
            if (adListener != null) {
                adListener.onAdFailed(StringDecoder.decode(""));
            }
            return;
        }
        reporter.markLoadStart();
        // Prefetch and SDK-load modes skip the config request: they go to a background executor,
        // then back to the UI thread to replay highEcpmItem or requestResult through
        // WorkerLoadCallback.
        if (isPrefetchMode()) {
            String preFetchLoad = StringDecoder.decode("") + adPosId;
            CommonCachedExecutors.getInstance().execute(this::postHighEcpmResultToUi);
            return;
        }
        if (isSdkLoadMode()) {
            String sdkLoad = StringDecoder.decode("") + adPosId;
            CommonCachedExecutors.getInstance().execute(this::postResultToUi);
            return;
        }

        // loadStartTime feeds configRequestTake in createChain. The locally cached config, if any,
        // supplies the bid strategy type, 0 when absent, and lets the normal, preset and
        // cache-pool paths act before any network answer.
        loadStartTime = SystemClock.uptimeMillis();
        PositionConfigBean configBean = AdConfigCache.getPositionConfig(adPosId);
        int bidStrategyType;
        if (configBean != null) {
            bidStrategyType = configBean.getBidStrategyType();
        } else {
            bidStrategyType = 0;
        }
        String data = StringDecoder.decode("") + getAdPosId() + StringDecoder.decode("") + bidStrategyType;
        // Each load gets a new session id, so its LoadStatData entry in statMap is created fresh.
        String sessionId = StatisticsHelper.newSessionId();
        // Flag 1 only. It tracks a request start, copies the cached config's ids, and fails at
        // once if another worker holds the same virtual position.
        if (isNormalLoad()) {
            StatisticsAdBean bean = new StatisticsAdBean();
            bean.setAdPosId(adPosId);
            bean.setSessionId(sessionId);
            StatisticsHelper.trackRequestStart(bean);

            if (configBean != null) {
                vAdPosId = configBean.getVAdPosId();
                adPositionType = configBean.getAdPositionType();
                adPositionTypeName = configBean.getAdPositionTypeName();
                reporter.setPositionConfig(configBean, sessionId);
                cacheKey = getEffectivePosId();
                if (!TextUtils.isEmpty(vAdPosId)) {
                    if (AdWorkerMonitor.getInstance().isOccupied(vAdPosId, this)) {
                        String occupiedInfo = adPosId + " " + vAdPosId + StringDecoder.decode("");
                        if (adListener != null) {
                            adListener.onAdFailed(occupiedInfo);
                        }
                        return;
                    }
                    String freeInfo = adPosId + " " + vAdPosId + StringDecoder.decode("");
                }
            }

            // Only one normal load may be pending. A second call before stopPendingTimeout or the
            // timeout clears the flag returns with no callback.
            if (!requestPending.compareAndSet(false, true)) {
                return;
            }
            // While some group of the current chain is not in the all-loaded-without-success state
            // and its current loader has not been shown, that ad is reported as loaded again and
            // no new request starts.
            if (!isAllChainDone()) {
                AdLoader currentLoader = getCurrentLoader();
                if (currentLoader != null && !currentLoader.isHasTransferShow()) {
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                    return;
                }
            }

            String insertScene = getWorkerParams() != null ? getWorkerParams().getAdScene() : defaultScene;
            reporter.setAdScene(insertScene);
            if (configBean != null) {
                vAdPosId = configBean.getVAdPosId();
                adPositionType = configBean.getAdPositionType();
                adPositionTypeName = configBean.getAdPositionTypeName();
                AdLoader appAdLoader = pickCachedLoader(configBean);
                // 命中缓存
                if (appAdLoader != null) {
                    // After the cached loader is bound, a config request is still sent unless the
                    // bid strategy type says to skip it. It carries no listener, so this worker is
                    // not called back by it.
                    bindLoader(configBean, appAdLoader, sessionId);
                    if (!PositionConfigRequest.isSkipRequest(bidStrategyType)) {
                        PositionConfigRequest task = PositionConfigRequest.builder()
                                .productId(productId)
                                .adPosId(adPosId)
                                .sessionId(sessionId)
                                .cachePrice(getCachePrice())
                                .loadMode(getLoadModeCode())
                                .bidStrategyType(bidStrategyType)
                                .build();
                        PositionConfigController.getInstance(context).request(task);
                    }
                    return;
                }
            }
        }

        // Preset mode with a locally cached config binds the preset loader here and never sends a
        // config request.
        if (isPresetMode() && configBean != null) {
            vAdPosId = configBean.getVAdPosId();
            adPositionType = configBean.getAdPositionType();
            adPositionTypeName = configBean.getAdPositionTypeName();
            cacheKey = getEffectivePosId();
            AdLoader preset = presetLoader;
            if (preset != null) {
                bindPresetLoader(configBean, preset);
                String presetInfo = adPosId + " " + vAdPosId + StringDecoder.decode("");
            }
            return;
        }
        // Cache-pool mode reports loaded when the default pool has a loader under the effective
        // id; otherwise the flow continues to a normal config request.
        if (isCachePoolMode() && configBean != null) {
            vAdPosId = configBean.getVAdPosId();
            String effectivePosId = getEffectivePosId();
            if (AdLoaderCache.defaultPool().peekLoader(effectivePosId) != null) {
                String cacheInfo = adPosId + " " + vAdPosId + StringDecoder.decode("");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                return;
            }
        }
        String launch = StringDecoder.decode("") + adPosId + StringDecoder.decode("");
        // The config start time is stored before the request so both callback paths can time the
        // config fetch.
        getStatData(sessionId).setConfigStartTime(SystemClock.uptimeMillis());
        PositionConfigRequest task = PositionConfigRequest.builder()
                .productId(productId)
                .adPosId(adPosId)
                .sessionId(sessionId)
                .cachePrice(getCachePrice())
                .loadMode(getLoadModeCode())
                .bidStrategyType(bidStrategyType)
                .listener(new WorkerLoadCallback(this, sessionId))
                .build();
        PositionConfigController.getInstance(context).request(task);
    }

    public String getAdPosTypeValue() {
        return String.valueOf(adPositionType);
    }

    public boolean isSingleMode() {
        return hasFlag(2);
    }

    @Deprecated
    @Keep
    public void trackMPrepare() {
        // In debug builds this shows a toast first. The report takes the scene from workerParams,
        // or null when there are no params.
        if (AdSdkFacade.isDebug()) {
            Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
        }
        reporter.trackMPrepare(workerParams != null ? workerParams.getAdScene() : null);
    }

    @Keep
    public void trackMGet() {
        reporter.trackMGet(getCurrentLoader(), getWorkerParams());
        if (requestPending.get()) {
            reportShowErrorOnUi(new ErrorInfo(500, StringDecoder.decode("")));
        }
    }

    /**
     * Flag bits: 1 normal load, 2 single preload, 4 cache-info load (read by both isHighEcpmMode
     * and isCacheRequest), 8 preset loader, 16 background load, 32 scene preload, 64 prefetch from
     * loadWithHighEcpm, 128 cache pool, 256 reward, 512 shared cache, 1024 SDK load from a config
     * result. Bits are ORed together, so 2 then 128 gives 130.
     */
    private void addFlag(int flag) {
        stateFlags = flag | stateFlags;
    }

    @Keep
    public void loadPushCacheSafe() {
        clearFlags();
        addFlag(2);
        addFlag(128);
        startLoadRequest();
    }

    public void preload() {
        // Plain single preload with flags equal to 2, so getLoadModeCode returns -1.
        clearFlags();
        addFlag(2);
        startLoadRequest();
    }

    public void scenePreload() {
        // Scene preload with only bit 32; isPreload in createChain is true for it.
        clearFlags();
        addFlag(32);
        startLoadRequest();
    }

    public void scenePreloadForReward() {
        // Scene preload for reward: 32|256 gives 288.
        clearFlags();
        addFlag(256);
        addFlag(32);
        startLoadRequest();
    }

    public void scenePreloadForSharedCache() {
        // Scene preload for shared cache: 32|512 gives 544, and getLoadModeCode returns 5.
        clearFlags();
        addFlag(512);
        addFlag(32);
        startLoadRequest();
    }

    public void loadWithCacheInfo(CachePlacementInfo cacheInfo) {
        // Stores the cache info so its ecpm becomes the cache price in config requests and on the
        // session bean.
        clearFlags();
        addFlag(4);
        this.bidResult = cacheInfo;
        startLoadRequest();
    }

    public void loadWithPresetLoader(AdLoader loader) {
        // Stores the loader so startLoadRequest or onConfigLoaded can bind it through
        // bindPresetLoader.
        clearFlags();
        addFlag(8);
        presetLoader = loader;
        startLoadRequest();
    }

    public void loadWithHighEcpm(HighEcpmPositionConfigBean.HighEcpmPositionConfigItem item, long startTime, long finishTime) {
        // Sets the prefetch bit 64 and stores the item and its times; deliverHighEcpmResult later
        // replays the item in place of a config request.
        clearFlags();
        addFlag(64);
        highEcpmItem = item;
        this.highEcpmStartTime = startTime;
        highEcpmFinishTime = finishTime;
        startLoadRequest();
    }

    public void loadWithConfigResult(PositionConfigResult result) {
        // SDK-load mode (1024); deliverResult replays the given result in place of a config
        // request.
        clearFlags();
        requestResult = result;
        addFlag(1024);
        startLoadRequest();
    }

    /**
     * Wraps an already loaded cached loader in a chain for this worker. If the loader was loaded
     * by another worker, that worker is marked bound. A prefetch-origin loader's bean gets this
     * config's module and position names, and a loader from neither flag 4 nor prefetch gets a
     * stgType from the config source. priorityType is 0 when priorityS is 0 and 1 otherwise.
     * markCacheHit runs before refresh.
     */
    private void bindLoader(PositionConfigBean config, AdLoader appAdLoader, String sessionId) {
        AdLoaderParams loaderParams = new AdLoaderParams();
        loaderParams.setAdWorker(this);
        loaderParams.setAdPosId(adPosId);
        loaderParams.setListener(adListener);
        loaderParams.setContext(context);
        loaderParams.setWorkerParams(workerParams);
        loaderParams.setStgId(config.getStgId());
        loaderParams.setAdPositionType(config.getAdPositionType());
        loaderParams.setSessionId(sessionId);
        loaderParams.setPriorityType(appAdLoader.getPriorityS() == 0 ? 0 : 1);

        AdWorker adWorker = appAdLoader.getTargetWorker();
        if (adWorker != null) {
            adWorker.boundToLoader = true;
            if (adWorker.isHighEcpmMode() || adWorker.isPrefetchMode()) {
                if (adWorker.isPrefetchMode()) {
                    appAdLoader.getStatisticsAdBean().setAdModule(config.getModuleId());
                    appAdLoader.getStatisticsAdBean().setAdModuleName(config.getModuleName());
                    appAdLoader.getStatisticsAdBean().setAdPosName(config.getAdPosName());
                    appAdLoader.getStatisticsAdBean().setAdPositionType(config.getAdPositionType());
                    appAdLoader.getStatisticsAdBean().setAdPositionTypeName(config.getAdPositionTypeName());
                }
            } else {
                appAdLoader.getStatisticsAdBean().setStgType(config.isConfigFromCache()
                        ? StringDecoder.decode("")
                        : StringDecoder.decode(""));
            }
        }
        currentChain = AdChainBuilder.build(loaderParams, appAdLoader);
        boundToLoader = true;
        logDebug(StringDecoder.decode("") + appAdLoader.getSource().getSourceType());
        logDebug(StringDecoder.decode("") + appAdLoader.getPriorityS());
        logDebug(StringDecoder.decode("") + appAdLoader.getWeightL());
        logDebug(StringDecoder.decode(""));
        logDebug(StringDecoder.decode("") + appAdLoader.getPositionId());
        reporter.markCacheHit();
        currentChain.refresh();
    }

    /**
     * Same as bindLoader, except it keeps the loader's own session id, leaves the loader's
     * statistics and the bound flags untouched, and records no cache hit.
     */
    private void bindPresetLoader(PositionConfigBean config, AdLoader appAdLoader) {
        AdLoaderParams loaderParams = new AdLoaderParams();
        loaderParams.setAdWorker(this);
        loaderParams.setAdPosId(adPosId);
        loaderParams.setListener(adListener);
        loaderParams.setContext(context);
        loaderParams.setWorkerParams(workerParams);
        loaderParams.setStgId(config.getStgId());
        loaderParams.setAdPositionType(config.getAdPositionType());
        loaderParams.setPriorityType(appAdLoader.getPriorityS() == 0 ? 0 : 1);
        loaderParams.setSessionId(appAdLoader.getSessionId());
        currentChain = AdChainBuilder.build(loaderParams, appAdLoader);
        logDebug(StringDecoder.decode("") + appAdLoader.getSource().getSourceType());
        logDebug(StringDecoder.decode("") + appAdLoader.getPriorityS());
        logDebug(StringDecoder.decode("") + appAdLoader.getWeightL());
        logDebug(StringDecoder.decode(""));
        logDebug(StringDecoder.decode("") + appAdLoader.getPositionId());
        currentChain.refresh();
    }

    /**
     * 查找缓存中的广告位Loader：高价值缓存、共享缓存、默认缓存中取ecpm最高的一个
     */
    private AdLoader pickCachedLoader(PositionConfigBean config) {
        // The high-ecpm loader is compared with the shared loader first, then the default-pool
        // loader is the first argument in the outer comparison, so it wins ties. Example: high
        // 5.0, shared 7.0 and default 7.0 pick the default loader, while default 6.0 picks the
        // shared one.
        String effectivePosId = getEffectivePosId();
        String highEcpmKey = getAdPosTypeString();
        String shareKey = getAdPosTypeText();
        AdLoader highEcpmLoader;
        // The high-ecpm pool is consulted only when enabled for this position. An empty pool
        // triggers a refill request for the position type, but this lookup does not wait for it.
        if (HighEcpmPoolManager.getInstance().isEnabled(adPosId, config)) {
            highEcpmLoader = AdLoaderCache.highEcpmPool().getHighEcpmLoader(highEcpmKey, false);
            if (highEcpmLoader == null) {
                HighEcpmPoolManager.getInstance().requestFill(highEcpmKey);
            }
        } else {
            highEcpmLoader = null;
        }
        AdLoader sharedLoader = AdLoaderCache.sharePool().getSharedLoader(
                shareKey,
                getAdPosId(),
                getVAdPosId(),
                false
        );
        // A shared loader alone counts only when the share pool reports shared cache for this
        // effective id and key. Without that, and with neither a high-ecpm nor a default loader,
        // the result becomes null even if getSharedLoader returned one.
        boolean isCachedCodePool = AdLoaderCache.sharePool().hasSharedCache(effectivePosId, shareKey);
        AdLoader cacheLoader;
        if (config.isEnableCache()) {
            cacheLoader = AdLoaderCache.defaultPool().peekLoader(effectivePosId);
        } else {
            cacheLoader = null;
        }
        AdLoader appAdLoader = pickHigherEcpm(cacheLoader, pickHigherEcpm(highEcpmLoader, sharedLoader));
        if (highEcpmLoader == null && cacheLoader == null && !isCachedCodePool) {
            appAdLoader = null;
        }
        // When the high-ecpm loader lost to another pool, its bean records both its own ecpm and
        // the winner's ecpm.
        if (appAdLoader != null) {
            if (highEcpmLoader != null && appAdLoader != highEcpmLoader) {
                highEcpmLoader.getStatisticsAdBean().setAdPoolCachePlacementEcpm(highEcpmLoader.getEcpm());
                double ecpm = appAdLoader.getEcpm();
                highEcpmLoader.getStatisticsAdBean().setWinAdPoolCachePlacementEcpm(ecpm);
            }
            String positionInfo = StringDecoder.decode("") + appAdLoader.getPositionId();

            // Counts this reuse on the chosen loader before cacheKey is pointed at the pool it
            // came from.
            appAdLoader.addCacheQuoteCount();

            // 按命中的缓存池更新缓存标识
            if (appAdLoader.isHighEcpmPoolCache()) {
                cacheKey = highEcpmKey;
            } else if (appAdLoader.isAdCodeSharePoolCache()) {
                cacheKey = shareKey;
            } else {
                cacheKey = effectivePosId;
            }

            return appAdLoader;
        }
        return null;
    }

    /**
     * Collects one candidate per pool: high-ecpm when asked, shared, default, and SDK-load when
     * SdkLoadPolicy enables it. It sorts them with EcpmComparator and returns the first. An entry
     * is null when its pool has nothing, and checkOnly is passed through to each pool.
     */
    public AdLoader pickBestLoader(boolean includeHighEcpm, boolean checkOnly) {
        String effectivePosId = getEffectivePosId();
        String highEcpmKey = getAdPosTypeString();
        String shareKey = getAdPosTypeText();
        String sdkLoadKey = getAdPosTypeValue();
        List<AdLoader> list = new ArrayList<>();
        if (includeHighEcpm) {
            list.add(AdLoaderCache.highEcpmPool().getHighEcpmLoader(highEcpmKey, checkOnly));
        }
        list.add(AdLoaderCache.sharePool().getSharedLoader(shareKey, getAdPosId(), getVAdPosId(), checkOnly));
        list.add(AdLoaderCache.defaultPool().getCachedLoader(effectivePosId, checkOnly));
        PositionConfigBean config = AdConfigCache.getPositionConfig(adPosId);
        if (SdkLoadPolicy.getInstance().isEnabled(adPosId, config)) {
            list.add(AdLoaderCache.sdkLoadPool().getSdkLoadLoader(sdkLoadKey, checkOnly));
        }
        Collections.sort(list, new EcpmComparator());
        return list.get(0);
    }

    /**
     * Set when the ad is closed and cleared by createChain. In debug builds, replacing a chain
     * whose loader was neither shown nor closed shows a toast.
     */
    private boolean closedByUser;
    /**
     * Wrapper installed as adListener around the caller's listener and the shared list. It adds
     * timeout handling, reporting and the close flag before or after delegating to the superclass.
     */
    private class AdWorkerLoadListener extends AdWorkerListener {
        public AdWorkerLoadListener(IAdListener listener, @NonNull List<IAdListener> commonListener) {
            super(listener, commonListener);
        }

        private void reportShowed() {
            reporter.trackShowed(AdWorker.this, getCurrentLoader());
        }

        @Override
        public void onAdClosed() {
            closedByUser = true;
            super.onAdClosed();
        }

        @Override
        public void onAdFailed(String msg) {
            String failInfo = AdWorker.this + StringDecoder.decode("");

            stopPendingTimeout();

            if (StringDecoder.decode("").equals(msg)) {
                failedFlag = true;
            }
            super.onAdFailed(msg);
        }

        @Override
        public void onAdLoaded() {
            String loadInfo = AdWorker.this + StringDecoder.decode("");
            stopPendingTimeout();
            super.onAdLoaded();
            if (isDestroyed()) {
                AdLoader currentLoader = getCurrentLoader();
                if (currentLoader != null && !currentLoader.isHasTransferShow()
                        && !currentLoader.isCache() && currentLoader.getPriorityS() != 0) {
                    if (isPrefetchMode()) {
                        AdLoaderCache.highEcpmPool().putHighEcpmLoader(cacheKey, currentLoader);
                    } else {
                        AdLoaderCache.defaultPool().putLoader(cacheKey, currentLoader);
                    }
                }
            }
        }

        @Override
        public void onAdShowed() {
            ThreadUtils.runInUIThread(() -> reportShowed());
            super.onAdShowed();
        }

        @Override
        public void onAdShowFailed(ErrorInfo info) {
            reportShowErrorOnUi(info);
            super.onAdShowFailed(info);
        }

    }

    public void setListener(IAdListener listener) {
        // Each call builds a new wrapper around the given listener and the shared list; a null
        // listener still yields a wrapper.
        adListener = new AdWorkerLoadListener(listener, listeners);
    }

    void addListener(IAdListener listener) {
        // Appends to the list instance that setListener hands to each wrapper it builds.
        listeners.add(listener);
    }

    public IAdListener2 getAdListener() {
        return adListener;
    }

    public AdLoader getCurrentLoader() {
        // Delegates to the chain; returns null before any chain exists or after createChain
        // cleared it.
        if (currentChain == null) {
            return null;
        }
        return currentChain.getCurrentLoader();
    }

    public boolean isHighEcpmMode() {
        return hasFlag(4);
    }

    public boolean isCacheRequest() {
        return hasFlag(4);
    }

    public boolean isPresetMode() {
        return hasFlag(8);
    }

    public boolean isScenePreload() {
        return hasFlag(32);
    }

    public boolean isPrefetchMode() {
        return hasFlag(64);
    }

    public boolean isCachePoolMode() {
        return hasFlag(128);
    }

    public boolean isSharedCacheMode() {
        return hasFlag(512);
    }

    public boolean isSdkLoadMode() {
        return hasFlag(1024);
    }

    /**
     * True when there is no chain, or when every group from the head along getNextGroup reports
     * all loaded without success; any group that does not report this makes it false.
     */
    public boolean isAllChainDone() {
        if (currentChain == null) {
            return true;
        }
        AdStratifyGroup g = currentChain;
        while (g != null) {
            if (!g.isAllLoadedNoSuccess()) {
                return false;
            }
            g = g.getNextGroup();
        }
        return true;
    }

    public boolean isRewardMode() {
        return hasFlag(256);
    }

    public int getAdPositionType() {
        return adPositionType;
    }

    public long getStatLong(String catKey) {
        return reporter.getStatTime(catKey);
    }

    /**
     * Sends the load result for a session only once. The reported flag in LoadStatData stops
     * duplicate reports, and synchronized stops two threads from both passing that check. With a
     * loader, the loader's bean is filled and sent; without one, the session bean is sent as the
     * result. registerCacheOperate runs on every call, whether or not anything was reported.
     */
    public synchronized void reportRequestResult(String sessionId) {
        LoadStatData statData = getStatData(sessionId);
        boolean reported = statData.isReported();
        int fillCount = statData.getFillCount();
        int autoConfigWtfCount = statData.getAutoConfigWtfCount();
        int unitRequestNum = statData.getUnitRequestNum();
        String unitRequestType = statData.getUnitRequestType();
        StatisticsAdBean bean = statData.getStatisticsAdBean();
        boolean useLocalStg = bean.isUseLocalStg();
        String fetchLocalStgReason = bean.getFetchLocalStgReason();
        bean.setMSessionId(reporter.getMSessionId());
        if (!reported) {
            AdLoader loader = getCurrentLoader();
            long startRequestTime = bean.getStartRequestTime();
            long uptimeMillis = SystemClock.uptimeMillis();
            if (loader != null) {
                String posInfo = StringDecoder.decode("") + adPosId;
                String loaderInfo = StringDecoder.decode("")
                        + loader.getPositionId()
                        + StringDecoder.decode("")
                        + loader.getSceneAdId() + StringDecoder.decode("")
                        + loader.getEcpmByProperty();
                StatisticsAdBean loadStatistics;
                // A shared-pool loader loaded under another session has a bean from that session,
                // so the session's own bean is reported instead.
                if (loader.isAdCodeSharePoolCache() && !loader.getSessionId().equals(sessionId)) {
                    String shareInfo = StringDecoder.decode("") + adPosId;
                    loadStatistics = bean;
                } else {
                    loadStatistics = loader.getStatisticsAdBean();
                }
                applyPreloadType(loadStatistics, getReportConfig());
                // Flag 4 compares the cache placement from loadWithCacheInfo with the current
                // loader. cacheTake is their cache-time difference: a loader cache time of 1500
                // and a cache info time of 1000 give 500.
                if (isHighEcpmMode()) {
                    loadStatistics.setStgType(StringDecoder.decode(""));
                    loadStatistics.setCachePlacementId(bidResult.getPlacementId());
                    loadStatistics.setCacheSourceId(bidResult.getSourceId());
                    loadStatistics.setCachePlacementEcpm(bidResult.getEcpm());
                    loadStatistics.setCachePlacementPriority(bidResult.getPriority());
                    loadStatistics.setCurrentPlacementId(loader.getPositionId());
                    loadStatistics.setCurrentSourceId(loader.getSource().getSourceType());
                    loadStatistics.setCurrentPlacementEcpm(loader.getEcpm());
                    loadStatistics.setCurrentPlacementPriority(loader.getStatisticsAdBean().getPriority());
                    loadStatistics.setCacheTake(loader.getCacheTime() - bidResult.getCacheTime());
                } else if (isPrefetchMode()) {
                    loadStatistics.setStgType(StringDecoder.decode(""));
                } else if (isSdkLoadMode()) {
                    loadStatistics.setStgType(StringDecoder.decode(""));
                } else if (isRewardMode()) {
                    loadStatistics.setStgType(StringDecoder.decode(""));
                } else if (isSharedCacheMode()) {
                    loadStatistics.setStgType(StringDecoder.decode(""));
                }
                if (loader.getTargetWorker() != null) {
                    loadStatistics.setTargetAdWorkerHashCode(loader.getTargetWorker().hashCode());
                }
                loadStatistics.setHasAutoConfig(bean.getHasAutoConfig());
                loadStatistics.setPlacementId(loader.getPositionId());
                loadStatistics.setFillCount(fillCount);
                loadStatistics.setAutoConfigWtfCount(autoConfigWtfCount);
                loadStatistics.setUnitRequestNum(unitRequestNum);
                loadStatistics.setUnitRequestType(unitRequestType);
                loadStatistics.setOpenShare(loader.getStatisticsAdBean().isOpenShare());
                loadStatistics.setUseLocalStg(useLocalStg);
                loadStatistics.setFetchLocalStgReason(fetchLocalStgReason);
                // The duration runs from the start time set in onConfigLoaded, and a non-positive
                // value is recomputed from a fresh uptime. Example: start 2000 and finish 2600
                // give 600.
                long startTime = statData.getStartTime();
                long requestDuration = uptimeMillis - startTime;
                if (requestDuration <= 0L) {
                    requestDuration = SystemClock.uptimeMillis() - startTime;
                }
                reporter.setRequestTake(requestDuration);
                String takeInfo = StringDecoder.decode("")
                        + loadStatistics.getPlacementId() + StringDecoder.decode("")
                        + requestDuration;
                StatisticsHelper.trackLoadResult(loadStatistics, startTime, uptimeMillis, requestDuration);
                statData.setReported(true);
                // A chain-loaded report held back until now is sent once and its flag cleared.
                if (statData.isPendingChainReport()) {
                    statData.setPendingChainReport(false);
                    reporter.trackChainLoaded(currentChain);
                }
                StatisticsAdBean statisticsAdBean = loader.getStatisticsAdBean();
                // BidRecordManager is told the loader filled, with its true ecpm and the
                // wall-clock time rather than uptime.
                BidRecordManager.getInstance().notifyLoaded(true,
                        statisticsAdBean.getSessionId(),
                        loader.getSourceSessionId(),
                        statisticsAdBean.getAdPosId(),
                        loader.getPositionId(),
                        loader.getPositionType(),
                        statisticsAdBean.getTrueEcpm(),
                        statisticsAdBean.getSourceId(),
                        false,
                        System.currentTimeMillis());
            } else {
                // Without a loader, the session bean records the fill and request counts and a
                // finish time of now; its request take comes from the bean itself.
                applyPreloadType(bean, getReportConfig());
                if (isHighEcpmMode()) {
                    bean.setStgType(StringDecoder.decode(""));
                } else if (isPrefetchMode()) {
                    bean.setStgType(StringDecoder.decode(""));
                } else if (isSdkLoadMode()) {
                    bean.setStgType(StringDecoder.decode(""));
                } else if (isRewardMode()) {
                    bean.setStgType(StringDecoder.decode(""));
                } else if (isSharedCacheMode()) {
                    bean.setStgType(StringDecoder.decode(""));
                }
                bean.setTargetAdWorkerHashCode(hashCode());
                bean.setFillCount(fillCount);
                bean.setAutoConfigWtfCount(autoConfigWtfCount);
                bean.setUnitRequestNum(unitRequestNum);
                bean.setUnitRequestType(unitRequestType);
                bean.setFinishRequestTime(SystemClock.uptimeMillis());
                StatisticsHelper.trackLoadResult(bean, startRequestTime, uptimeMillis, bean.getAdRequestTake());
                String takeInfo = StringDecoder.decode("")
                        + adPosId + StringDecoder.decode("")
                        + bean.getAdRequestTake();
                reporter.setRequestTake(bean.getAdRequestTake());
                statData.setReported(true);
                if (statData.isPendingChainReport()) {
                    statData.setPendingChainReport(false);
                    reporter.trackChainLoaded(currentChain);
                }
            }
        }
        // Registers this worker's cache operate under cacheKey in the pool for its current mode.
        registerCacheOperate(cacheKey);
    }

    public void setHasAutoConfig(String sessionId, boolean hasAutoConfig) {
        getStatData(sessionId).getStatisticsAdBean().setHasAutoConfig(hasAutoConfig);
    }

    public boolean checkLoaderCanShow(AdLoader loader) {
        // Only the chain's head loader may show; without a chain no loader can.
        AdStratifyGroup chain = currentChain;
        if (chain != null) {
            return chain.isHeadLoader(loader);
        }
        return false;
    }

    public void setAdPath(SceneAdPath path) {
        // Null paths are ignored. Otherwise the path is stored on the request object, which
        // recreate passes on to the new worker.
        if (path == null) {
            return;
        }
        String pathInfo = StringDecoder.decode("") + path.getActivityEntrance() + StringDecoder.decode("") + path.getActivitySource();
        sceneRequest.setAdPath(path);
    }

    public Double getCachePrice() {
        // Null unless loadWithCacheInfo stored cache info; sent as cachePrice in config requests
        // and set on the session bean.
        CachePlacementInfo info = this.bidResult;
        if (info == null) {
            return null;
        }
        return info.getEcpm();
    }

    public Double getBidLimitEcpm() {
        HighEcpmPositionConfigBean.HighEcpmPositionConfigItem item = highEcpmItem;
        if (item == null) {
            return null;
        }
        return item.bidLimitEcpm;
    }

    public AdStratifyGroup getCurrentChain() {
        return currentChain;
    }

    /**
     * Counters live in the session's LoadStatData and are copied into the result in
     * reportRequestResult; an unknown session id creates a new entry.
     */
    public void increaseFillCount(String sessionId) {
        LoadStatData statistics = getStatData(sessionId);
        statistics.setFillCount(statistics.getFillCount() + 1);
    }

    public void increaseUnitRequestNum(String sessionId) {
        LoadStatData statistics = getStatData(sessionId);
        statistics.setUnitRequestNum(statistics.getUnitRequestNum() + 1);
    }

    public void setAutoConfigWtfCount(String sessionId, int count) {
        getStatData(sessionId).setAutoConfigWtfCount(count);
    }

    public SessionInfo getReportConfig() {
        return reporter.getSessionInfo();
    }

    private void postResultToUi() {
        // SDK-load and prefetch replays start on a background executor and come here to switch
        // back to the UI thread.
        ThreadUtils.runInUIThread(() -> deliverResult());
    }

    private void postHighEcpmResultToUi() {
        ThreadUtils.runInUIThread(() -> deliverHighEcpmResult());
    }

    private boolean hasFlag(int flag) {
        // Tests that every bit of flag is set, so a multi-bit mask such as 2|256 matches only when
        // both bits are present.
        return (stateFlags & flag) == flag;
    }

    // 加载超时：结束等待，未正常结束时从监控中移除
    private void resumeAfterDelay() {
        // Clears the pending flag so a new normal load may start. AdWorkerMonitor releases the
        // worker here only if no loaded or failed callback arrived first.
        requestPending.compareAndSet(true, false);
        if (!finished) {
            AdWorkerMonitor.getInstance().remove(this);
        }
    }

    public void cancelRequest() {
        // Destruction is posted to the UI thread, and isDestroyed stays false until it runs.
        ThreadUtils.runInUIThread(() -> destroyOnUi(), false);
    }

    /**
     * Marks the worker destroyed first so later config callbacks return early, then detaches the
     * caller's listener from the wrapper. The current loader is destroyed only when
     * AdWorkerMonitor released this worker and the ad was already shown; an unshown loader is not
     * destroyed. context and workerParams are cleared last.
     */
    private void destroyOnUi() {
        String destroyInfo = this + StringDecoder.decode("");
        destroyed.set(true);
        AdWorkerListener listenerWrapper = this.adListener;
        if (listenerWrapper != null) {
            listenerWrapper.setDelegate(null);
        }
        AdLoader loader = getCurrentLoader();
        if (loader != null) {
            if (AdWorkerMonitor.getInstance().release(this) && loader.isHasTransferShow()) {
                destroyLoader(loader);
            }
        }
        context = null;
        workerParams = null;
    }

    /**
     * Builds a new worker for the same request, with no listener and empty flags. After
     * cancelRequest the context is null, so the application context is used, and workerParams is
     * null too. Otherwise the params' event data is reset and the same params object goes to the
     * new worker.
     */
    public static AdWorker recreate(AdWorker worker) {
        Context context = worker.context;
        if (context == null) {
            context = AdSdkFacade.getApplication();
        }
        AdWorkerParams params = worker.workerParams;
        if (params != null) {
            params.resetEventDataJsonObject();
        }
        return new AdWorker(context, worker.sceneRequest, worker.workerParams);
    }

    @Keep
    public boolean isReady() {
        return currentChain != null && currentChain.isReady();
    }

    /**
     * Cancels the timeout posted in onConfigLoaded, releases the pending flag and marks the load
     * finished, so resumeAfterDelay neither runs nor removes the worker from AdWorkerMonitor.
     */
    private void stopPendingTimeout() {
        mainHandler.removeCallbacksAndMessages(null);
        requestPending.compareAndSet(true, false);
        finished = true;
    }

    public void setAutoStrategyTable(String sessionId, AutoStrategyUtil.StrategyResult strategyResult) {
        // Null results are ignored. Otherwise the session bean gets the bid source, ecpm gap,
        // strategy id and auto strategy type 2, plus the level and price range when a table is
        // present.
        if (strategyResult == null) {
            return;
        }
        StatisticsAdBean loadStatisticsBean = getStatData(sessionId).getStatisticsAdBean();
        if (loadStatisticsBean != null) {
            loadStatisticsBean.setBidSourceId(strategyResult.sourceKey);
            loadStatisticsBean.setBidPrice(strategyResult.ecpmGap);
            loadStatisticsBean.setAutoStrategyVersion(strategyResult.strategyId);
            loadStatisticsBean.setAutoStrategyType(2);

            StrategyTable strategyTable = strategyResult.strategyTable;
            if (strategyTable != null) {
                loadStatisticsBean.setBidLevel(strategyTable.getAbscissa());
                loadStatisticsBean.setBidRange(strategyResult.strategyTable.getBidPriceLow(), strategyResult.strategyTable.getBidPriceHigh());
            }
        }
    }

    private void clearFlags() {
        stateFlags = 0;
    }

    public void copyLoaderStats(String sessionId, AdLoader param) {
        // Copies request ids, source, placement and both ecpm values from a loader's bean into the
        // session bean; nothing happens while the session has no bean yet.
        LoadStatData statistics = getStatData(sessionId);
        StatisticsAdBean bean = param.getStatisticsAdBean();
        StatisticsAdBean statBean = statistics.getStatisticsAdBean();
        if (statBean != null) {
            statBean.setCsjRequestId(bean.getCsjRequestId());
            statBean.setPlacementRequestId(bean.getPlacementRequestId());
            statBean.setSourceId(bean.getSourceId());
            statBean.setPlacementId(bean.getPlacementId());
            statBean.setAdEcpm(bean.getAdEcpm());
            statBean.setAdEcpmReveal(bean.getTrueEcpm());
            statBean.setOpenShare(bean.isOpenShare());
        }
    }

    /**
     * Counts groups by following getNextGroup. A bid group is first swapped for its first inner
     * group, so the inner groups are counted. Example: a bid head whose first inner group links to
     * two more gives 3, and no chain gives 0.
     */
    public int countChainLength() {
        AdStratifyGroup chain = currentChain;
        if (chain instanceof BidStratifyGroup) {
            chain = ((BidStratifyGroup) chain).getFirstGroup();
        }
        int length = 0;
        while (chain != null) {
            chain = chain.getNextGroup();
            length++;
        }
        return length;
    }

    /**
     * Replays the stored config result under a new session. A successful config goes to
     * onConfigLoaded and any other to onConfigFailed with code -1; a missing result or config
     * fails the listener.
     */
    private void deliverResult() {
        PositionConfigResult result = requestResult;
        if (result != null && result.getConfig() != null) {
            String sessionId = StatisticsHelper.newSessionId();
            getStatData(sessionId).setConfigStartTime(SystemClock.uptimeMillis());
            if (requestResult.getConfig().isSuccess()) {
                new WorkerLoadCallback(this, sessionId).onConfigLoaded(requestResult.getConfig());
            } else {
                new WorkerLoadCallback(this, sessionId).onConfigFailed(-1, requestResult.getConfig().errorMsg);
            }
        } else {
            if (adListener != null) {
                adListener.onAdFailed(StringDecoder.decode(""));
            }
        }
    }

    /**
     * Same replay for the prefetch item, except that the config start time is the one handed to
     * loadWithHighEcpm instead of now.
     */
    private void deliverHighEcpmResult() {
        if (highEcpmItem != null) {
            String sessionId = StatisticsHelper.newSessionId();
            getStatData(sessionId).setConfigStartTime(highEcpmStartTime);
            if (highEcpmItem.isSuccess()) {
                new WorkerLoadCallback(this, sessionId).onConfigLoaded(highEcpmItem);
            } else {
                new WorkerLoadCallback(this, sessionId).onConfigFailed(-1, highEcpmItem.errorMsg);
            }
        } else {
            if (adListener != null) {
                adListener.onAdFailed(StringDecoder.decode(""));
            }
        }
    }

    /**
     * With neither an ad config nor a bid strategy, the old chain is destroyed and currentChain
     * left null, which onConfigLoaded reports as a failure. Otherwise the old chain is destroyed
     * and a new one is created. isPreload is true for any of the single, flag-4, scene, prefetch
     * or SDK-load bits, and configRequestTake is now minus loadStartTime.
     */
    private void createChain(String sessionId, PositionConfigBean config) {
        if (config.getAdConfig() == null && !config.isBidStrategy()) {
            if (currentChain != null) {
                currentChain.destroy();
                currentChain = null;
            }
            return;
        }
        AdStratifyGroup chain = currentChain;
        if (chain != null) {
            if (AdSdkFacade.isDebug()) {
                AdLoader loader = getCurrentLoader();
                if (loader != null && !loader.isHasTransferShow() && !closedByUser) {
                    ToastUtils.showShort(StringDecoder.decode(""));
                }
            }
            closedByUser = false;
            currentChain.destroy();
        }
        long configRequestTake = SystemClock.uptimeMillis() - loadStartTime;
        boolean isPreload = isSingleMode() || isHighEcpmMode() || isScenePreload() || isPrefetchMode() || isSdkLoadMode();
        AdChainCreator.Params params = new AdChainCreator.Params();
        params.sessionId = sessionId;
        params.productId = productId;
        params.isPreload = isPreload;
        params.context = context;
        params.adWorker = this;
        params.positionConfig = config;
        params.sceneAdRequest = sceneRequest;
        params.configRequestTake = configRequestTake;
        currentChain = AdChainCreator.create(params);
    }

    /**
     * Creates the session's LoadStatData on first use, seeded with this position's auto config
     * info; later calls with the same id return that same object.
     */
    LoadStatData getStatData(String sessionId) {
        LoadStatData statistics;
        if (statMap.containsKey(sessionId)) {
            statistics = statMap.get(sessionId);
        } else {
            statistics = new LoadStatData();
            statistics.setAutoConfigInfo(AdConfigManager.getInstance().getAutoConfigInfo(adPosId));
            statMap.put(sessionId, statistics);
        }
        return statistics;
    }

    /**
     * The operate is chosen once, from the mode at first call, and keyed by cacheKey as it is at
     * that moment.
     */
    public ICacheOperate getCacheOperate() {
        ICacheOperate operate = this.cacheOperate;
        if (operate != null) {
            return operate;
        }
        if (isPrefetchMode()) {
            cacheOperate = AdLoaderCache.highEcpmOperate(cacheKey);
        } else if (isSdkLoadMode()) {
            cacheOperate = AdLoaderCache.sdkLoadOperate(cacheKey);
        } else {
            cacheOperate = AdLoaderCache.defaultOperate(cacheKey);
        }
        return cacheOperate;
    }

    /**
     * The pool that receives the operate follows the current mode, while the operate itself may
     * have been chosen under an earlier mode.
     */
    public void registerCacheOperate(String key) {
        ICacheOperate operate = getCacheOperate();
        if (isPrefetchMode()) {
            AdLoaderCache.highEcpmPool().setCacheOperate(key, operate);
        } else if (isSdkLoadMode()) {
            AdLoaderCache.sdkLoadPool().setCacheOperate(key, operate);
        } else {
            AdLoaderCache.defaultPool().setCacheOperate(key, operate);
        }
    }

    // 根据加载链各层级情况记录单元请求类型
    private void updateUnitRequestType(String sessionId) {
        // Group types below 2 count as low and the rest as high, and the loop stops once both
        // kinds are seen. The label depends on whether any high group exists and whether the head
        // is a bid group. Example: a bid head with group types 1 and 3 gets the high bid label.
        AdStratifyGroup chain = currentChain;
        boolean isBidGroup = chain instanceof BidStratifyGroup;
        boolean hasHighLevel = false;
        boolean hasLowLevel = false;
        for (; chain != null; chain = chain.getNextGroup()) {
            if (chain.getGroupType() < 2) {
                hasLowLevel = true;
            } else {
                hasHighLevel = true;
            }
            if (hasLowLevel && hasHighLevel) {
                break;
            }
        }
        String requestType = hasHighLevel
                ? isBidGroup ? StringDecoder.decode("") : StringDecoder.decode("")
                : isBidGroup ? StringDecoder.decode("") : StringDecoder.decode("");
        getStatData(sessionId).setUnitRequestType(requestType);
    }

    /**
     * True once reportRequestResult has sent this session's result.
     */
    public boolean isFillDone(String sessionId) {
        return getStatData(sessionId).isReported();
    }

    public boolean isLoadFinished(String sessionId) {
        return getStatData(sessionId).isLoadFinished();
    }

    public String getUnitRequestType(String sessionId) {
        return getStatData(sessionId).getUnitRequestType();
    }

    public int getUnitRequestNum(String sessionId) {
        return getStatData(sessionId).getUnitRequestNum();
    }

    public boolean isRequestBound() {
        return boundToLoader;
    }

    public String getDebugLog() {
        // Creates the log on first use so callers always get a string.
        if (debugLog == null) {
            debugLog = new StringBuilder("");
        }
        return debugLog.toString();
    }

    /**
     * This getter, getAdPosTypeText and getAdPosTypeValue all return the decimal string of
     * adPositionType; they serve as the high-ecpm, shared and SDK-load pool keys.
     */
    public String getAdPosTypeString() {
        return String.valueOf(adPositionType);
    }


    public String getAdPosTypeText() {
        return String.valueOf(adPositionType);
    }

    public boolean isBackgroundLoadEnabled() {
        return hasFlag(16);
    }

    public void resetAndLoad() {
        // The only entry point that sets flag 1, which enables the occupancy check, the in-flight
        // reuse and the cached-loader lookup in startLoadRequest and onConfigLoaded.
        String loadInfo = this + StringDecoder.decode("");

        clearFlags();

        addFlag(1);
        startLoadRequest();
    }

    public void reloadOnCacheMiss() {
        // Shared-cache single preload: 2|512 gives 514, and applyPreloadType gives it 2.
        clearFlags();
        addFlag(512);
        addFlag(2);
        startLoadRequest();
    }

    public String logDebug(String text) {
        // Appends a line only in debug builds and returns the whole log so far; outside debug
        // builds nothing is stored.
        if (!AdSdkFacade.isDebug()) {
            return StringDecoder.decode("");
        }
        if (debugLog == null) {
            debugLog = new StringBuilder("");
        }
        debugLog.append(text);
        debugLog.append("\n");
        return debugLog.toString();
    }

    public String getEffectivePosId() {
        // vAdPosId wins when non-empty. Example: adPosId p1 with vAdPosId v9 gives v9, and with an
        // empty vAdPosId gives p1.
        if (TextUtils.isEmpty(vAdPosId)) {
            return adPosId;
        }
        return vAdPosId;
    }

    public AdPlacementInfo getAdInfo() {
        AdLoader loader = getCurrentLoader();
        if (loader != null) {
            return loader.getAdInfo();
        }
        return null;
    }

    public String getVAdPosId() {
        return vAdPosId;
    }

    public AdSource getSource() {
        AdLoader loader = getCurrentLoader();
        return loader != null ? loader.getSource() : null;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public boolean isSupportNativeRender() {
        return getCurrentLoader() != null && getCurrentLoader().isSupportNativeRender();
    }

    public AdWorkerParams getWorkerParams() {
        return workerParams;
    }

}
