/*
 * A FrameLayout that requests banner ads through AdRequester and shows each one with a module from
 * BannerModuleFactory. AdAutoRefresher calls requestAd again on its schedule and is told of window
 * visibility changes. The current module and its view are replaced on every successful load.
 * destroy is final: results that arrive later are dropped.
 */
package com.zenvovel.ads.banner

import android.content.Context
import android.util.TypedValue
import android.widget.FrameLayout
import com.zenvovel.ads.AdAutoRefresher
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdRequester
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.AdSize
import com.zenvovel.ads.AdType
import com.zenvovel.ads.BannerModuleFactory
import com.zenvovel.ads.CoroutineScopes
import com.zenvovel.ads.SdkException
import com.zenvovel.ads.banner.modules.BaseBannerModule
import com.zenvovel.ads.device.Dimensions
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * A banner view: set its size and ad unit, then load it. It takes the width its parent gives it
 * and, while its window is visible, loads a new ad every refresh interval.
 */
class BannerAd(context: Context) : FrameLayout(context) {

    interface Listener {
        fun onBannerLoaded(ad: BannerAd)
        fun onBannerFailedToLoad(ad: BannerAd, error: AdError)
        fun onBannerImpression(ad: BannerAd)
        fun onBannerClicked(ad: BannerAd)
    }

    /**
     * Its height in dp sets the view's measured height and the requested height.
     */
    var adSize = AdSize.HEIGHT_50

    var adUnitId: String? = null

    /** Whether a new ad is loaded every refresh interval. */
    var isAutoRefresh = true

    /** The refresh interval in ms; unset, the server's or 60 s. Never below 15 s. */
    var autoRefreshTime: Long? = null

    /**
     * Checked when a request returns, so work still in flight after destroy has no effect.
     */
    internal var isDestroyed = false
        private set

    /**
     * Set by the first loadAd and never cleared.
     */
    internal var isRequested = false
        private set

    /** The refresh interval in ms the last ad came with. */
    internal var serverRefreshTime: Long? = null
        private set

    private var listener: Listener? = null

    private var module: BaseBannerModule? = null

    /**
     * The refresher owns the schedule and calls requestAd, not loadAd, so its loads do not touch
     * isRequested.
     */
    private val refresher = AdAutoRefresher(this) { requestAd() }

    private val moduleListener = object : BaseBannerModule.Listener {
        override fun onImpression() {
            listener?.onBannerImpression(this@BannerAd)
        }

        override fun onClicked() {
            listener?.onBannerClicked(this@BannerAd)
        }

        override fun onFailed(message: String) {
            listener?.onBannerFailedToLoad(this@BannerAd, AdError(AdError.INTERNAL_ERROR, message))
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun loadAd() {
        isRequested = true
        // Each call starts a new request even if one is still in flight.
        requestAd()
    }

    /** Stops refreshing and releases the shown ad; the banner loads nothing afterwards. */
    fun destroy() {
        // The flag is set first so a request already in flight sees it when it returns.
        isDestroyed = true
        refresher.stop()
        module?.destroy()
        module = null
        removeAllViews()
    }

    private fun requestAd() {
        CoroutineScopes.mainScope.launch {
            // The size is taken at request time, from the current width or the screen width.
            val result = AdRequester.request(context, adUnitId, AdType.BANNER, dimensions())
            // Nothing is shown or reported after destroy, and the refresher is not restarted.
            if (isDestroyed) return@launch
            // Exceptions from show become onFailure, so the listener sees exactly one loaded or
            // failed call per request.
            result.mapCatching { show(it) }
                .onSuccess { listener?.onBannerLoaded(this@BannerAd) }
                .onFailure { listener?.onBannerFailedToLoad(this@BannerAd, AdError.from(it)) }
            // A failed load is retried on the same interval.
            refresher.restart()
        }
    }

    /** Replaces the banner's content with the module that shows [response]. */
    private fun show(response: AdResponse) {
        // The module is built before the old one is touched, so a response no module accepts
        // leaves the current ad on screen.
        val next = BannerModuleFactory.createModule(context, response, moduleListener)
            ?: throw SdkException("No banner module shows this ad")
        // The old module is destroyed before its view is removed and the new view takes its place.
        module?.destroy()
        removeAllViews()
        addView(next.view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        module = next
        // For example, a refreshTime of 30 becomes 30000 ms.
        serverRefreshTime = response.refreshTime?.let { TimeUnit.SECONDS.toMillis(it) }
        // A render failure comes after the swap, so the banner is left holding the new, unrendered
        // module.
        if (!next.load()) throw SdkException("Nothing renders this ad")
    }

    /**
     * Converts the size's dp height to pixels. For example, 50 dp at density 2.75 gives 137.5,
     * which rounds to 138 px.
     */
    private fun heightPixels() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        adSize.height.toFloat(),
        resources.displayMetrics
    ).roundToInt()

    /**
     * Before the first layout the width is 0, so the screen width is requested instead.
     */
    private fun dimensions() = Dimensions(
        width = if (width > 0) width else resources.displayMetrics.widthPixels,
        height = heightPixels()
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is the parent's, or the screen's when unconstrained. The height always comes
        // from adSize, whatever the parent asks.
        val width = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            resources.displayMetrics.widthPixels
        else MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightPixels(), MeasureSpec.EXACTLY)
        )
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // The refresher uses the window visibility to pause or resume.
        refresher.onWindowVisibilityChanged(visibility)
    }

}
