package com.quavafen.stepaward;

import static org.junit.Assert.*;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.obraren.tool.image.glide.GlideRequest;
import com.obraren.tool.image.glide.GlideRequests;
import com.xm.ark.adcore.core.AdSdkFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof StepAwardApplication);
        assertTrue(AdSdkFacade.isInitialized());
        assertEquals("http://127.0.0.1:18931", AdSdkFacade.getServerUrl());
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Glide.with(a) instanceof GlideRequests);
        assertTrue(((GlideRequests) Glide.with(a)).load("x") instanceof GlideRequest);
    }
}
