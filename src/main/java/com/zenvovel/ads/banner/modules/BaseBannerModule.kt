/*
 * Base for banner modules: it owns the FrameLayout the banner adds and lets RenderModuleFactory
 * choose a renderer that draws the response into it. Renderer events reach the banner listener
 * through rendererListener. load must come before destroy for destroy to release anything.
 */
package com.zenvovel.ads.banner.modules

import android.content.Context
import android.widget.FrameLayout
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.RenderModuleFactory
import com.zenvovel.ads.renderers.modules.BaseRendererModule

/** Shows one response in a banner: [view] holds the rendered creative. */
internal abstract class BaseBannerModule(
    protected val context: Context,
    protected val response: AdResponse,
    private val listener: Listener
) {

    interface Listener {
        fun onImpression()
        fun onClicked()
        fun onFailed(message: String)
    }

    /**
     * Created with the module, and the banner adds it to its own layout before calling load.
     */
    val view = FrameLayout(context)

    private var renderer: BaseRendererModule<*>? = null

    /**
     * Render counts as an impression, and completion is ignored for banners.
     */
    private val rendererListener = object : BaseRendererModule.Listener {
        override fun onRendered() = listener.onImpression()
        override fun onClicked() = listener.onClicked()
        override fun onCompleted() {}
        override fun onFailed(message: String) = listener.onFailed(message)
    }

    /** False when no renderer shows the response's creative. */
    fun load(): Boolean {
        // The factory returns null when no renderer fits, and then nothing renders.
        renderer = RenderModuleFactory.createRenderModule(view, response, rendererListener)
        renderer?.render()
        return renderer != null
    }

    fun destroy() {
        // Only the renderer is released, and the banner removes the view itself.
        renderer?.destroy()
    }

}
