/*
 * Stand-in for an ad network SDK (an ad service, not rebuilt): it fills the placements that it was told to fill, at their
 * ecpm, after a short network delay, fails the rest with an error, and shows an ad by reporting it shown, then closed,
 * on the main thread.
 */
package stub.adnetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xm.ark.adcore.ad.source.AdSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalAdNetwork extends AdSource {

    public static final String SOURCE_TYPE = "local";
    public static final long LOAD_DELAY_MS = 100;
    public static final int ERROR_NO_FILL = 20001;

    private static final Map<String, Double> fills = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Tells the network to fill this placement at this ecpm. */
    public static void fill(String placementId, double ecpm) {
        fills.put(placementId, ecpm);
    }

    public static void clearFills() {
        fills.clear();
    }

    @Override
    public String getSourceType() {
        return SOURCE_TYPE;
    }

    @Override
    public void load(String placementId, Callback callback) {
        Double ecpm = fills.get(placementId);
        mainHandler.postDelayed(() -> {
            if (ecpm != null) {
                callback.onLoaded(ecpm);
            } else {
                callback.onFailed(String.valueOf(ERROR_NO_FILL));
            }
        }, LOAD_DELAY_MS);
    }

    @Override
    public void show(Activity activity, String placementId, Callback callback) {
        mainHandler.post(callback::onShown);
        mainHandler.post(callback::onClosed);
    }
}
