package com.zenvovel.ads.device

/** The orientation of the screen. */
internal enum class ScreenOrientation {
    /**
     * Names the screen orientations, portrait or landscape.
     */
    PORTRAIT,
    LANDSCAPE
}
