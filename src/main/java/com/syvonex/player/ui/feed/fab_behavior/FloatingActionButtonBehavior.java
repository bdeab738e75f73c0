/*
 * Turns vertical nested scrolling of the attached view into RefreshEvent posts on the default
 * EventBus, while keeping the app-bar scrolling layout it inherits. A positive vertical delta
 * posts RefreshEvent(false) and a negative one posts RefreshEvent(true). It accepts every purely
 * vertical nested scroll, whatever the parent behavior would decide, so onNestedScroll keeps
 * firing. It also makes the child's layout depend on any FloatingActionButton sibling.
 */
package com.syvonex.player.ui.feed.fab_behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.EventBus;

import events.RefreshEvent;

public class FloatingActionButtonBehavior extends AppBarLayout.ScrollingViewBehavior {
    public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Adds FloatingActionButton siblings to the dependencies the app-bar behavior already
        // tracks, so the coordinator notifies this behavior about them as well.
        return super.layoutDependsOn(parent, child, dependency) || dependency instanceof FloatingActionButton;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The positive test runs first, so mixed input such as dyConsumed 5 and dyUnconsumed -3
        // posts false; with both deltas 0 nothing is posted.
        if (dyUnconsumed > 0 || dyConsumed > 0) {
            EventBus.getDefault().post(new RefreshEvent(false));
        } else if (dyUnconsumed < 0 || dyConsumed < 0) {
            EventBus.getDefault().post(new RefreshEvent(true));
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, @ViewCompat.ScrollAxis int axes) {
        // Without accepting vertical scrolls here, onNestedScroll would not be delivered for them
        // and no events would be posted.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }
}
