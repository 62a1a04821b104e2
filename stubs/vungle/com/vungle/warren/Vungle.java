// Stand-in for Vungle SDK 6 (com.vungle.warren): Vungle, the SDK entry point. A placement loads at once and, played, reports start, viewed, rewarded and end.
package com.vungle.warren;

import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {

    /** Test hook: while true, every Vungle ad load of this stand-in fails. */
    public static boolean standInFailLoads = false;

    private static final Set<String> playable = new HashSet<>();

    private Vungle() {
    }

    public static boolean canPlayAd(String placementId) {
        return playable.contains(placementId);
    }

    public static void loadAd(String placementId, String adMarkup, AdConfig adConfig, LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (standInFailLoads) {
                playable.remove(placementId);
                if (callback != null) callback.onError(placementId, new VungleException(1));
                return;
            }
            playable.add(placementId);
            if (callback != null) callback.onAdLoad(placementId);
        });
    }

    public static void playAd(String placementId, String adMarkup, AdConfig adConfig, PlayAdCallback callback) {
        boolean loaded = playable.remove(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (!loaded) {
                callback.onError(placementId, new VungleException(10));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            // Vungle reports completed false and no reward for an ad closed early; here every play
            // completes and rewards.
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }
}
