/*
 * Tests the name and proxy lookups of LifecycleProxyRegistry and its isOA check on a plain
 * activity.
 */
package org.app.linear;

import static org.junit.Assert.*;

import android.app.Activity;

import androidx.lifecycle.component.IActivityLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleProxyRegistryTest {
    public static class Proxy implements IActivityLifecycle {
    }

    @Test
    public void namesProxiesAndOA() {
        assertEquals("", LifecycleProxyRegistry.getClassName(""));
        assertNull(LifecycleProxyRegistry.getClassName(Activity.class.getName()));
        assertTrue(LifecycleProxyRegistry.getProxy(Proxy.class.getName()) instanceof Proxy);
        assertNull(LifecycleProxyRegistry.getProxy("org.app.linear.NoSuchProxy"));
        assertFalse(LifecycleProxyRegistry.isOA(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    /**
     * A class that exists but does not implement IActivityLifecycle makes getProxy throw instead
     * of returning null.
     */
    @Test(expected = ClassCastException.class)
    public void proxyOfOtherTypeThrows() {
        LifecycleProxyRegistry.getProxy(Object.class.getName());
    }
}
