package com.zenvovel.ads

import com.zenvovel.ads.banner.BannerAd
import java.util.concurrent.TimeUnit

internal class AdAutoRefresher(
    private val bannerAd: BannerAd,
    private val callback: () -> Unit
) {

    companion object {
        private val defaultRefreshMillis = TimeUnit.SECONDS.toMillis(60)
        private val minRefreshMillis = TimeUnit.SECONDS.toMillis(15)
    }

    /** Timer that invokes [callback] on the refresh interval. */
    private val timer by lazy { RefreshTimer(callback) }

    private fun canAutoRefresh() =
        !bannerAd.isDestroyed
                && bannerAd.isRequested
                && bannerAd.isAutoRefresh
                && isWindowVisible()

    /**
     * Uses the first positive value, autoRefreshTime before serverRefreshTime, or 60 000 ms. The
     * result is clamped to at least 15 000 ms, e.g. null and 10 000 give 15 000.
     */
    private fun refreshInterval(): Long {
        val refresh = listOf(
            bannerAd.autoRefreshTime,
            bannerAd.serverRefreshTime
        ).firstOrNull { it != null && it > 0 }

        return maxOf(
            minRefreshMillis,
            refresh ?: defaultRefreshMillis
        )
    }

    private fun isWindowVisible() = bannerAd
        .windowVisibility
        .isWindowVisible()

    /** Stops and immediately restarts the refresh timer if conditions allow. */
    fun restart() {
        // Stopping first lets start apply a freshly computed interval and current eligibility.
        stop()
        start()
    }

    /** Starts the refresh timer when the ad is visible and eligible for auto-refresh. */
    fun start() {
        if (!canAutoRefresh()) return
        val refresh = refreshInterval()
        // The timer reports false when it did not start, so nothing is logged.
        if (!timer.start(refresh)) return
        ZenvovelLog.d("Started ad auto-refresh ($refresh ms)")
    }

    /** Stops the refresh timer if it is currently running. */
    fun stop() {
        if (!timer.stop()) return
        ZenvovelLog.d("Stopped ad auto-refresh")
    }

    /** Updates the timer based on the window visibility reported by Android. */
    fun onWindowVisibilityChanged(visibility: Int) {
        updateRefreshState(visibility.isWindowVisible())
    }

    fun updateRefreshState(visible: Boolean) {
        // Stops even when visible if the ad is destroyed, not requested, or has auto-refresh off.
        if (visible && canAutoRefresh()) start()
        else stop()
    }

}
