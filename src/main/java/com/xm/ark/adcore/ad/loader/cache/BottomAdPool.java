/*
 * Fallback pool tagged CACHE_BOTTOM_AD; a lookup returns the best unshown loader for the type key
 * without removing it, whatever checkOnly is.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * 兜底缓存池，按广告位类型保存
 */
public class BottomAdPool extends LoaderPool {

    BottomAdPool() {
        super(AdLoader.CACHE_BOTTOM_AD);
    }

    public AdLoader getSdkLoadLoader(String positionTypeKey, boolean checkOnly) {
        return best(positionTypeKey);
    }
}
