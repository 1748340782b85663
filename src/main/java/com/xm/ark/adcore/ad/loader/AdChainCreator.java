/*
 * Turns the layers of a position config into a chain of waterfall groups for one AdWorker. Each
 * non-empty layer becomes a BaseWaterfallLoader that holds one AdLoader per placement whose
 * platform has a registered AdSource. The groups are linked in layer order through setNextGroup.
 * Under a bid strategy, layer 0 stays out of that chain and becomes a BidStratifyGroup that wraps
 * the chain's head. Without layers the result is null.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.Context;

import com.xm.ark.adcore.ad.data.AdPlacementInfo;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdSdkFacade;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.common.ad.SceneAdRequest;

import java.util.List;

/**
 * 按广告位配置的分层创建加载链：每个广告位一个加载器，竞价策略时由竞价分层领头
 */
public class AdChainCreator {

    /**
     * create reads only sessionId, context, adWorker and positionConfig from these fields.
     */
    public static class Params {
        public String sessionId;
        public String productId;
        public boolean isPreload;
        public Context context;
        public AdWorker adWorker;
        public PositionConfigBean positionConfig;
        public SceneAdRequest sceneAdRequest;
        public long configRequestTake;
    }

    public static AdStratifyGroup create(Params params) {
        List<List<AdPlacementInfo>> layers = params.positionConfig.getAdConfig();
        // A config without layers, or with an empty list, produces no chain.
        if (layers == null || layers.isEmpty()) {
            return null;
        }
        boolean bid = params.positionConfig.isBidStrategy();
        BaseWaterfallLoader head = null;
        BaseWaterfallLoader last = null;
        // Example: with bidding on and three layers, layers 1 and 2 form the chain and layer 0 is
        // handled after the loop; with bidding off all three layers are chained.
        for (int i = bid ? 1 : 0; i < layers.size(); i++) {
            BaseWaterfallLoader group = new BaseWaterfallLoader(createParams(params, i));
            fillGroup(group, layers.get(i), params);
            // A layer whose placements all lack a registered source is dropped, and the next
            // non-empty group links to the previous kept one, so the chain has no gaps.
            if (group.isLoaderListEmpty()) {
                continue;
            }
            if (head == null) {
                head = group;
            } else {
                last.setNextGroup(group);
            }
            last = group;
        }
        if (bid) {
            // head is null here when every later layer yielded no loaders, for example when layer
            // 0 is the only layer.
            BidStratifyGroup bidGroup = new BidStratifyGroup(createParams(params, 0), head);
            fillGroup(bidGroup, layers.get(0), params);
            return bidGroup;
        }
        return head;
    }

    private static AdLoaderParams createParams(Params params, int groupType) {
        AdWorker worker = params.adWorker;
        AdLoaderParams loaderParams = new AdLoaderParams();
        loaderParams.setAdWorker(worker);
        loaderParams.setAdPosId(worker.getAdPosId());
        loaderParams.setListener(worker.getAdListener());
        loaderParams.setContext(params.context);
        loaderParams.setWorkerParams(worker.getWorkerParams());
        loaderParams.setStgId(params.positionConfig.getStgId());
        loaderParams.setAdPositionType(params.positionConfig.getAdPositionType());
        loaderParams.setSessionId(params.sessionId);
        // The layer index becomes the priority type, so the bidding group always gets 0.
        loaderParams.setPriorityType(groupType);
        return loaderParams;
    }

    private static void fillGroup(AdStratifyGroup group, List<AdPlacementInfo> placements, Params params) {
        for (AdPlacementInfo placement : placements) {
            // Placements whose sourceType has no registered AdSource are skipped silently.
            AdSource source = AdSdkFacade.getAdSource(placement.getSourceType());
            if (source != null) {
                group.appendLoader(new AdLoader(params.adWorker, source, placement, params.sessionId,
                        params.positionConfig.getAdPositionType()));
            }
        }
    }
}
