// Stand-in for StartApp (Start.io) SDK: StartAppAd, a full-screen ad. Loads at once; shown, it reports displayed (a rewarded video also its completion) then hidden.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

public class StartAppAd extends Ad {

    public enum AdMode {
        REWARDED_VIDEO
    }

    private AdMode mode;
    private boolean ready = false;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void loadAd() {
        loadAd(null, null);
    }

    public void loadAd(AdEventListener listener) {
        loadAd(null, listener);
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        this.mode = mode;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !StartAppSDK.standInFailLoads;
            if (listener == null) return;
            if (ready) listener.onReceiveAd(this);
            else listener.onFailedToReceiveAd(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(AdDisplayListener listener) {
        boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!wasReady) {
                if (listener != null) listener.adNotDisplayed(this);
                return;
            }
            StartAppSDK.standInShows++;
            if (listener != null) listener.adDisplayed(this);
            // StartApp calls onVideoCompleted only when the video is watched through; here a shown
            // rewarded ad always completes.
            if (mode == AdMode.REWARDED_VIDEO && videoListener != null) videoListener.onVideoCompleted();
            // adHidden follows at once; with StartApp it waits until the user closes the ad.
            if (listener != null) listener.adHidden(this);
        });
        return wasReady;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }
}
