/*
 * Makes a view react to single taps and to confirm keys through one callback. Touches go through a
 * GestureDetector that reports confirmed single taps, and D-pad center or Enter key-ups call the
 * callback directly.
 */
package com.zenvovel.ads

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

/**
 * Installing this replaces any touch or key listener the view had, and a second call replaces the
 * first.
 */
@SuppressLint("ClickableViewAccessibility")
internal fun View.setOnSingleTapListener(
    onSingleTap: (View) -> Boolean
) {
    val listener = object : GestureDetector.SimpleOnGestureListener() {
        // Fires only once a double tap has been ruled out, so the callback comes slightly after
        // the touch ends.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // The callback's result becomes the gesture listener's result.
            return onSingleTap(this@setOnSingleTapListener)
        }
    }

    // The detector is created once and kept by the touch listener, so it sees the whole touch
    // sequence.
    val detector = GestureDetector(context, listener)

    // Only a D-pad center or Enter key-up triggers the tap. The key event is consumed only when
    // onSingleTap returns true.
    setOnKeyListener { v, keyCode, event ->
        confirmKeyCodes.contains(keyCode) &&
                event.action == KeyEvent.ACTION_UP &&
                onSingleTap(this)
    }

    // Always returns true, so every touch is consumed and the view's own click handling never sees
    // it.
    setOnTouchListener { _, event ->
        detector.onTouchEvent(event)
        true
    }
}

/**
 * Key-down events of these codes return false, so only the key-up reaches the callback.
 */
private val confirmKeyCodes = listOf(
    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER
)
