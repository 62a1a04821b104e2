/*
 * Lists permission kinds, each with a fixed integer code.
 */
package com.zenvovel.ads

internal enum class PermissionType(val code: Int) {
    PRECISE_GEOLOCATION(1),
    SCAN_DEVICE_CHARACTERISTICS(2)
}
