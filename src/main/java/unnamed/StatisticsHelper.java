/*
 * Builds statistics events from a StatisticsAdBean and sends them through StatisticsManager. Beans
 * become JSON by reflection over their declared instance fields, so a field added to
 * StatisticsAdBean is sent under its own name with no change here. fillConfigInfo copies strategy
 * details from a position config into a bean, and newSessionId returns a random UUID string for
 * grouping the events of one load.
 */
package unnamed;

import android.util.Log;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdSdkFacade;
import com.xm.ark.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

/**
 * 广告加载统计：填充统计数据并经 StatisticsManager 上报
 */
public class StatisticsHelper {

    // 事件类型（3 为 AdWorker 直接上报的配置失败）
    private static final int EVENT_REQUEST_START = 1;
    private static final int EVENT_CONFIG_RESULT = 2;
    private static final int EVENT_SHOW_REQUEST = 4;
    private static final int EVENT_LOAD_RESULT = 5;

    /**
     * 填充广告位配置的策略信息
     */
    public static void fillConfigInfo(StatisticsAdBean bean, PositionConfigBean config) {
        bean.setUseLocalStg(config.isConfigFromCache());
        bean.setFetchLocalStgReason(config.getUseLocalStgReason());
        bean.setHasAutoConfig(config.isAutoStrategy());
    }

    public static String newSessionId() {
        return UUID.randomUUID().toString();
    }

    public static void trackRequestStart(StatisticsAdBean bean) {
        track(EVENT_REQUEST_START, toJson(bean));
    }

    public static void trackConfigResult(StatisticsAdBean bean) {
        track(EVENT_CONFIG_RESULT, toJson(bean));
    }

    /**
     * Only adPosId and sessionId are set on the fresh bean; its other fields go out at their
     * default values, except that null values add no key.
     */
    public static void trackShowRequest(String adPosId, String sessionId) {
        StatisticsAdBean bean = new StatisticsAdBean();
        bean.setAdPosId(adPosId);
        bean.setSessionId(sessionId);
        track(EVENT_SHOW_REQUEST, toJson(bean));
    }

    public static void trackLoadResult(StatisticsAdBean bean, long startTime, long finishTime, long take) {
        JSONObject json = toJson(bean);
        try {
            // The timing keys are put after the bean fields, so a bean field of the same name
            // would be replaced.
            json.put("loadStartTime", startTime).put("loadFinishTime", finishTime).put("loadTake", take);
        } catch (JSONException e) {
            DebugLog.log(Log.WARN, String.valueOf(e));
        }
        track(EVENT_LOAD_RESULT, json);
    }

    private static void track(int eventType, JSONObject params) {
        StatisticsManager.getInstance(AdSdkFacade.getApplication()).trackEvent(eventType, params);
    }

    /**
     * 统计数据的各字段按字段名写入 JSON（非有限的数值略过）
     */
    private static JSONObject toJson(StatisticsAdBean bean) {
        JSONObject json = new JSONObject();
        for (Field field : StatisticsAdBean.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                // setAccessible allows private fields to be read. An IllegalAccessException or
                // JSONException skips only that field; for example, a double field holding NaN is
                // rejected by JSONObject.put and left out.
                field.setAccessible(true);
                json.put(field.getName(), field.get(bean));
            } catch (IllegalAccessException | JSONException ignored) {
            }
        }
        return json;
    }
}
