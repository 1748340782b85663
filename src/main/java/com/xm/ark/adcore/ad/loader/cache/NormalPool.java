/*
 * Default pool tagged CACHE_NORMAL. peekLoader and getCachedLoader both return the best unshown
 * loader for the key without removing it, whatever checkOnly is; putLoader appends through
 * cacheLoader.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * 默认缓存池，按缓存标识保存
 */
public class NormalPool extends LoaderPool {

    NormalPool() {
        super(AdLoader.CACHE_NORMAL);
    }

    public AdLoader peekLoader(String key) {
        return best(key);
    }

    public AdLoader getCachedLoader(String key, boolean checkOnly) {
        return best(key);
    }

    public void putLoader(String key, AdLoader loader) {
        cacheLoader(key, loader);
    }
}
