/*
 * Robolectric test of AnalyticsConfig.Builder. A build with only an event name and logging on
 * fills in the default schema version, refresh flag, timeout and URLs, uses the event name as the
 * description, and switches both DebugToggle and TrackingToggle on. A second build without logging
 * keeps its explicit description and switches both toggles off.
 */
package com.obraren.tool.bucket;

import static org.junit.Assert.*;

import com.obraren.tool.utils.DebugToggle;
import com.obraren.tool.utils.TrackingToggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConfigTest {
    @Test
    public void buildFillsDefaultsDescriptionAndToggles() {
        AnalyticsConfig c = new AnalyticsConfig.Builder().setEventName("ev").setLoggingEnabled(true).build();
        assertEquals(1, c.getSchemaVersion());
        assertTrue(c.isAutoRefresh());
        assertEquals("200000", c.getTimeoutMs());
        assertEquals("https://sensors.analytics.example:4006/sa?project=maibuhuan", c.getSensorsUrl());
        assertEquals("https://tool.backend.example/", c.getApiBaseUrl());
        assertEquals("ev", c.getDescription());
        // The toggles are process-wide, so each build leaves them set for any code that runs after
        // it.
        assertTrue(DebugToggle.isEnabled() && TrackingToggle.isEnabled());

        c = new AnalyticsConfig.Builder().setEventName("ev").setDescription("d").build();
        assertEquals("d", c.getDescription());
        assertFalse(DebugToggle.isEnabled() || TrackingToggle.isEnabled());
    }
}
