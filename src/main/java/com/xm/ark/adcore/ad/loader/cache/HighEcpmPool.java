/*
 * High-value pool tagged CACHE_HIGH_ECPM and keyed by position type. Reads return the best unshown
 * loader without removing it, whatever checkOnly is; puts append through cacheLoader.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * 高价值缓存池，按广告位类型保存
 */
public class HighEcpmPool extends LoaderPool {

    HighEcpmPool() {
        super(AdLoader.CACHE_HIGH_ECPM);
    }

    public AdLoader getHighEcpmLoader(String positionTypeKey, boolean checkOnly) {
        return best(positionTypeKey);
    }

    public void putHighEcpmLoader(String positionTypeKey, AdLoader loader) {
        cacheLoader(positionTypeKey, loader);
    }
}
