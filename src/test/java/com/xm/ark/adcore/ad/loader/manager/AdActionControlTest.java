/*
 * Tests AdActionControl, the shared instance that watches activity creation for named monitors,
 * compares repeated click coordinates and spots repeated resource ids. The first test also checks
 * that the Robolectric application is StepAwardApplication with the SDK initialised against the
 * local server URL.
 */
package com.xm.ark.adcore.ad.loader.manager;

import static org.junit.Assert.*;

import android.app.Activity;

import com.quavafen.stepaward.StepAwardApplication;
import com.xm.ark.adcore.core.AdSdkFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdActionControlTest {
    /**
     * Its class name contains Landing, which monitor m1 lists.
     */
    public static class AdLandingActivity extends Activity {
    }

    private final AdActionControl c = AdActionControl.getInstance();

    @Test
    public void appMonitorsCreatedActivities() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof StepAwardApplication);
        assertTrue(AdSdkFacade.isInitialized());
        assertEquals("http://127.0.0.1:18931", AdSdkFacade.getServerUrl());
        c.startMonitor("m1", new ArrayList<>(Arrays.asList("Nope", "Landing")));
        c.startMonitor("m2", new ArrayList<>(Arrays.asList("Nope")));
        Robolectric.buildActivity(AdLandingActivity.class).setup();
        // stopMonitor reports a hit once, for m1, after the landing activity was created. A second
        // stop and m2, which lists only Nope, give false.
        assertTrue(c.stopMonitor("m1"));
        assertFalse(c.stopMonitor("m1"));
        assertFalse(c.stopMonitor("m2"));
    }

    @Test
    public void clickRulesAndResetOnDestroy() {
        ActivityController<AdLandingActivity> a = Robolectric.buildActivity(AdLandingActivity.class).setup();
        c.updateClickXY(0f, 0f);
        c.updateClickXY(0f, 0f);
        // A repeated (0, 0) never counts as the same click. (3, 4) then (3, 5) differ, and a
        // second (3, 5) matches.
        assertFalse(c.isClickSame());
        c.updateClickXY(3f, 4f);
        c.updateClickXY(3f, 5f);
        assertFalse(c.isClickSame());
        c.updateClickXY(3f, 5f);
        assertTrue(c.isClickSame());
        // Destroying the activity clears the stored clicks, so the next check is false.
        a.destroy();
        assertFalse(c.isClickSame());
    }

    @Test
    public void resourceIdRepeatsPerKey() {
        // An empty id never counts. r1 gives true only when the same id is saved under r1 again,
        // and the id saved under r2 is tracked apart from r1.
        assertFalse(c.saveResourceId("r1", ""));
        assertFalse(c.saveResourceId("r1", "id"));
        assertFalse(c.saveResourceId("r2", "id"));
        assertTrue(c.saveResourceId("r1", "id"));
    }
}
