package com.zenvovel.ads

import android.view.View

/** Whether a window visibility value means the window is shown. */
internal fun Int.isWindowVisible() = this == View.VISIBLE
