/*
 * Exception carrying only an optional message.
 */
package com.zenvovel.ads

internal class SdkException(message: String?): Exception(message)
