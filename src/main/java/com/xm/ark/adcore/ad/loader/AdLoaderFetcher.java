/*
 * Collects loaders by following nextLoader links from a starting loader and can append the
 * worker's best cached loader at the end. fetchNextLoader uses this walk to find the first unshown
 * loader after the current one.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.core.AdWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * 从加载链中取出待加载的广告加载器
 */
public class AdLoaderFetcher {

    /**
     * 从 start 开始的加载器；queryLast 时再加上缓存池中的最优广告
     */
    public static AdLoader[] fetchLoaders(String sourceName, AdWorker worker, AdLoader start, boolean queryLast, boolean includeShown) {
        List<AdLoader> loaders = new ArrayList<>();
        for (AdLoader loader = start; loader != null; loader = loader.getNextLoader()) {
            // Example: for chain A, B, C where B has been shown and includeShown is false, the
            // walk yields [A, C].
            if (includeShown || !loader.isHasTransferShow()) {
                loaders.add(loader);
            }
        }
        if (queryLast) {
            // The cached pick is appended without a duplicate check, so it can appear twice if it
            // is also in the walked chain.
            AdLoader cached = worker.pickBestLoader(false, true);
            if (cached != null) {
                loaders.add(cached);
            }
        }
        return loaders.toArray(new AdLoader[0]);
    }

    public static AdLoader fetchNextLoader(String sourceName, AdWorker worker, AdLoader current, boolean queryLast) {
        // The walk starts after current. When nothing remains, the cached pick is returned if
        // queryLast is set; otherwise the result is null.
        AdLoader[] loaders = fetchLoaders(sourceName, worker, current.getNextLoader(), queryLast, false);
        return loaders.length > 0 ? loaders[0] : null;
    }
}
