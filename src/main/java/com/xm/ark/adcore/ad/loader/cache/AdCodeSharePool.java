/*
 * Shared pool tagged CACHE_AD_CODE_SHARE. Its lookups key only on the position type key, so every
 * position of one type draws from the same list.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * 共享缓存池：同类型广告位共享
 */
public class AdCodeSharePool extends LoaderPool {

    AdCodeSharePool() {
        super(AdLoader.CACHE_AD_CODE_SHARE);
    }

    /**
     * adPosId, vAdPosId and checkOnly do not change the result, and the lookup never removes the
     * loader it returns.
     */
    public AdLoader getSharedLoader(String positionTypeKey, String adPosId, String vAdPosId, boolean checkOnly) {
        return best(positionTypeKey);
    }

    public boolean hasSharedCache(String adPosId, String positionTypeKey) {
        return best(positionTypeKey) != null;
    }
}
