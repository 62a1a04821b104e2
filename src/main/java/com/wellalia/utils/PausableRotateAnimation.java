/*
 * Freezes a RotateAnimation at its current angle by shifting its start time on every frame while
 * paused.
 */
package com.wellalia.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

//rotate animation that can be paused and resumed
public class PausableRotateAnimation extends RotateAnimation {

    private long pauseOffset = 0;
    private boolean paused   = false;

    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                                   int pivotYType, float pivotYValue) {

        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    public void pause() {

        // Clearing the offset makes the next frame record a fresh one from the current position.
        pauseOffset = 0;
        paused      = true;
    }

    public void resume() {

        // The start time keeps its last shifted value, so rotation continues from the frozen angle
        // instead of jumping ahead.
        paused = false;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {

        if (paused && pauseOffset == 0) {
            // set the pause offset to record how much into the animation we are when we
            // pause
            pauseOffset = currentTime - getStartTime();
        }

        // Example: started at 1000 ms and paused on frame 1600 gives an offset of 600; on frame
        // 1700 the start becomes 1100, so elapsed time stays 600 and the angle does not change.
        if (paused) {
            // adjust the start time so that it is exactly the current time
            // minus the pausedTime offset so we are always in the same "frame"
            setStartTime(currentTime - pauseOffset);
        }

        return super.getTransformation(currentTime, outTransformation);
    }
}
