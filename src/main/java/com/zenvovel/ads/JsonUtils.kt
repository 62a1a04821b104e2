package com.zenvovel.ads

import java.lang.reflect.Type

/**
 * Utility class for JSON serialization and deserialization.
 * Uses Gson for JSON operations.
 */
internal object JsonUtils {
    
    /**
     * Converts an object to a JSON string.
     * @param obj The object to serialize.
     * @param type Optional type information for complex objects.
     * @return JSON string representation.
     */
    fun toJson(obj: Any, type: Type? = null): String =
        JsonProvider.getGson().toJson(obj, type ?: obj::class.java)
    
    /**
     * Converts a JSON string to an object of the specified type.
     * @param json The JSON string to deserialize.
     * @param classOfT The type to deserialize to.
     * @return The deserialized object.
     */
    fun <T : Any> fromJson(json: String, classOfT: Type): T =
        JsonProvider.getGson().fromJson(json, classOfT)
}
