/*
 * A ViewPager that ignores all touch input, so pages change only through code, and that animates
 * those changes with a fixed 350 ms decelerating scroll. The constructor swaps ViewPager's private
 * mScroller field for FixedSpeedScroller by reflection. If the field lookup or assignment fails,
 * the stack trace is printed and the default scroller stays in place.
 */
package com.syvonex.player.ui.createEvent.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class NonSwipeAbleViewPager extends ViewPager {
    // Scroller that always scrolls with a fixed duration of 350 ms
    private static class FixedSpeedScroller extends Scroller {

        FixedSpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startx, int starty, int dx, int dy, int duration) {
            // The requested duration is discarded, so a short hop and a long jump between pages
            // both take 350 ms.
            super.startScroll(startx, starty, dx, dy, 350);
        }
    }

    public NonSwipeAbleViewPager(Context context, AttributeSet set) {
        super(context, set);

        replaceScroller();
    }

    // Swaps the ViewPager's internal scroller field via reflection
    private void replaceScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new FixedSpeedScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here and in onTouchEvent means the pager neither takes gestures from its
        // children nor consumes its own, so a swipe never changes the page.
        return false;
    }

    @Override
    @SuppressLint(value = {"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
