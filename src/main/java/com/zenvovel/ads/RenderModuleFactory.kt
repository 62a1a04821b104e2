/*
 * Picks a renderer module for a response by testing the Html, Image and Video classes in that
 * order.
 */
package com.zenvovel.ads

import android.view.View
import com.zenvovel.ads.renderers.modules.BaseRendererModule
import com.zenvovel.ads.renderers.modules.HtmlRendererModule
import com.zenvovel.ads.renderers.modules.ImageRendererModule
import com.zenvovel.ads.renderers.modules.VideoRendererModule

internal object RenderModuleFactory {

    private val renderModuleClasses = sequenceOf(
        HtmlRendererModule::class,
        ImageRendererModule::class,
        VideoRendererModule::class
    )

    /**
     * The sequence is lazy. For example, if only Image can render, Html is tested and rejected,
     * then Image is built, and Video is never tested. If building Image fails, the result is null.
     */
    fun createRenderModule(
        view: View,
        response: AdResponse,
        listener: BaseRendererModule.Listener
    ) = renderModuleClasses
        .filter { it.canRenderModule(response) }
        .map { it.instantiateSafely(view, response, listener) }
        .firstOrNull()
}
