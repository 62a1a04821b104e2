package com.zenvovel.ads

import okhttp3.ResponseBody

/**
 * Returns the total length of the [ResponseBody] by reading its whole source into a [NullSink].
 */
internal fun getContentLength(body: ResponseBody): Long =
    body.source().readAll(NullSink())
