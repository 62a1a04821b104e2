/*
 * Names the device classes, phone or tablet.
 */
package com.zenvovel.ads.device

/** The kind of device, by its smallest screen width. */
internal enum class DeviceType {
    PHONE,
    TABLET
}
