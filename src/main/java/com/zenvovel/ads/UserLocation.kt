/*
 * Location snapshot mapped to and from JSON by Gson, with each key fixed by @SerializedName to
 * match its property name, so renaming a property does not change the JSON format.
 */
package com.zenvovel.ads

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Accuracy, date, latitude, longitude and speed are declared non-null and the rest nullable; only
 * city and feature are var, so they alone can be changed after construction.
 */
data class UserLocation(
    @SerializedName("accuracy")
    val accuracy: Accuracy,
    @SerializedName("adminArea")
    val adminArea: String?,
    @SerializedName("altitude")
    val altitude: Double?,
    @SerializedName("bearing")
    val bearing: Float?,
    @SerializedName("city")
    var city: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("date")
    val date: Date,
    @SerializedName("feature")
    var feature: String?,
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("postalCode")
    val postalCode: String?,
    @SerializedName("provider")
    val provider: String?,
    @SerializedName("speed")
    val speed: Speed,
    @SerializedName("subAdminArea")
    val subAdminArea: String?,
    @SerializedName("subLocality")
    val subLocality: String?,
    @SerializedName("subThoroughfare")
    val subThoroughfare: String?,
    @SerializedName("thoroughfare")
    val thoroughfare: String?
) {

    /**
     * Horizontal and vertical accuracy are kept apart, and either may be null on its own.
     */
    data class Accuracy(
        @SerializedName("horizontal")
        val horizontal: Float?,
        @SerializedName("vertical")
        val vertical: Float?
    )

    /**
     * The speed value is required, while its accuracy may be null.
     */
    data class Speed(
        @SerializedName("accuracy")
        val accuracy: Float?,
        @SerializedName("value")
        val value: Float
    )

}
