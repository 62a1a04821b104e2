package com.zenvovel.ads

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.rewarded.models.Reward

/**
 * One ad from the server: its creative (HTML markup, an image or a video, with the page a tap on
 * the image or video opens), the banner refresh time in seconds, the reward of a rewarded ad and
 * the tracking URLs.
 */
internal class AdResponse(
    @SerializedName("id") val id: String,
    @SerializedName("html") val html: String?,
    @SerializedName("imageUrl") val imageUrl: String?,
    @SerializedName("videoUrl") val videoUrl: String?,
    @SerializedName("clickThroughUrl") val clickThroughUrl: String?,
    @SerializedName("refreshTime") val refreshTime: Long?,
    @SerializedName("reward") val reward: Reward?,
    @SerializedName("impressionUrl") val impressionUrl: String?,
    @SerializedName("impressionUrls") val impressionUrls: List<String>?,
    @SerializedName("viewUrl") val viewUrl: String?,
    @SerializedName("viewUrls") val viewUrls: List<String>?,
    @SerializedName("clickUrl") val clickUrl: String?,
    @SerializedName("clickUrls") val clickUrls: List<String>?,
    @SerializedName("closeUrls") val closeUrls: List<String>?
)
