/*
 * Minimal pool contract: store a loader under a key, and fetch one by key, sub key and type;
 * LoaderPool implements it.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * 缓存池操作
 */
public interface ICacheOperate {

    void cacheLoader(String key, AdLoader loader);

    AdLoader getLoader(String key, String subKey, int type);
}
