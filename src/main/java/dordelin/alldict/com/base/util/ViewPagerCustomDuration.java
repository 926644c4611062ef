package dordelin.alldict.com.base.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Allows to set scroll speed for ViewPager
 */

public class ViewPagerCustomDuration extends ViewPager {
    /**
     * Stays null if the reflective swap fails.
     */
    private ScrollerCustomDuration mScroller = null;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        postInitViewPager();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Override the Scroller instance with our own class so we can change the
     * duration
     */
    private void postInitViewPager() {
        // Reads private ViewPager fields by name; any failure is swallowed and the default
        // scroller stays in use.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // Reuses ViewPager's own interpolator so only the duration changes, not the easing
            // curve.
            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // Throws NullPointerException if the scroller swap in postInitViewPager failed.
        mScroller.setScrollDurationFactor(scrollFactor);
    }
}
