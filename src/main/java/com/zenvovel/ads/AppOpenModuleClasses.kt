/*
 * Module classes are tested and built by reflection. A static canParse taking AdResponse decides
 * whether a class fits a response. A public constructor taking Context, AdResponse and Listener
 * builds the BaseAppOpenModule.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.appopen.modules.BaseAppOpenModule
import kotlin.reflect.KClass

/**
 * Returns false on any failure instead of throwing: no declared canParse, a non-static method
 * invoked on null, or a result that is not Boolean.
 */
internal fun KClass<*>.canParseModule(response: AdResponse) = runCatching {
    java.getDeclaredMethod("canParse", AdResponse::class.java)
        .invoke(null, response) as Boolean
}.getOrDefault(false)

internal fun KClass<*>.createModule(
    context: Context,
    response: AdResponse,
    listener: BaseAppOpenModule.Listener
): BaseAppOpenModule = java.getConstructor(
    Context::class.java,
    AdResponse::class.java,
    BaseAppOpenModule.Listener::class.java
).newInstance(context, response, listener) as BaseAppOpenModule

/**
 * Logs the class name and returns null when construction throws, so callers can skip the class.
 */
internal fun KClass<*>.createSafely(
    context: Context,
    response: AdResponse,
    listener: BaseAppOpenModule.Listener
) = runCatching {
    createModule(context, response, listener)
}.onFailure {
    ZenvovelLog.e("Failed to instantiate app open module: ${qualifiedName}")
}.getOrNull()
