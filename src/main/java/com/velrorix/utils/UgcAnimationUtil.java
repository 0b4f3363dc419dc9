/*
 * Builds the rotation animation used for the add button.
 */
package com.velrorix.utils;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Rotation of the "add" button when the create menu opens and closes.
 */
public class UgcAnimationUtil {

    /**
     * Turns about the view's centre from fromDegrees to toDegrees in duration ms and stays there.
     */
    public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int duration) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        // fillAfter holds the end angle once finished, so the closing turn starts from the opening
        // turn's end: 0 to 45, then 45 to 0.
        animation.setFillAfter(true);
        return animation;
    }
}
