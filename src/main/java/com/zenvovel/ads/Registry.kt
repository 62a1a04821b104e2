/*
 * Named lookup of RegistryEntry values; get returns null when nothing matches.
 */
package com.zenvovel.ads

interface Registry {
    operator fun get(name: String): RegistryEntry?
    fun add(vararg entry: RegistryEntry)
}
