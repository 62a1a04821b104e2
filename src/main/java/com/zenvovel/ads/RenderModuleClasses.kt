/*
 * Reflective helpers for renderer module classes. canRender is looked up as a static method taking
 * AdResponse. Modules are built through a public constructor taking View, AdResponse and Listener.
 */
package com.zenvovel.ads

import android.view.View
import com.zenvovel.ads.renderers.modules.BaseRendererModule
import kotlin.reflect.KClass

/**
 * Any reflection failure or non-Boolean result yields false, so an unsuitable class is treated as
 * unable to render.
 */
internal fun KClass<*>.canRenderModule(response: AdResponse): Boolean = runCatching {
    java.getDeclaredMethod("canRender", AdResponse::class.java)
        .invoke(null, response) as Boolean
}.getOrDefault(false)

internal fun KClass<*>.newRenderModule(
    view: View,
    response: AdResponse,
    listener: BaseRendererModule.Listener
): BaseRendererModule<*> =
    java.getConstructor(
        View::class.java,
        AdResponse::class.java,
        BaseRendererModule.Listener::class.java
    ).newInstance(view, response, listener) as BaseRendererModule<*>

/**
 * Logs the class name and returns null when construction throws.
 */
internal fun KClass<*>.instantiateSafely(
    view: View,
    response: AdResponse,
    listener: BaseRendererModule.Listener
) = runCatching {
    newRenderModule(view, response, listener)
}.onFailure {
    ZenvovelLog.e("Failed to instantiate renderer module: ${qualifiedName}")
}.getOrNull()
