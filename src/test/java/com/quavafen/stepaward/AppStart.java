/*
 * Runs the application under Robolectric against a local ad server started on port 18931 from a
 * JSON config file. It prints whether the ad SDK was initialised and opens the customer-service
 * web page through its start helper. It then loads ad position 1001 and shows the ad from
 * onAdLoaded. The main looper is advanced by hand until the ad closes or fails, and at the end the
 * test prints how many statistics events the server received and how many had type 5.
 */
package com.quavafen.stepaward;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quavafen.stepaward.business.web.OnlineCustomerServiceWebViewActivity;
import com.xm.ark.adcore.core.AdSdkFacade;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import stub.adnetwork.LocalAdNetwork;
import stub.adserver.AdServer;

/**
 * Starts the app under Robolectric with the stand-ins (not part of the test suite; see the README):
 * the Application from the manifest, the customer-service page, then one ad loaded and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Set by onAdFailed or onAdClosed; the wait loop stops once it is true.
     */
    private boolean closed;

    private static AdServer server;

    /** The ad server stand-in is up before the app starts (port of the manifest's ad_server_url). */
    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.start(18931, new File("src/test/resources/adserver/config.json"));
    }

    @Test
    public void start() throws Exception {
        System.out.println("Application " + RuntimeEnvironment.getApplication().getClass().getName()
                + " started; ad SDK initialised: " + AdSdkFacade.isInitialized() + ", ad server " + AdSdkFacade.getServerUrl());
        try {
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            OnlineCustomerServiceWebViewActivity.Companion.start(home, "https://service.example/chat");
            // The page is built from the intent that start recorded on the home activity, so it
            // receives the same extras as a real launch.
            Activity page = Robolectric.buildActivity(OnlineCustomerServiceWebViewActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            // The web view is read as the first child of the content frame, the place where
            // setContentView puts it.
            WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("Customer-service page opened: " + page.getClass().getSimpleName()
                    + ", its web view loaded '" + shadowOf(webView).getLastLoadedUrl() + "' (the URL extra's key is hidden)");

            LocalAdNetwork.fill("p-high", 80);
            // A one-element array lets the anonymous listener reach the worker, which is assigned
            // only after the listener has been created.
            AdWorker[] worker = new AdWorker[1];
            worker[0] = new AdWorker(page, new SceneAdRequest("1001"), null, new IAdListener() {
                public void onAdLoaded() {
                    System.out.println("Ad loaded: placement " + worker[0].getCurrentLoader().getPositionId()
                            + " at ecpm " + worker[0].getCurrentLoader().getEcpm() + "; showing it");
                    worker[0].show(page);
                }
                public void onAdFailed(String msg) { System.out.println("Ad failed: " + msg); closed = true; }
                public void onAdShowed() { System.out.println("Ad showed"); }
                public void onAdClosed() { System.out.println("Ad closed"); closed = true; }
            });
            System.out.println("Loading ad position 1001");
            worker[0].resetAndLoad();
            // Up to 300 rounds of a 10 ms real sleep and a 50 ms idle of the main looper, so pool
            // threads get real time while posted main-thread work runs. Without a close the loop
            // ends after about 3 s real and 15 s simulated time.
            for (int i = 0; i < 300 && !closed; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // Gives the statistics requests sent from pool threads time to reach the server before
            // its events are counted.
            Thread.sleep(300);
            System.out.println("Statistics events received by the ad server: " + server.getEvents().size() + ", load results among them: "
                    + server.getEvents().stream().filter(event -> event.optInt("event") == 5).count());
        } finally {
            // Stopped in finally so the port is freed even when a step throws.
            server.stop();
        }
    }
}
