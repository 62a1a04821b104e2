/*
 * Routes OkHttp's request and response logs to the SDK's verbose log.
 */
package com.zenvovel.ads

import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

internal val httpLoggingInterceptor: Interceptor = run {
    val loggingInterceptor = HttpLoggingInterceptor { message ->
        ZenvovelLog.v(message)
    }

    // BODY logs headers and full bodies at verbose level.
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
    loggingInterceptor
}
