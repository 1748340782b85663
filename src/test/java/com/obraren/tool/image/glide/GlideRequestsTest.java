/*
 * Robolectric test that Glide.with on an activity returns GlideRequests whose load and as methods
 * give GlideRequest instances, and that default options set or applied on it reach the requests
 * made afterwards.
 */
package com.obraren.tool.image.glide;

import static org.junit.Assert.*;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlideRequestsTest {
    @Test
    public void withHandsOutTypedRequestsAndKeepsOptions() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GlideRequests r = (GlideRequests) Glide.with(a);
        assertTrue(r.load("http://127.0.0.1/x.png") instanceof GlideRequest);
        assertTrue(r.load(android.R.drawable.ic_delete) instanceof GlideRequest);
        assertTrue(r.asBitmap() instanceof GlideRequest);
        assertTrue(r.asGif() instanceof GlideRequest);
        assertTrue(r.asDrawable() instanceof GlideRequest);
        // getDefaultRequestOptions is package-private: check the stored options through new requests
        r.setDefaultRequestOptions(RequestOptions.overrideOf(7, 9));
        // overrideOf(7, 9) sets width 7 and height 9, so a request made after it reports width 7.
        assertEquals(7, r.load("x").getOverrideWidth());
        r.applyDefaultRequestOptions(RequestOptions.overrideOf(3, 4));
        // Applying overrideOf(3, 4) on top replaces the override, so a new request reports height
        // 4.
        assertEquals(4, r.asBitmap().getOverrideHeight());
    }
}
