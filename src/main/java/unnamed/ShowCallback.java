/*
 * A single callback that receives the show statistics bean and the AdLoader that was shown.
 */
package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;

/**
 * 广告展示时的缓存池回调
 */
public interface ShowCallback {

    void onAdShow(StatisticsAdBean statisticsAdBean, AdLoader adLoader);
}
