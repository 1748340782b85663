/*
 * Tests configuration served by the local ad server: automatic traffic strategies matched by
 * strategy id, ecpm and platform, their detail ranges, and failures of per-position config
 * requests. One server runs for the whole class from the JSON in test resources. Before each test,
 * await polls until the application's startup fetch has filled AdConfigCache. Requests answer
 * asynchronously, so outcomes are collected through listeners while await sleeps and idles the
 * main looper. The failed-request test ends by stopping the shared server to see a request fail
 * without it.
 */
package com.xm.ark.adcore.ad.loader.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xm.ark.adcore.ad.controller.PositionConfigController;
import com.xm.ark.adcore.ad.controller.PositionConfigRequest;
import com.xm.ark.adcore.ad.data.AdConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.listener.PositionConfigListener;
import com.xm.ark.adcore.ad.loader.cache.AdConfigCache;
import com.xm.ark.adcore.ad.loader.manager.AutoStrategyUtil;
import com.xm.ark.adcore.ad.loader.manager.AutoStrategyUtil.StrategyResult;
import com.xm.ark.adcore.core.AdSdkFacade;
import com.xm.ark.statistics.StatisticsManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

import stub.adserver.AdServer;

/** 广告服务下发的配置：自动流量策略（任务 11）与广告位配置请求失败 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    private static AdServer server;

    /** 广告服务先于应用启动（端口同清单的 ad_server_url），应用启动时拉取全局配置 */
    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.start(18931, new File("src/test/resources/adserver/config.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void awaitGlobalConfig() throws Exception {
        // The tests never fetch config themselves. They wait for the copy the application loaded
        // at startup.
        await(() -> !AdConfigCache.isEmpty());
    }

    @Test
    public void autoStrategiesOnFetchedConfig() {
        assertTrue(AutoStrategyUtil.hasAutoStrategy("auto-1"));
        // An ecpm of 30 on platform local matches the table with abscissa 1. ecpmGap echoes that
        // ecpm, and selectStrategyOrDefault returns the same table whenever a match exists.
        StrategyResult result = AutoStrategyUtil.matchAutoStrategy("auto-1", 30, "local");
        assertEquals(1, result.strategyTable.getAbscissa());
        assertEquals("local", result.platformId);
        assertEquals(30, result.ecpmGap, 0);
        assertEquals(1, AutoStrategyUtil.selectStrategyOrDefault("auto-1", 30, "local").strategyTable.getAbscissa());
    }

    @Test
    public void rangesAndDefaultPlatform() {
        // 区间左闭右开（不论哪个边界更大），指名平台的表优先且不回落到默认表
        assertEquals(1, abscissa(10, "local"));
        // 50 falls outside the local table, and because that table names the platform there is no
        // fallback, so abscissa gives -1.
        assertEquals(-1, abscissa(50, "local"));
        // 没有表指名该平台时用默认平台的表（bidPriceLow 100 > bidPriceHigh 20）
        assertEquals(2, abscissa(20, "other"));
        assertEquals(2, abscissa(99, "other"));
        assertEquals(-1, abscissa(100, "other"));
        assertEquals(-1, abscissa(19, "other"));
        // An empty platform string takes the same default-table path as a platform no table names.
        assertEquals(2, abscissa(50, ""));
        // 不存在的策略ID
        assertFalse(AutoStrategyUtil.hasAutoStrategy("missing"));
        assertFalse(AutoStrategyUtil.hasAutoStrategy(null));
        assertNull(AutoStrategyUtil.matchAutoStrategy("missing", 30, "local"));
        // For an unknown id, selectStrategyOrDefault still returns a result that carries the id
        // but no table, so callers must check strategyTable for null.
        StrategyResult fallback = AutoStrategyUtil.selectStrategyOrDefault("missing", 30, "local");
        assertEquals("missing", fallback.strategyId);
        assertNull(fallback.strategyTable);
    }

    @Test
    public void strategyDetailByEcpmGap() {
        // 明细区间加上命中时的 ecpm（30）：[-10, 30) 与 [30, 35)
        StrategyResult result = AutoStrategyUtil.matchAutoStrategy("auto-1", 30, "local");
        // Details are read by index, so this test depends on the config listing the lower range
        // first.
        AdConfig.AutoStrategyDetail low = result.strategyTable.getAutoStrategyDetails().get(0);
        AdConfig.AutoStrategyDetail high = result.strategyTable.getAutoStrategyDetails().get(1);
        assertSame(low, AutoStrategyUtil.matchStrategyDetail(0, result));
        assertSame(high, AutoStrategyUtil.matchStrategyDetail(30, result));
        assertNull(AutoStrategyUtil.matchStrategyDetail(35, result));
        assertNull(AutoStrategyUtil.matchStrategyDetail(-1, result));
        // A null result gives null instead of throwing.
        assertNull(AutoStrategyUtil.matchStrategyDetail(0, null));
    }

    @Test
    public void failedPositionRequestReachesOnConfigFailed() throws Exception {
        // The listener reports 9999 as 404. 1004 fails with code -1 and message E1004 and leaves
        // nothing in the cache.
        assertEquals("404", requestPosition("9999"));
        assertEquals("-1 E1004", requestPosition("1004"));
        assertNull(AdConfigCache.getPositionConfig("1004"));
        // The config event is tracked directly. Statistics reach the server asynchronously, so
        // await polls its event log for event 3 with adPosId 1004.
        StatisticsManager.getInstance(AdSdkFacade.getApplication()).trackConfigEvent(3, "1004", "", "", "E1004");
        await(() -> server.getEvents().stream().anyMatch(event -> event.optInt("event") == 3
                && "1004".equals(event.optJSONObject("params").optString("adPosId"))));
        server.stop();
        // With the server stopped, the request for 1001 still ends in onConfigFailed with code -1
        // instead of never answering.
        assertTrue(requestPosition("1001").startsWith("-1 "));
    }

    /** 请求广告位配置，返回 "loaded"，或失败时的 "code msg" */
    private static String requestPosition(String adPosId) throws InterruptedException {
        // A one-element array lets the anonymous listener hand back its outcome. await keeps
        // idling the main looper so the listener can run.
        String[] answer = new String[1];
        PositionConfigController.getInstance(AdSdkFacade.getApplication()).request(PositionConfigRequest.builder()
                .adPosId(adPosId).listener(new PositionConfigListener() {
                    @Override
                    public void onConfigLoaded(PositionConfigBean config) {
                        answer[0] = "loaded";
                    }

                    @Override
                    public void onConfigFailed(int code, String msg) {
                        // A 404 is reduced to its code. Other failures keep both code and message
                        // so assertions can check each.
                        answer[0] = code == 404 ? "404" : code + " " + msg;
                    }
                }).build());
        await(() -> answer[0] != null);
        return answer[0];
    }

    private static int abscissa(double ecpm, String platform) {
        StrategyResult result = AutoStrategyUtil.matchAutoStrategy("auto-1", ecpm, platform);
        // -1 stands for no matching strategy in the range assertions.
        return result == null ? -1 : result.strategyTable.getAbscissa();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 25 ms sleep and a looper idle give background work about 5 seconds
        // before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
