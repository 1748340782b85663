/*
 * A bidding tier that, when all its own loaders fail, starts the separate waterfall chain
 * beginning at firstGroup instead of the parent's next group. Its best-loader query compares its
 * own winner with the waterfall chain's winner. The constructor turns on biddingEnabled, and
 * destroy also destroys the waterfall chain.
 */
package com.xm.ark.adcore.ad.loader;

/**
 * 竞价分层：竞价广告位同时加载，全部失败时加载其后的瀑布流分层
 */
public class BidStratifyGroup extends BaseWaterfallLoader {

    private final BaseWaterfallLoader firstGroup;

    public BidStratifyGroup(AdLoaderParams param, BaseWaterfallLoader firstGroup) {
        super(param);
        this.firstGroup = firstGroup;
        biddingEnabled = true;
    }

    public BaseWaterfallLoader getFirstGroup() {
        return firstGroup;
    }

    @Override
    protected void loadNextGroup() {
        // With no waterfall chain, it falls back to the parent's next-group or failure path.
        if (firstGroup != null) {
            firstGroup.refresh();
        } else {
            super.loadNextGroup();
        }
    }

    @Override
    public AdLoader fetchLoader(boolean queryLast) {
        AdLoader best = super.fetchLoader(queryLast);
        AdLoader waterfallBest = firstGroup != null ? firstGroup.fetchLoader(queryLast) : null;
        // The waterfall winner is chosen only when compareLoaders ranks it strictly higher, so a
        // tie goes to the bidding side.
        return compareLoaders(waterfallBest, best) > 0 ? waterfallBest : best;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (firstGroup != null) {
            firstGroup.destroy();
        }
    }
}
