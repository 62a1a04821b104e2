package com.zenvovel.ads

/** An entry of a [Registry]. */
interface RegistryEntry
