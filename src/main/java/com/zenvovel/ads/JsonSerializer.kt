/*
 * Converts any object to a JSON string by delegating to JsonUtils.
 */
package com.zenvovel.ads

internal object JsonSerializer {

    fun toJson(any: Any): String = JsonUtils.toJson(any)

}
