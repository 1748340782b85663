/*
 * Tests the loader chain of BaseWaterfallLoader: appending, inserting at the head, removing,
 * picking the best loaded loader, breaking a cycle, and telling when every loader has failed.
 * Loaders are built from JSON placement info for the local ad network with chosen ecpm, priority
 * and weight. All of them share one AdWorker for position 1001. order() walks firstLoader through
 * getNextLoader and spells the chain as placement ids from head to tail. JUnit makes a new
 * instance per test, so each test starts with an empty group.
 */
package com.xm.ark.adcore.ad.loader;

import static org.junit.Assert.*;

import com.xm.ark.adcore.ad.data.AdPlacementInfo;
import com.xm.ark.adcore.core.AdSdkFacade;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.adnetwork.LocalAdNetwork;

/** 加载链规则（任务 12）：链表操作、最优广告选择、环形链断开、全部失败判断 */
@RunWith(RobolectricTestRunner.class)
public class AdStratifyGroupTest {

    private final AdWorker worker = new AdWorker(AdSdkFacade.getApplication(), new SceneAdRequest("1001"));
    /**
     * The double-brace initializer is an anonymous AdLoaderParams subclass that sets the worker
     * inline.
     */
    private final BaseWaterfallLoader group = new BaseWaterfallLoader(new AdLoaderParams() {{ setAdWorker(worker); }});

    private AdLoader loader(String id, double ecpm, int priority, int weight) throws Exception {
        JSONObject json = new JSONObject().put("placementId", id).put("sourceType", LocalAdNetwork.SOURCE_TYPE)
                .put("ecpm", ecpm).put("priority", priority).put("weight", weight);
        return new AdLoader(worker, AdSdkFacade.getAdSource(LocalAdNetwork.SOURCE_TYPE), new AdPlacementInfo(json), "s", 1);
    }

    private String order() {
        StringBuilder ids = new StringBuilder();
        // The walk stops only at a null next link, so a ring would loop forever. The cycle test
        // calls order() only after checkLoaderChain has cut the ring.
        for (AdLoader l = group.firstLoader; l != null; l = l.getNextLoader()) {
            ids.append(l.getPositionId());
        }
        return ids.toString();
    }

    @Test
    public void appendInsertAtHeadAndRemove() throws Exception {
        AdLoader a = loader("a", 1, 0, 0), b = loader("b", 1, 0, 0), c = loader("c", 1, 0, 0);
        group.appendLoader(a);
        group.appendLoader(b);
        group.appendLoader(c);
        // c is already the tail, so inserting it at the head moves it: the chain becomes c, a, b,
        // and b is the new lastLoader.
        group.insertLoaderHead(c);
        assertEquals("cab", order());
        assertSame(b, group.lastLoader);
        group.removeLoader(a, false);
        assertEquals("cb", order());
        assertSame(c, b.getPreLoader());
        // Passing true also clears b's parent group, as the assertion below checks.
        group.removeLoader(b, true);
        assertEquals("c", order());
        assertNull(b.getParentAdLoaderStratifyGroup());
        group.removeLoader(c, false);
        assertEquals(0, group.getLoaderCount());
    }

    @Test
    public void bestLoaderByEcpmThenPriorityThenWeight() throws Exception {
        AdLoader low = loader("low", 10, 9, 9), high = loader("high", 30, 0, 0), unloaded = loader("unloaded", 99, 0, 0);
        AdLoader prior = loader("prior", 30, 1, 0), heavy = loader("heavy", 30, 1, 5);
        for (AdLoader l : new AdLoader[]{low, high, prior, heavy}) {
            l.loadSucceed = true;
        }
        // high wins on ecpm 30 against 10. unloaded, at 99, is skipped because its loadSucceed
        // stays false.
        assertSame(high, group.pickBestLoader(Arrays.asList(low, high, unloaded)));
        // At equal ecpm 30, prior's priority 1 beats high's 0, so the larger priority value wins.
        assertSame(prior, group.pickBestLoader(Arrays.asList(high, prior)));
        // heavy ties prior on ecpm and priority and wins on weight 5 against 0. -1 below means the
        // first argument ranks lower, and any loader ranks above null.
        assertSame(heavy, group.pickBestLoader(Arrays.asList(prior, heavy, low)));
        assertEquals(-1, group.compareLoaders(prior, heavy));
        assertEquals(1, group.compareLoaders(low, null));
        assertNull(group.pickBestLoader(Arrays.asList(unloaded)));

        group.appendLoader(low);
        group.appendLoader(unloaded);
        group.appendLoader(heavy);
        // Of low, unloaded and heavy, getCurrentLoader returns heavy, the best loaded one.
        // isHeadLoader accepts heavy although it was appended last.
        assertSame(heavy, group.getCurrentLoader());
        assertTrue(group.isHeadLoader(heavy));
    }

    @Test
    public void checkLoaderChainBreaksACycleOnceAllAreProcessed() throws Exception {
        AdLoader a = loader("a", 1, 0, 0), b = loader("b", 1, 0, 0), c = loader("c", 1, 0, 0);
        group.appendLoader(a);
        group.appendLoader(b);
        group.appendLoader(c);
        // Linking c back to a closes the chain into the ring a, b, c, a.
        c.setNextLoader(a);
        a.setPreLoader(c);
        a.markParentHasProcess();
        b.markParentHasProcess();
        // c is not yet processed, so the check returns false and the ring is left intact.
        assertFalse(group.checkLoaderChain());
        assertSame(a, c.getNextLoader());
        c.markParentHasProcess();
        // Once all three are processed, the check returns true and cuts the tail's next link,
        // restoring a, b, c.
        assertTrue(group.checkLoaderChain());
        assertNull(c.getNextLoader());
        assertEquals("abc", order());
    }

    @Test
    public void allLoadedWithoutSuccessOnlyWhenEveryLoaderFailed() throws Exception {
        AdLoader a = loader("a", 1, 0, 0), b = loader("b", 1, 0, 0);
        group.appendLoader(a);
        group.appendLoader(b);
        // A result without loadSucceed counts as a failure. One success makes the check false even
        // though every loader has a result.
        a.mHasLoadResult = true;
        assertFalse(group.isAllLoadedNoSuccess());
        b.mHasLoadResult = true;
        assertTrue(group.isAllLoadedNoSuccess());
        b.loadSucceed = true;
        assertFalse(group.isAllLoadedNoSuccess());
    }
}
