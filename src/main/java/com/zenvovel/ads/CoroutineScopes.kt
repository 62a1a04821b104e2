/*
 * Holds shared coroutine scopes for IO and main-thread work, each created on first access.
 */
package com.zenvovel.ads

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope

internal object CoroutineScopes {

    /**
     * Each read builds a new handler that ignores every exception it receives.
     */
    val exceptionHandler
        get() = CoroutineExceptionHandler { _, _ ->
            // noop
        }

    private val ioScopeLazy = lazy {
        CoroutineScope(Dispatchers.IO)
    }

    val ioScope by ioScopeLazy

    private val mainScopeLazy = lazy {
        MainScope()
    }

    val mainScope by mainScopeLazy

}
