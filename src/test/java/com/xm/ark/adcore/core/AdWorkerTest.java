/*
 * Exercises AdWorker end to end through the SDK the application initialises, the local ad server
 * and the local ad network. It covers load, show and close, waterfall fallback, failure cases,
 * reuse of a loaded ad from the cache pool, a virtual position held by another worker, and a
 * config with no layers. LocalAdNetwork.fill decides which placement returns an ad and at what
 * ecpm, and setUp clears the fills. Every worker reports to one listener that appends event names,
 * so assertions compare the ordered list. await drives asynchronous work by sleeping and advancing
 * the main looper's clock.
 */
package com.xm.ark.adcore.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.cache.AdConfigCache;
import com.xm.ark.adcore.ad.loader.cache.AdLoaderCache;
import com.xm.ark.adcore.core.bean.PositionConfigResult;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stub.adnetwork.LocalAdNetwork;
import stub.adserver.AdServer;

/** 加载、展示、关闭广告与缓存池复用（任务 8、9、10），经应用初始化的 SDK、广告服务与广告联盟 */
@RunWith(RobolectricTestRunner.class)
public class AdWorkerTest {

    private final List<String> events = new ArrayList<>();
    private final IAdListener listener = new IAdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailed(String msg) { events.add("failed"); }
        public void onAdShowed() { events.add("showed"); }
        public void onAdClosed() { events.add("closed"); }
    };
    private static AdServer server;
    private Activity activity;

    /** 广告服务先于应用启动（端口同清单的 ad_server_url） */
    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.start(18931, new File("src/test/resources/adserver/config.json"));
        AdConfigCache.setGlobalConfig(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        LocalAdNetwork.clearFills();
        // A fresh resumed activity per test is the worker's context and the activity ads are shown
        // on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** 下一个测试的全局配置只来自应用启动时的拉取 */
    @After
    public void tearDown() {
        AdConfigCache.setGlobalConfig(null);
    }

    private AdWorker worker(String adPosId) {
        return new AdWorker(activity, new SceneAdRequest(adPosId), null, listener);
    }

    /** 广告服务收到的该次请求的加载结果事件 */
    private static List<JSONObject> loadResults(String sessionId) {
        // Event 5 entries are uploaded load results. They are tied to one load through the
        // sessionId parameter, which the test takes from the chain's ad key.
        return server.getEvents().stream().filter(event -> event.optInt("event") == 5)
                .map(event -> event.optJSONObject("params"))
                .filter(params -> sessionId.equals(params.optString("sessionId"))).collect(Collectors.toList());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Each of up to 300 rounds sleeps 10 ms and advances the looper by 50 ms. Delayed
            // posts up to about 15 s of looper time can therefore run within about 3 s.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loadsShowsAndClosesAnAd() throws Exception {
        LocalAdNetwork.fill("p-high", 80);
        AdWorker worker = worker("1001");
        worker.resetAndLoad();
        await(() -> events.contains("loaded"));
        AdLoader loader = worker.getCurrentLoader();
        assertEquals("p-high", loader.getPositionId());
        assertTrue(worker.isReady());

        worker.show(activity);
        await(() -> events.contains("closed"));
        assertEquals(Arrays.asList("loaded", "showed", "closed"), events);
        // The loader's statistics carry the worker's cache key as their pool key.
        assertEquals(worker.getCacheKey(), loader.getStatisticsAdBean().getCachePoolKey());
        assertFalse(worker.isReady());
        String sessionId = worker.getCurrentChain().getAdKey();
        await(() -> !loadResults(sessionId).isEmpty());
        List<JSONObject> results = loadResults(sessionId);
        // Exactly one load result for this session, naming p-high with a fill count of 1.
        assertEquals(1, results.size());
        assertEquals("p-high", results.get(0).optString("placementId"));
        assertEquals(1, results.get(0).optInt("fillCount"));

        worker.cancelRequest();
        shadowOf(Looper.getMainLooper()).idle();
        // cancelRequest leaves the worker destroyed once the looper has idled.
        assertTrue(worker.isDestroyed());
    }

    @Test
    public void waterfallMovesToTheNextLayerAndFailsWhenAllFail() throws Exception {
        LocalAdNetwork.fill("p-low", 20);
        AdWorker worker = worker("1001");
        worker.preload();
        await(() -> events.contains("loaded"));
        // Only p-low has an ad, yet preload still ends on it, so the waterfall passes over
        // placements that return nothing.
        assertEquals("p-low", worker.getCurrentLoader().getPositionId());

        LocalAdNetwork.clearFills();
        events.clear();
        AdWorker unfilled = worker("1001");
        unfilled.resetAndLoad();
        await(() -> events.contains("failed"));
        // With no fills at all, the worker reports failed and keeps no current loader.
        assertNull(unfilled.getCurrentLoader());
    }

    @Test
    public void loadFailsWithoutSdkClosedPositionFailedOrEmptyConfig() throws Exception {
        Field initialized = AdSdkFacade.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The private static flag is cleared by reflection to act as an uninitialised SDK. The
        // failure is checked without await, so it arrives synchronously, and finally restores the
        // flag for later tests.
        initialized.set(null, false);
        try {
            worker("1001").resetAndLoad();
            assertEquals(Arrays.asList("failed"), events);
        } finally {
            initialized.set(null, true);
        }

        // 应用启动时拉取的全局配置：关闭的广告位（其配置可加载）首次加载即失败
        await(() -> AdConfigCache.getGlobalConfig() != null);
        LocalAdNetwork.fill("p-high", 80);
        // All three positions must fail although p-high has an ad, so each failure comes from the
        // position's config rather than the network.
        for (String adPosId : new String[]{"1003", "9999", "1002"}) {
            events.clear();
            worker(adPosId).resetAndLoad();
            await(() -> events.contains("failed"));
        }
    }

    @Test
    public void loadedAdOfADestroyedWorkerIsServedFromThePool() throws Exception {
        LocalAdNetwork.fill("p-high", 80);
        AdWorker first = worker("1001");
        first.resetAndLoad();
        await(() -> first.getCurrentChain() != null);
        // The worker is cancelled once a chain exists. The load already under way still finishes,
        // its loader lands in the default pool under 1001, and no listener event fires.
        first.cancelRequest();
        await(() -> AdLoaderCache.defaultPool().peekLoader("1001") != null);
        AdLoader pooled = AdLoaderCache.defaultPool().peekLoader("1001");
        assertTrue(events.isEmpty());

        LocalAdNetwork.clearFills();
        AdWorker second = worker("1001");
        // With fills cleared, the second worker can get an ad only from the pool, and it receives
        // that same loader.
        second.resetAndLoad();
        await(() -> events.contains("loaded"));
        assertSame(pooled, second.getCurrentLoader());

        second.show(activity);
        await(() -> events.contains("closed"));
        // Showing the pooled ad consumes it, leaving no loader pooled for 1001.
        assertNull(AdLoaderCache.defaultPool().peekLoader("1001"));
    }

    @Test
    public void loadOfAVirtualPositionHeldByAnotherWorkerFails() throws Exception {
        LocalAdNetwork.fill("p-high", 80);
        AdWorker holder = worker("1005");
        holder.resetAndLoad();
        await(() -> events.contains("loaded"));
        AdWorker other = worker("1006");
        // 首次：配置请求返回时被占用；再次：缓存的配置即被占用
        for (int i = 0; i < 2; i++) {
            events.clear();
            other.resetAndLoad();
            await(() -> events.contains("failed"));
        }
        holder.cancelRequest();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configWithoutLayersFailsInsteadOfReloadingTheLastChain() throws Exception {
        LocalAdNetwork.fill("p-high", 80);
        AdWorker worker = worker("1001");
        JSONObject layered = new JSONObject("{\"adPositionType\": 1, \"layers\": [[{\"placementId\": \"p-high\","
                + " \"sourceType\": \"local\", \"ecpm\": 80, \"priority\": 1, \"weight\": 1}]]}");
        // Position type 1 with a single layer holding p-high loads normally and sets up a chain.
        worker.loadWithConfigResult(new PositionConfigResult(new PositionConfigBean(layered, false)));
        await(() -> events.contains("loaded"));
        events.clear();
        worker.loadWithConfigResult(new PositionConfigResult(new PositionConfigBean(new JSONObject(), false)));
        await(() -> events.contains("failed"));
        // Exactly one failed event, and the chain is cleared.
        assertEquals(Arrays.asList("failed"), events);
        assertNull(worker.getCurrentChain());
    }
}
