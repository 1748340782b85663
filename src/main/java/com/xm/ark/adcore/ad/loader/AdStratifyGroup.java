/*
 * Manages one tier of an ad waterfall: a doubly linked chain of AdLoader objects held by
 * firstLoader and lastLoader through each loader's pre/next links, plus a link to a following tier
 * of the same class. Loaders join through appendLoader, insertLoaderHead or setFirstLoader, which
 * also set the loader's parent group and index, and leave through removeLoader, which hands the
 * work to whichever group owns the loader. Failure reports are posted to the UI thread and
 * accepted once per loader, marking it processed so checkLoaderChain can tell when the whole tier
 * is done and checkAndLoadNext may start the next tier. Subclasses supply showing, readiness,
 * refresh and loader selection, while computeStrategy turns per-source eCPM stats into strategy
 * results shared along the group chain.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.cache.AdLoaderCache;
import com.xm.ark.adcore.ad.loader.cache.AdConfigCache;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.manager.AutoStrategyUtil;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.managers.BidRecordManager;
import com.xm.ark.base.utils.thread.ThreadUtils;
import com.obraren.step_obraren.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import unnamed.DebugLog;

/**
 * 水位线策略管理类
 */
public abstract class AdStratifyGroup{
    protected final int groupType;
    protected final String sourceName;
    protected final String adTypeName;
    protected final AdWorker worker;
    protected String adKey;
    protected boolean finished;
    /**
     * Head of the loader chain; null means the tier holds no loaders, which isLoaderListEmpty and
     * the chain walks rely on.
     */
    protected AdLoader firstLoader;
    /**
     * Tail of the chain, used by appendLoader to link new loaders; it is only meaningful while
     * firstLoader is non-null.
     */
    protected AdLoader lastLoader;
    /**
     * Following tier; setNextGroup only accepts a group of exactly this runtime class, and destroy
     * cascades along this link.
     */
    protected AdStratifyGroup nextGroup;
    protected long lastLoadTime;
    protected final AdWorkerParams workerParams;
    /**
     * Diagnostic text collected by the chain operations and written out by checkLoaderChain when
     * it breaks a cycle.
     */
    protected StringBuffer logBuffer;
    protected boolean paused;
    protected final String workerId;
    @Nullable
    protected IAdListener2 adListener;
    protected final Context context;
    protected boolean destroyed;
    private final int slotIndex;
    protected boolean hasSelected;
    protected boolean biddingEnabled;
    protected boolean loadCanceled;
    public String logTag;
    public String workerTag;
    protected List<AdLoader> loaderList;
    /**
     * Per-source strategy results from the last computeStrategy run; the same map is also pushed
     * into every group along the chain.
     */
    protected Map<String, AutoStrategyUtil.StrategyResult> statResults;
    protected AdLoaderParams.StatsHolder statsHolder;
    protected boolean cacheEnabled;
    protected boolean autoRefresh;
    protected boolean strictOrder;
    @Nullable
    protected final String sessionId;

    /**
     * Copies the load parameters once; cacheEnabled is read from the global AdConfigManager here,
     * so later config changes do not affect an existing group.
     */
    public AdStratifyGroup(AdLoaderParams param) {
        worker = param.getWorker();
        adKey = param.getSessionId();
        groupType = param.getGroupType();
        sourceName = param.getSourceName();
        adTypeName = param.getAdTypeName();
        workerId = worker.getCacheKey();
        adListener = param.getAdListener();
        workerParams = param.getWorkerParams();
        context = param.getContext();
        slotIndex = param.getSlotIndex();
        statsHolder = param.getStatsHolder();
        finished = false;
        workerTag = worker.getLogTag() + StringDecoder.decode("");
        loaderList = new ArrayList();
        cacheEnabled = AdConfigManager.getInstance().isCacheEnabled();
        logBuffer = new StringBuffer();
        autoRefresh = param.isAutoRefresh();
        strictOrder = param.isStrictOrder();
        sessionId = param.getStgId();
    }

    private void handleFailed(AdLoader loader) {
        // The flag makes each loader report failure at most once, even if both the plain and the
        // bid failure paths reach it.
        if (loader.hasCallBackADLoadORADFailed) return;
        // Marking the loader processed is what lets checkLoaderChain count it as done.
        loader.markParentHasProcess();
        loader.hasCallBackADLoadORADFailed = true;
        onLoadFailedCallback(loader);
    }

    public abstract void showAd(Activity activity, int mOffset);

    public abstract boolean isReady();

    protected abstract void onLoadFailedCallback(AdLoader loader);

    public abstract void refresh();

    protected abstract void onLoaderFailed(AdLoader loader);

    protected abstract void loadNextGroup();

    private void handleBidFailed(AdLoader loader) {
        // Same once-only guard as handleFailed, but this path calls onLoaderFailed and, when
        // bidding is on, also records a failed bid result with the loader's session, position,
        // true eCPM, source id and the current time.
        if (loader.hasCallBackADLoadORADFailed) return;
        loader.markParentHasProcess();
        loader.hasCallBackADLoadORADFailed = true;
        onLoaderFailed(loader);
        if (biddingEnabled) {
            BidRecordManager.getInstance().notifyLoaded(false, loader.getStatisticsAdBean().getSessionId(),
                    loader.getSourceSessionId(), loader.getStatisticsAdBean().getAdPosId(),
                    loader.getPositionId(), loader.getPositionType(),
                    loader.getStatisticsAdBean().getTrueEcpm(), loader.getStatisticsAdBean().getSourceId(),
                    false, System.currentTimeMillis());
        }
    }

    /**
     * 从链表中移除广告位; 属于其他分组时交给所属分组处理
     */
    private void removeLoaderInternal(AdLoader loader, boolean needCheckDestroy) {
        // A null loader is ignored rather than treated as an error.
        if (loader == null) {
            return;
        }
        AdStratifyGroup parentGroup = loader.getParentAdLoaderStratifyGroup();
        // Only the owning group unlinks the loader; a loader owned by another group is forwarded
        // to that group's own removeLoaderInternal.
        if (parentGroup == this) {
            AdLoader curLoader = firstLoader;
            if (loader != curLoader) {
                // Walks from the head to find the loader; if it is not in this chain the walk ends
                // at null and nothing is unlinked.
                while (curLoader != null && curLoader != loader) {
                    curLoader = curLoader.getNextLoader();
                }
                if (curLoader == firstLoader) {
                    curLoader = null;
                }
            }
            if (curLoader != null) {
                // Three cases: removing the head moves firstLoader forward, removing the tail
                // moves lastLoader back and cuts its next link, and a middle loader is bridged by
                // joining its neighbours.
                if (curLoader == firstLoader) {
                    firstLoader = curLoader.getNextLoader();
                } else if (curLoader == lastLoader) {
                    lastLoader = curLoader.getPreLoader();
                    if (curLoader.getPreLoader() != null) {
                        curLoader.getPreLoader().setNextLoader(null);
                    }
                } else {
                    if (curLoader.getPreLoader() != null) {
                        curLoader.getPreLoader().setNextLoader(curLoader.getNextLoader());
                    }
                    if (curLoader.getNextLoader() != null) {
                        curLoader.getNextLoader().setPreLoader(curLoader.getPreLoader());
                    }
                }
                // The removed loader keeps no links, so it can be reinserted elsewhere without
                // dragging its old neighbours along.
                curLoader.setPreLoader(null);
                curLoader.setNextLoader(null);
            }
            // With needCheckDestroy true the loader is also disconnected; insertLoaderHead passes
            // false because it reuses the loader at once.
            if (needCheckDestroy) {
                loader.disconnect();
            }
        } else if (parentGroup != null) {
            parentGroup.removeLoaderInternal(loader, needCheckDestroy);
        } else if (loader.getPreLoader() != null || loader.getNextLoader() != null) {
            logBuffer.append(StringDecoder.decode(""));
            logBuffer.append(StringDecoder.decode(""));
        }
    }

    /**
     * 从分池中获取第一个广告
     */
    protected boolean tryReplaceLoader(AdLoader lastLoader) {
        if (worker != null) {
            // Replacement is tried only in cache-pool mode; otherwise, or with no worker, the
            // method returns false and the chain is left as is.
            if (worker.isCachePoolMode()) {
                AdLoader cacheLoader = AdLoaderCache.sharePool().getSharedLoader(worker.getAdPosTypeText(), worker.getAdPosId(), worker.getVAdPosId(), false);
                if (cacheLoader != null) {
                    // A shared loader is only taken when it belongs to a different worker.
                    if (cacheLoader.getTargetWorker() != worker) {
                        // With no current loader the shared loader simply becomes the sole head
                        // and the group is marked selected.
                        if (lastLoader == null) {
                            AdLoader newCacheLoader = AdLoaderCache.sharePool().getSharedLoader(worker.getAdPosTypeText(), worker.getAdPosId(), worker.getVAdPosId(), false);
                            if (newCacheLoader != null) {
                                logBuffer.append(StringDecoder.decode(""));
                                setFirstLoader(newCacheLoader);//添加这个之后 firstLoader == lastLoader
                                hasSelected = true;
                                return true;
                            }
                        } else {
                            // With a current loader, the shared one replaces it only when its eCPM
                            // is strictly higher; for example current 5.0 against shared 8.0
                            // swaps, while 8.0 against 8.0 keeps the current loader.
                            if (lastLoader.getEcpm() < cacheLoader.getEcpm()) {//缓存广告比当前广告的 ecpm 高
                                AdLoader newCacheLoader = AdLoaderCache.sharePool().getSharedLoader(worker.getAdPosTypeText(), worker.getAdPosId(), worker.getVAdPosId(), false);
                                if (newCacheLoader != null) {
                                    logBuffer.append(StringDecoder.decode(""));
                                    // The displaced loader is re-registered, cached in the worker
                                    // under workerId and its stats copied onto its target worker
                                    // before the shared loader takes the head.
                                    addLoader(lastLoader);
                                    bindWorkerLoader(workerId, lastLoader);
                                    if (lastLoader.getTargetWorker() != null) {
                                        lastLoader.getTargetWorker().copyLoaderStats(lastLoader.getSessionId(), lastLoader);
                                    }

                                    logBuffer.append(StringDecoder.decode(""));
                                    setFirstLoader(newCacheLoader);
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    // 是否可以升级
                    boolean canUpGrade = StrategyTracker.getInstance().canUpgrade(worker.getAdPosId(), AdConfigCache.getPositionConfig(worker.getAdPosId()));
                    if (lastLoader == null && canUpGrade) {
                        AdLoader cacheBestLoader = AdLoaderCache.defaultPool().peekLoader(worker.getCacheKey());
                        if (cacheBestLoader != null) {
                            logBuffer.append(StringDecoder.decode(""));
                            setFirstLoader(cacheBestLoader);
                            hasSelected = true;
                            return true;
                        }
                    }

                }
            }
        }
        return false;
    }

    /**
     * Adds the loader at the tail, takes ownership of it and stores its position; for a chain A,B
     * the new loader gets index 2.
     */
    public void appendLoader(AdLoader loader) {
        logBuffer.append(StringDecoder.decode("")).append(loader.getPositionId())
                .append(StringDecoder.decode("")).append(loader.getWeightL()).append(StringDecoder.decode(""));
        if (firstLoader == null) {
            firstLoader = loader;
        } else {
            lastLoader.setNextLoader(loader);
            loader.setPreLoader(lastLoader);
        }
        lastLoader = loader;
        loader.setParentAdLoaderStratifyGroup(this);
        // indexOfLoader walks the chain from the head, so the index reflects the chain after the
        // link is made.
        loader.setCurrentIndex(indexOfLoader(loader));
    }

    public void addLoader(AdLoader loader) {
        removeLoader(loader, true);
    }

    public AdWorker getWorker() {
        return worker;
    }

    /**
     * Counts steps from the head: in a chain A,B,C the index of C is 2, an empty chain gives -1,
     * and a loader not in the chain gives the chain length, here 3.
     */
    protected int indexOfLoader(AdLoader loader) {
        int index = -1;
        if (firstLoader == null) {
            return index;
        }
        AdLoader curLoader = firstLoader;
        index = 0;
        while (curLoader != null && curLoader != loader) {
            curLoader = curLoader.getNextLoader();
            index++;
        }
        return index;
    }

    public void removeLoader(AdLoader loader, boolean needCheckDestroy) {
        logBuffer.append(StringDecoder.decode("")).append(loader.getPositionId())
                .append(StringDecoder.decode("")).append(loader.getWeightL()).append(StringDecoder.decode(""));
        removeLoaderInternal(loader, needCheckDestroy);
    }

    public boolean isFinished() {
        return finished;
    }

    protected void checkAndLoadNext() {
        // Moves on to the next tier only once, while no next group exists, and only after every
        // loader in this tier has been processed.
        if (nextGroup == null && checkLoaderChain()) {
            loadNextGroup();
        }
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * With destroyAll only the head loader's destroy is called; in both cases the head reference
     * is cleared, so the tier then reads as empty.
     */
    public void destroyLoader(boolean destroyAll) {
        if (firstLoader == null) {
            return;
        }
        if (destroyAll) {
            firstLoader.destroy();
        }
        firstLoader = null;
    }

    protected void postFailed(AdLoader loader) {
        // Failures are funnelled onto the UI thread so handleFailed and the subclass callback run
        // on one thread.
        ThreadUtils.runInUIThread(() -> {
            handleFailed(loader);
        }, false);
    }

    /**
     * 插入广告位的头部
     */
    public void insertLoaderHead(AdLoader loader) {
        logBuffer.append(StringDecoder.decode("")).append(loader.getPositionId())
                .append(StringDecoder.decode("")).append(loader.getWeightL()).append(StringDecoder.decode(""));
        // Inserting the current head again is a no-op, which keeps its links intact.
        if (loader == firstLoader) {
            return;
        }
        logBuffer.append(StringDecoder.decode(""));
        // The loader is first unlinked from wherever it sits, without disconnecting it, so it can
        // be placed at the front.
        removeLoader(loader, false);
        if (firstLoader != null) {
            firstLoader.setPreLoader(loader);
            loader.setNextLoader(firstLoader);
            // If the old head had no successor it was the only loader, so it becomes the tail
            // behind the new head.
            if (firstLoader.getNextLoader() == null) {
                lastLoader = firstLoader;
            }
        } else {
            // In an empty chain the loader becomes both head and tail with no links.
            loader.setPreLoader(null);
            loader.setNextLoader(null);
            lastLoader = loader;
        }
        firstLoader = loader;
        loader.setParentAdLoaderStratifyGroup(this);
        loader.setCurrentIndex(indexOfLoader(loader));
    }

    public void bindWorkerLoader(String poolKey, AdLoader loader) {
        worker.cacheLoader(poolKey, loader);
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    /**
     * 比较两个广告位的优劣
     *
     * @return loader1 比 loader2 更优返回 1, 否则返回 -1, 两者都为空返回 0
     */
    protected int compareLoaders(AdLoader loader1, AdLoader loader2) {
        // Loaders are ranked by eCPM, then priority, then weight; for example equal eCPM 3.0 with
        // priorities 2 and 1 gives 1, and a full tie gives -1 because only a strictly greater
        // weight wins.
        if (loader1 != null && loader2 != null) {
            if (loader1.getEcpm() == loader2.getEcpm()) {
                if (loader1.getPriorityS() == loader2.getPriorityS()) {
                    return loader1.getWeightL() > loader2.getWeightL() ? 1 : -1;
                } else {
                    return loader1.getPriorityS() > loader2.getPriorityS() ? 1 : -1;
                }
            } else {
                return loader1.getEcpm() > loader2.getEcpm() ? 1 : -1;
            }
        } else if (loader1 != null && loader2 == null) {
            return 1;
        } else if (loader1 == null && loader2 != null) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns false as soon as any loader is still waiting for a result or has loaded
     * successfully; an empty chain returns true.
     */
    public boolean isAllLoadedNoSuccess() {
        AdLoader curLoader = firstLoader;
        while (curLoader != null) {
            if (!curLoader.mHasLoadResult) {
                return false;
            } else if (curLoader.loadSucceed) {
                return false;
            }
            curLoader = curLoader.getNextLoader();
        }
        return true;
    }

    public boolean isHeadLoader(AdLoader loader) {
        // Relies on the subclass's fetchLoader; a null result means no loader counts as head.
        AdLoader loader1 = fetchLoader(false);
        return loader1 != null && loader1 == loader;
    }

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    /**
     * 每层等待时长：广告位类型配置的 bestWaiting
     */
    public long getWaitingTime() {
        return AdConfigManager.getInstance().getPositionTypeConfig(worker.getAdPositionType()).bestWaiting;
    }

    /**
     * 判断加载器是否已经处理过
     */
    protected boolean isLoaderProcessed(AdLoader loader) {
        // True once the loader has reported a result through handleFailed or handleBidFailed, or
        // has otherwise been marked processed.
        return loader.isParentHasProcess();
    }

    public boolean isSelected() {
        return hasSelected;
    }

    /**
     * 使用enCPM计算策略配置
     */
    protected void computeStrategy(Map<String, Double> stats, AdStratifyGroup parentGroup) {
        // Negative eCPM values mark sources with no fill and are left out of the max and the
        // average.
        double averageEcpm = 0;
        double maxEcpm = 0;
        Map<String, AutoStrategyUtil.StrategyResult> sResults = null;
        AutoStrategyUtil.StrategyResult result;
        String maxEcpmKey = StringDecoder.decode("");
        // For example stats a=2.0, b=4.0, c=-1.0 give two valid entries, max 4.0 under key b and
        // average 3.0, which is then added to stats under its own key.
        if (stats.size() > 0) {
            sResults = new HashMap();
            int totalValid = 0;
            for (Map.Entry<String, Double> entry : stats.entrySet()) {
                double ecpm = entry.getValue();
                final String sourceKey = entry.getKey();
                if (ecpm < 0.0) {
                    continue;
                }
                ++totalValid;
                if (maxEcpm < ecpm) {
                    maxEcpm = ecpm;
                    maxEcpmKey = sourceKey;
                }
                averageEcpm += ecpm;
            }
            // The average is divided only when positive, so with no valid entries there is no
            // division by zero and the average stays 0.
            if (averageEcpm > 0) {
                averageEcpm = averageEcpm / totalValid;
            }
            stats.put(StringDecoder.decode(""), averageEcpm);
            result = null;
            for (Map.Entry<String, Double> entry : stats.entrySet()) {
                double ecpm = entry.getValue();
                final String sourceKey = entry.getKey();
                // Without a parent group every source maps to a null result and no strategy is
                // matched.
                if (parentGroup == null) {
                    sResults.put(sourceKey, null);
                } else {
                    int isNoFill = 0;
                    // A no-fill source is matched at the max eCPM and its result is pointed at the
                    // max source key; in the example, c is matched at 4.0 and gets key b.
                    if (ecpm < 0.0) {
                        ecpm = maxEcpm;
                        isNoFill = 1;
                    }
                    AutoStrategyUtil.StrategyResult strategyResult = AutoStrategyUtil.matchAutoStrategy(sessionId, ecpm, sourceKey);
                    // The first matched result is kept unless the max-eCPM source comes later,
                    // whose result then takes over.
                    if (result == null || sourceKey.equals(maxEcpmKey)) {
                        result = strategyResult;
                    }
                    if (strategyResult == null) {
                        AdConfigManager.getInstance().onStrategyMissing(parentGroup.getSourceName());
                        sResults.put(sourceKey, null);
                    } else {
                        // Every matched result carries the max eCPM and the average as secondary
                        // eCPM, whatever its own source value.
                        strategyResult.ecpm = maxEcpm;
                        strategyResult.secondaryEcpm = averageEcpm;
                        if (isNoFill != 0) {
                            strategyResult.sourceKey = maxEcpmKey;
                        }
                        sResults.put(sourceKey, strategyResult);
                    }
                }
            }
        } else {
            result = null;
        }
        statResults = sResults;
        // When nothing was matched, a result is created directly from the max, the average and the
        // max key.
        if (result == null) {
            result = AutoStrategyUtil.StrategyResult.create(sessionId, maxEcpm, averageEcpm, maxEcpmKey);
        }
        if (getWorker() != null) {
            getWorker().setAutoStrategyTable(adKey, result);
        }
        AdStratifyGroup curGroup = parentGroup;
        // The results map is shared with the parent group and every group after it, and each
        // following BaseWaterfallLoader also receives the chosen result.
        while (curGroup != null) {
            curGroup.statResults = sResults;
            curGroup = curGroup.nextGroup;
            if (curGroup instanceof BaseWaterfallLoader) {
                ((BaseWaterfallLoader) curGroup).mWaterfallResult = result;
            }
        }
    }

    protected boolean isCacheValid() {
        return getWorker() != null && getWorker().isFillDone(adKey);
    }

    protected AdLoader[] getLoaders(AdLoader loader, boolean queryLast) {
        return AdLoaderFetcher.fetchLoaders(sourceName, worker, loader, queryLast, false);
    }

    public AdStratifyGroup getNextGroup() {
        return nextGroup;
    }

    protected AdLoader fetchNextLoader(AdLoader current, boolean queryLast) {
        return AdLoaderFetcher.fetchNextLoader(sourceName, worker, current, queryLast);
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        if (nextGroup != null) {
            nextGroup.destroy();
        }
    }

    /**
     * 从加载成功的广告中选择一个优先级最高的
     */
    protected AdLoader pickBestLoader(List<AdLoader> loaders) {
        // Null or empty input yields null, as does a list where no loader has loaded successfully.
        if (loaders == null || loaders.size() == 0) {
            return null;
        }
        AdLoader bestLoader = null;
        for (AdLoader loader : loaders) {
            // Loaders whose show has already been transferred are skipped so the same ad is not
            // offered twice.
            if (!loader.isHasTransferShow() && loader.loadSucceed) {
                // Uses the same eCPM, priority, weight order as compareLoaders, but with strict
                // comparisons, so on a full tie the earlier loader in the list is kept.
                if (bestLoader == null ||
                        bestLoader.getEcpm() < loader.getEcpm() ||
                        (bestLoader.getEcpm() == loader.getEcpm() &&
                                (bestLoader.getPriorityS() < loader.getPriorityS() || bestLoader.getPriorityS() == loader.getPriorityS() && bestLoader.getWeightL() < loader.getWeightL()))) {
                    bestLoader = loader;
                }
            }
        }
        return bestLoader;
    }

    /**
     * 判断前面的是否已经处理完毕
     */
    protected boolean isPrecedingLoaded(AdLoader targetLoader) {
        // Walks from the head toward the target; any preceding loader still without a result, or
        // one that loaded successfully without timing out, means the target must keep waiting.
        AdLoader pLoader = firstLoader;
        while (pLoader != targetLoader) {
            if (!pLoader.mHasLoadResult) {
                return false;
            } else if (pLoader.loadSucceed && !pLoader.isTimeOut) {
                return false;
            }
            pLoader = pLoader.getNextLoader();
            if (pLoader == null) {
                break;
            }
            // The walk stops early at a loader weighted above the target, so only loaders up to
            // that point are required to have finished.
            if (pLoader.getWeightL() > targetLoader.getWeightL()) {
                break;
            }
        }
        return true;
    }

    public void setNextGroup(AdStratifyGroup nextWaterfallGroup) {
        // Groups can only be chained to groups of exactly the same runtime class; anything else
        // throws IllegalArgumentException.
        if (nextWaterfallGroup.getClass() != getClass()) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        nextGroup = nextWaterfallGroup;
    }

    public boolean isBiddingEnabled() {
        return biddingEnabled;
    }

    /**
     * Counts loaders by walking next links from the head; an empty chain gives 0.
     */
    public int getLoaderCount() {
        int count = 0;
        AdLoader curLoader = firstLoader;
        while (curLoader != null) {
            curLoader = curLoader.getNextLoader();
            count++;
        }
        return count;
    }

    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    protected AdLoader getFirstLoader(boolean queryLast) {
        return pickLoader(queryLast, false);
    }

    public int getGroupType() {
        return groupType;
    }

    protected void postBidFailed(AdLoader loader) {
        ThreadUtils.runInUIThread(() -> {
            handleBidFailed(loader);
        }, false);
    }

    protected boolean isLoaderListEmpty() {
        return firstLoader == null;
    }

    public String getAdKey() {
        return adKey;
    }

    /**
     * Logs position ids from startLoader through endLoader inclusive, or to the end of the chain
     * if endLoader is never reached.
     */
    protected void appendLoaderIds(AdLoader startLoader, AdLoader endLoader) {
        while (startLoader != null) {
            logBuffer.append(startLoader.getPositionId());
            logBuffer.append(StringDecoder.decode(""));
            if (startLoader == endLoader) {
                break;
            }
            startLoader = startLoader.getNextLoader();
        }
    }

    protected void resetWorkerState(AdLoader loader) {
        // Increments the worker's fill count for this group's adKey.
        getWorker().increaseFillCount(adKey);
    }

    /**
     * Makes the loader the only member of the chain; a loader without a parent group is first run
     * through addLoader, after which head, tail and parent are set again so the loader ends up
     * owned by this group.
     */
    public void setFirstLoader(AdLoader loader) {
        logBuffer.append(StringDecoder.decode(""));
        firstLoader = loader;
        lastLoader = loader;
        if (firstLoader.getParentAdLoaderStratifyGroup() == null) {
            logBuffer.append(StringDecoder.decode(""));
            addLoader(firstLoader);
            firstLoader = loader;
            lastLoader = loader;
            firstLoader.setParentAdLoaderStratifyGroup(this);
        }
    }

    protected AdLoader pickLoader(boolean queryLast, boolean incrementProvide) {
        return worker.pickBestLoader(queryLast, incrementProvide);
    }

    protected void notifyShowFailed(ErrorInfo errorInfo) {
        // The listener is read once so the null check and the call use the same reference even if
        // destroy clears the field in between.
        final IAdListener2 listener = adListener;
        if (listener == null) return;
        listener.onAdShowFailed(errorInfo);
    }

    protected AdLoader loadFromCache(String entryId, int strategyId) {
        return worker.findCachedLoader(entryId, adKey, strategyId);
    }

    public AdLoader getCurrentLoader() {
        return fetchLoader(true);
    }

    public abstract AdLoader fetchLoader(boolean queryLast);

    public boolean isPaused() {
        return paused;
    }

    /**
     * 检查链表中的广告位是否都已处理, 未处理则返回 false
     * 存在环形结构时断开环形链表
     */
    public boolean checkLoaderChain() {
        AdLoader prevLoader = firstLoader;
        Set<AdLoader> adLoaderSet = new HashSet<>();
        // Returns false at the first unprocessed loader; otherwise the walk records each loader it
        // has seen to detect a loop in the next links.
        while (prevLoader != null) {
            if (!isLoaderProcessed(prevLoader)) {
                return false;
            }
            // Seeing a loader twice means the chain loops; the ids up to it are logged, the link
            // from its predecessor is cut, and the walk ends with true.
            if (adLoaderSet.contains(prevLoader)) {
                logBuffer.append(StringDecoder.decode(""));
                appendLoaderIds(firstLoader, prevLoader);
                logBuffer.append(StringDecoder.decode(""));
                AdLoader endLoader = prevLoader.getPreLoader();
                if (endLoader != null) {
                    endLoader.setNextLoader(null);
                }
                DebugLog.log(1, logBuffer.toString());
                prevLoader = null;
            } else {
                adLoaderSet.add(prevLoader);
                prevLoader = prevLoader.getNextLoader();
            }
        }
        return true;
    }

    protected SubStrategy createSubStrategy() {
        return null;
    }

    protected void registerObserver(Observer observer) {
    }
}
