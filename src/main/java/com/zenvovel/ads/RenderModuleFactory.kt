package com.zenvovel.ads

import android.view.View
import com.zenvovel.ads.renderers.modules.BaseRendererModule
import com.zenvovel.ads.renderers.modules.PrimaryRendererModule
import com.zenvovel.ads.renderers.modules.SecondaryRendererModule
import com.zenvovel.ads.renderers.modules.TertiaryRendererModule

internal object RenderModuleFactory {

    private val renderModuleClasses = sequenceOf(
        PrimaryRendererModule::class,
        SecondaryRendererModule::class,
        TertiaryRendererModule::class
    )

    fun createRenderModule(
        view: View,
        response: AdResponse,
        listener: BaseRendererModule.Listener
    ) = renderModuleClasses
        .filter { it.canRenderModule(response) }
        .map { it.instantiateSafely(view, response, listener) }
        .firstOrNull()
}
