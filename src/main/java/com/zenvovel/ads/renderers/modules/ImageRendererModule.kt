/*
 * Shows an image creative in an ImageView. The image is loaded through ImageLoader on the main
 * coroutine scope, and the loader's Boolean result decides whether the module reports rendered or
 * failed.
 */
package com.zenvovel.ads.renderers.modules

import android.view.View
import android.widget.ImageView
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.CoroutineScopes
import com.zenvovel.ads.ImageLoader
import com.zenvovel.ads.setOnSingleTapListener
import kotlinx.coroutines.launch

/** Renders an image creative; a tap opens its click-through page. */
internal class ImageRendererModule(
    container: View,
    response: AdResponse,
    listener: Listener
) : BaseRendererModule<ImageView>(container, response, listener) {

    companion object {
        @JvmStatic
        fun canRender(response: AdResponse) = response.imageUrl != null
    }

    override fun createView() = ImageView(context).apply {
        // FIT_CENTER keeps the whole image visible at its aspect ratio, centred inside the
        // container.
        scaleType = ImageView.ScaleType.FIT_CENTER
        setOnSingleTapListener { openClickThrough() }
    }

    override fun load(view: ImageView) {
        CoroutineScopes.mainScope.launch {
            if (ImageLoader.loadInto(view, response.imageUrl.orEmpty())) onRendered()
            else onFailed("The image could not be loaded")
        }
    }

}
