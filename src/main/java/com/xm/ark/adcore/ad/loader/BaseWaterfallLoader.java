/*
 * Runs one tier of a tiered ad load. refresh starts each loader in the tier's chain, or marks an
 * already successful one as processed, and every load result then flows into checkFinished. Once
 * checkFinished decides, the finished flag makes later callbacks return early. If every loader
 * failed, it hands off to loadNextGroup; otherwise it may report the request result and notifies
 * the listener. fetchLoader, isReady and showAd pick the best successful loader across this tier
 * and every later tier reached through getNextGroup.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;
import android.os.SystemClock;

import com.xm.ark.adcore.ad.loader.manager.AutoStrategyUtil;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.obraren.step_obraren.StringDecoder;

/**
 * 瀑布流分层：本层广告位同时加载，全部失败时加载下一层
 */
public class BaseWaterfallLoader extends AdStratifyGroup {

    AutoStrategyUtil.StrategyResult mWaterfallResult;

    public BaseWaterfallLoader(AdLoaderParams param) {
        super(param);
    }

    @Override
    public void refresh() {
        // uptimeMillis is monotonic and excludes deep sleep, so a later difference against
        // lastLoadTime is not affected by changes to the wall clock.
        lastLoadTime = SystemClock.uptimeMillis();
        for (AdLoader loader = firstLoader; loader != null; loader = loader.getNextLoader()) {
            if (loader.loadSucceed) {
                // 缓存中已加载的广告直接可用
                loader.markParentHasProcess();
            } else {
                loader.load();
            }
        }
        // Checked at once because, when every loader in the chain already succeeded, no load is
        // started and so no callback may arrive to trigger the check.
        checkFinished();
    }

    /**
     * Success path: the loader is marked processed and its worker state reset before checkFinished
     * looks at the chain, so the check counts this result.
     */
    void onLoaderLoaded(AdLoader loader) {
        loader.markParentHasProcess();
        resetWorkerState(loader);
        checkFinished();
    }

    /**
     * Both failure paths only re-run checkFinished; whether to move to the next tier or report
     * success is decided there, once the chain check passes.
     */
    @Override
    protected void onLoadFailedCallback(AdLoader loader) {
        checkFinished();
    }

    @Override
    protected void onLoaderFailed(AdLoader loader) {
        checkFinished();
    }

    /**
     * 本层全部有结果时：有成功则回调加载成功，否则加载下一层
     */
    private void checkFinished() {
        // Nothing is decided after destroy, after this tier has already finished, or while
        // checkLoaderChain does not yet accept the chain.
        if (destroyed || finished || !checkLoaderChain()) {
            return;
        }
        // Set before branching, so a callback that re-enters during loadNextGroup or onAdLoaded
        // stops at the guard instead of deciding a second time.
        finished = true;
        if (isAllLoadedNoSuccess()) {
            loadNextGroup();
            return;
        }
        // 本次请求经广告联盟加载成功时上报加载结果；缓存池与预置的广告在展示时记录
        AdLoader loader = fetchLoader(true);
        // Reports only when the best loader targets this worker and carries this request's session
        // id (adKey); loaders left from another session or worker skip the report.
        if (loader != null && loader.getTargetWorker() == getWorker() && adKey.equals(loader.getSessionId())) {
            getWorker().reportRequestResult(adKey);
        }
        if (adListener != null) {
            // hasSelected is set only when a listener exists to receive onAdLoaded.
            hasSelected = true;
            adListener.onAdLoaded();
        }
    }

    @Override
    protected void loadNextGroup() {
        // Tiers fall through in order: the next tier refreshes and runs its own checkFinished;
        // only a tier with no next group reports failure, and only if a listener is set.
        if (nextGroup != null) {
            nextGroup.refresh();
        } else if (adListener != null) {
            adListener.onAdFailed(StringDecoder.decode(""));
        }
    }

    /**
     * 本层及后续分层中加载成功的最优广告
     */
    @Override
    public AdLoader fetchLoader(boolean queryLast) {
        AdLoader best = null;
        for (AdStratifyGroup group = this; group != null; group = group.getNextGroup()) {
            for (AdLoader loader = group.firstLoader; loader != null; loader = loader.getNextLoader()) {
                // A loader replaces the current best only when compareLoaders ranks it strictly
                // higher, so on a tie the earlier tier, or the earlier loader in a chain, is kept.
                if (loader.loadSucceed && compareLoaders(loader, best) > 0) {
                    best = loader;
                }
            }
        }
        return best;
    }

    @Override
    public boolean isReady() {
        AdLoader loader = fetchLoader(true);
        // Ready only when a successful loader exists and it has not already been passed to show.
        return loader != null && !loader.isHasTransferShow();
    }

    @Override
    public void showAd(Activity activity, int mOffset) {
        if (!isReady()) {
            notifyShowFailed(new ErrorInfo(-1, StringDecoder.decode("")));
            return;
        }
        // The chains are walked again here, so the loader shown is the one isReady accepted as
        // long as no result arrives between the two calls.
        fetchLoader(true).show(activity);
    }
}
