/*
 * Copies the cache pool key, pool type and placement id into a statistics bean, with no checks and
 * no other effect.
 */
package unnamed;

import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;

/**
 * 展示统计：记录广告来自哪个缓存池
 */
public class StatisticsUtil {

    public static void fillStatistics(StatisticsAdBean bean, String cachePoolKey, int cachePoolType, String placementId) {
        bean.setCachePoolKey(cachePoolKey);
        bean.setCachePoolType(cachePoolType);
        bean.setPlacementId(placementId);
    }
}
