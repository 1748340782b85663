/*
 * Builds a waterfall group from the params and passes the same loader to both addLoader and
 * appendLoader before returning the group.
 */
package com.xm.ark.adcore.ad.loader;

/**
 * 用单个缓存或预置的广告加载器组成加载链
 */
public class AdChainBuilder {

    public static AdStratifyGroup build(AdLoaderParams params, AdLoader loader) {
        BaseWaterfallLoader group = new BaseWaterfallLoader(params);
        // 先从原来的分层中移除
        group.addLoader(loader);
        group.appendLoader(loader);
        return group;
    }
}
