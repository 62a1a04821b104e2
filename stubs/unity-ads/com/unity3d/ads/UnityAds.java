// Stand-in for Unity Ads SDK: UnityAds, the SDK entry point. Initialisation completes at once; a placement loads at once and, shown, reports start then completion.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    /** Test hook: while true, every Unity ad load of this stand-in fails with NO_FILL. */
    public static boolean standInFailLoads = false;

    /** Test hook: how many Unity ads of this stand-in were shown. */
    public static int standInShows = 0;

    private static final Set<String> loadedPlacements = new HashSet<>();

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (listener == null) return;
        // Unity can call onInitializationFailed; this stub always completes and ignores gameId and
        // testMode.
        new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (standInFailLoads) {
                loadedPlacements.remove(placementId);
                if (listener != null)
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement " + placementId);
                return;
            }
            loadedPlacements.add(placementId);
            if (listener != null) listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        boolean loaded = loadedPlacements.remove(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (!loaded) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
                return;
            }
            standInShows++;
            listener.onUnityAdsShowStart(placementId);
            // Unity may report SKIPPED and clicks; here every show completes without a click.
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    /**
     * Unity's enum lists error kinds; this one is empty.
     */
    public enum UnityAdsInitializationError {
    }

    public enum UnityAdsLoadError {
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }
}
