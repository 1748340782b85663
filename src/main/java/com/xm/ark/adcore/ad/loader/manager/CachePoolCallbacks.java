/*
 * Chooses a show callback according to the cache pool an AdLoader is flagged for, checking
 * high-ecpm, ad-code share and bottom pools in that order and otherwise using the default pool. On
 * show, each callback records the pool's state string for its key before the show, fills the
 * statistics bean with that key and the loader's position ID, and then tells the pool that the ad
 * was shown. The variants differ in which pool they use and which AdWorker string serves as the
 * pool key: getAdPosTypeText, getAdPosTypeString, getAdPosTypeValue or getCacheKey.
 */
package com.xm.ark.adcore.ad.loader.manager;

import androidx.annotation.NonNull;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.cache.AdLoaderCache;
import com.xm.ark.adcore.ad.loader.cache.NormalPool;
import com.xm.ark.adcore.ad.loader.cache.BottomAdPool;
import com.xm.ark.adcore.ad.loader.cache.HighEcpmPool;
import com.xm.ark.adcore.ad.loader.cache.AdCodeSharePool;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdWorker;

import unnamed.ShowCallback;
import unnamed.StatisticsUtil;

/**
 * 按缓存池类型创建广告展示回调
 */
public class CachePoolCallbacks {

    public static ShowCallback createCallback(@NonNull AdLoader adLoader,
                                              AdWorker worker,
                                              String cacheTag) {
        // The check order decides the pool when a loader carries more than one flag; the first
        // true flag wins.
        if (adLoader.isHighEcpmPoolCache()) {
            return new HighEcpmPoolCallback(worker, cacheTag);
        } else if (adLoader.isAdCodeSharePoolCache()) {
            return new AdCodeSharePoolCallback(worker, cacheTag);
        } else if (adLoader.isBottomAdPoolCache()) {
            return new BottomAdPoolCallback(worker, cacheTag);
        } else {
            return new DefaultPoolCallback(worker, cacheTag);
        }
    }

    /**
     * Reports shows to the ad-code share pool, keyed by the worker's getAdPosTypeText.
     */
    private static final class AdCodeSharePoolCallback implements ShowCallback {

        private final AdWorker worker;
        private final String cacheTag;

        public AdCodeSharePoolCallback(AdWorker worker, String cacheTag) {
            this.worker = worker;
            this.cacheTag = cacheTag;
        }

        @Override
        public void onAdShow(StatisticsAdBean statisticsAdBean, AdLoader adLoader) {
            // The same string keys the state snapshot, the statistics and the onAdShown notice, so
            // all three refer to one pool entry.
            String position = worker.getAdPosTypeText();

            String key = com.obraren.step_obraren.StringDecoder.decode("") + adLoader.getSceneAdId() + com.obraren.step_obraren.StringDecoder.decode("") + adLoader.getPositionId() + com.obraren.step_obraren.StringDecoder.decode("") + position;
            AdCodeSharePool recycler = AdLoaderCache.sharePool();
            //记录展示前的缓存池状态
            statisticsAdBean.setCachePoolStrWhenAdShow(recycler.getCachePoolStr(position));
            // Runs after the snapshot and before onAdShown, so the recorded pool state is the one
            // from before this show.
            StatisticsUtil.fillStatistics(
                    statisticsAdBean,
                    position, 3,
                    adLoader.getPositionId());
            //通知缓存池广告已展示
            recycler.onAdShown(position, adLoader);
        }
    }

    /**
     * Reports shows to the high-ecpm pool, keyed by the worker's getAdPosTypeString.
     */
    private static final class HighEcpmPoolCallback implements ShowCallback {

        private final AdWorker worker;
        private final String cacheTag;

        public HighEcpmPoolCallback(AdWorker worker, String cacheTag) {
            this.cacheTag = cacheTag;
            this.worker = worker;
        }

        @Override
        public void onAdShow(StatisticsAdBean statisticsAdBean, AdLoader adLoader) {
            String position = worker.getAdPosTypeString();

            String key = com.obraren.step_obraren.StringDecoder.decode("") + adLoader.getSceneAdId() + com.obraren.step_obraren.StringDecoder.decode("") + adLoader.getPositionId() + com.obraren.step_obraren.StringDecoder.decode("") + position;
            HighEcpmPool recycler = AdLoaderCache.highEcpmPool();
            //记录展示前的缓存池状态
            statisticsAdBean.setCachePoolStrWhenAdShow(recycler.getCachePoolStr(position));
            // The snapshot above is taken before onAdShown can change the pool state.
            StatisticsUtil.fillStatistics(
                    statisticsAdBean,
                    position, 3,
                    adLoader.getPositionId());
            //通知缓存池广告已展示
            recycler.onAdShown(position, adLoader);
        }
    }

    /**
     * Reports shows to the bottom pool, which AdLoaderCache hands out through sdkLoadPool, keyed
     * by getAdPosTypeValue.
     */
    private static final class BottomAdPoolCallback implements ShowCallback {

        private final String cacheTag;
        private final AdWorker worker;

        public BottomAdPoolCallback(AdWorker worker, String cacheTag) {
            this.cacheTag = cacheTag;
            this.worker = worker;
        }

        @Override
        public void onAdShow(StatisticsAdBean statisticsAdBean, AdLoader adLoader) {
            String position = worker.getAdPosTypeValue();

            String key = com.obraren.step_obraren.StringDecoder.decode("") + adLoader.getSceneAdId() + com.obraren.step_obraren.StringDecoder.decode("") + adLoader.getPositionId() + com.obraren.step_obraren.StringDecoder.decode("") + position;
            BottomAdPool recycler = AdLoaderCache.sdkLoadPool();
            //记录展示前的缓存池状态
            statisticsAdBean.setCachePoolStrWhenAdShow(recycler.getCachePoolStr(position));
            // Statistics are filled between the snapshot and the onAdShown notice, the same order
            // as in the other callbacks.
            StatisticsUtil.fillStatistics(
                    statisticsAdBean,
                    position, 3,
                    adLoader.getPositionId());
            //通知缓存池广告已展示
            recycler.onAdShown(position, adLoader);
        }
    }


    /**
     * Used when the loader has no other pool flag; it keys the default pool by the worker's cache
     * key and not by a position type.
     */
    private static final class DefaultPoolCallback implements ShowCallback {

        private final AdWorker worker;
        private final String cacheTag;

        public DefaultPoolCallback(AdWorker worker, String cacheTag) {
            this.worker = worker;
            this.cacheTag = cacheTag;
        }

        @Override
        public void onAdShow(StatisticsAdBean statisticsAdBean, AdLoader adLoader) {
            // Unlike the other callbacks, the pool key here is the worker's cache key, and it is
            // used for the snapshot, the statistics and onAdShown alike.
            String scene = worker.getCacheKey();
            String key = com.obraren.step_obraren.StringDecoder.decode("") + adLoader.getSceneAdId() + com.obraren.step_obraren.StringDecoder.decode("") + adLoader.getPositionId() + com.obraren.step_obraren.StringDecoder.decode("") + scene;
            NormalPool recycler = AdLoaderCache.defaultPool();
            //记录展示前的缓存池状态
            statisticsAdBean.setCachePoolStrWhenAdShow(recycler.getCachePoolStr(scene));
            StatisticsUtil.fillStatistics(
                    statisticsAdBean,
                    scene, 3,
                    adLoader.getPositionId());
            //通知缓存池广告已展示
            recycler.onAdShown(scene, adLoader);
        }
    }
}
