/*
 * SharedPreferences helpers that store enums by name and objects as JSON through JsonUtils,
 * reading them back with any failure turned into null.
 */
package com.zenvovel.ads

import android.content.SharedPreferences
import androidx.core.content.edit
import java.lang.reflect.Type
import kotlin.reflect.KClass

fun <T : Any> SharedPreferences.getOrCreateValue(key: String, type: KClass<T>) = getObject<T>(key, type.java)


fun SharedPreferences.getStringOrPut(key: String, callback: () -> String): String {
    // The callback runs only when nothing is stored yet, and its result is saved so later calls
    // return it.
    return getString(key, null) ?: callback().also {
        edit { putString(key, it) }
    }
}

fun SharedPreferences.Editor.putEnum(key: String, value: Enum<*>?): SharedPreferences.Editor {
    return putString(key, value?.name)
}

fun SharedPreferences.Editor.putObject(key: String, value: Any?, type: Type? = null): SharedPreferences.Editor {
    // A null value or a serialization error writes a null string, which the editor treats as
    // removing the key.
    val json = runCatching { value?.let { JsonUtils.toJson(it, type = type ?: it.javaClass) } }.getOrNull()
    return putString(key, json)
}

fun <T : Any> SharedPreferences.getObject(key: String, type: Type): T? {
    return runCatching {
        getString(key, null)?.let { json ->
            JsonUtils.fromJson<T>(json, type)
        }
    }.getOrNull()
}
