/*
 * Stand-in for Qt's duration-scale listener (Qt for Android is not served here): it keeps the last
 * scale it is told.
 */
package org.qtproject.qt.android;

import android.animation.ValueAnimator;

public class l_2 implements ValueAnimator.DurationScaleChangeListener {

    /** The last scale this listener was told, or NaN before the first. */
    public volatile float scale = Float.NaN;

    @Override
    public void onChanged(float scale) {
        this.scale = scale;
    }
}
