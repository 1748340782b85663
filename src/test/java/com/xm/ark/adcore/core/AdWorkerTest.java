package com.xm.ark.adcore.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.cache.AdConfigCache;
import com.xm.ark.adcore.ad.loader.cache.AdLoaderCache;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.junit.After;
import org.junit.Before;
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
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start(Uri.parse(AdSdkFacade.getServerUrl()).getPort(), new File("src/test/resources/adserver/config.json"));
        LocalAdNetwork.clearFills();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AdWorker worker(String adPosId) {
        return new AdWorker(activity, new SceneAdRequest(adPosId), null, listener);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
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
        assertEquals(worker.getCacheKey(), loader.getStatisticsAdBean().getCachePoolKey());
        assertFalse(worker.isReady());

        worker.cancelRequest();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(worker.isDestroyed());
    }

    @Test
    public void waterfallMovesToTheNextLayerAndFailsWhenAllFail() throws Exception {
        LocalAdNetwork.fill("p-low", 20);
        AdWorker worker = worker("1001");
        worker.preload();
        await(() -> events.contains("loaded"));
        assertEquals("p-low", worker.getCurrentLoader().getPositionId());

        LocalAdNetwork.clearFills();
        events.clear();
        AdWorker unfilled = worker("1001");
        unfilled.resetAndLoad();
        await(() -> events.contains("failed"));
        assertNull(unfilled.getCurrentLoader());
    }

    @Test
    public void loadFailsWithoutSdkClosedPositionFailedOrEmptyConfig() throws Exception {
        Field initialized = AdSdkFacade.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        try {
            worker("1001").resetAndLoad();
            assertEquals(Arrays.asList("failed"), events);
        } finally {
            initialized.set(null, true);
        }

        AdConfigManager.getInstance().requestConfig();
        await(() -> AdConfigCache.getGlobalConfig() != null);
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
        first.cancelRequest();
        await(() -> AdLoaderCache.defaultPool().peekLoader("1001") != null);
        AdLoader pooled = AdLoaderCache.defaultPool().peekLoader("1001");
        assertTrue(events.isEmpty());

        LocalAdNetwork.clearFills();
        AdWorker second = worker("1001");
        second.resetAndLoad();
        await(() -> events.contains("loaded"));
        assertSame(pooled, second.getCurrentLoader());

        second.show(activity);
        await(() -> events.contains("closed"));
        assertNull(AdLoaderCache.defaultPool().peekLoader("1001"));
    }
}
