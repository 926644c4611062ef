/*
 * Scroller whose startScroll durations are multiplied by a factor set through
 * setScrollDurationFactor.
 */
package dordelin.alldict.com.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Allows to set scroll speed for ViewPager
 */

public class ScrollerCustomDuration extends Scroller {
    /**
     * 1 leaves durations unchanged; values above 1 slow scrolling down and values below 1 speed it
     * up.
     */
    private double mScrollFactor = 1;

    public ScrollerCustomDuration(Context context) {
        super(context);
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @SuppressLint("NewApi")
    public ScrollerCustomDuration(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int, e.g. 250 ms with factor 2 gives 500 ms, and 251 ms with
        // 0.5 gives 125 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }
}
