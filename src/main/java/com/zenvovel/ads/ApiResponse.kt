package com.zenvovel.ads

import com.google.gson.annotations.SerializedName

/** The envelope of every server answer: the data, or the error that took its place. */
internal class ApiResponse<T>(
    @SerializedName("data") val data: T?,
    @SerializedName("error") val error: ResponseError?
)
