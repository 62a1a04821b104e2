/*
 * Property delegate that looks up its getter and setter for each owner object and swallows any
 * exception they throw. A failing read returns null, and a failing write is silently dropped.
 */
package com.zenvovel.ads

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class ResultDelegate<T, U>(
    private val getter: (T) -> (() -> U),
    private val setter: (T) -> ((U) -> Any?)
) : ReadWriteProperty<T, U> {

    override fun getValue(thisRef: T, property: KProperty<*>): U =
        runCatching { getter(thisRef)() }.getOrNull() as U

    override fun setValue(thisRef: T, property: KProperty<*>, value: U) {
        // A null value is never passed to the setter, so assigning null leaves the underlying
        // value unchanged.
        runCatching { value?.let { setter(thisRef)(it) } }
    }

}
