/*
 * A FrameLayout whose touch handling can be replaced by a listener set through
 * setSecondOnTouchListener. When a listener is set, its return value decides whether the event is
 * consumed and the default FrameLayout handling is skipped. Passing null restores the default.
 */
package com.syvonex.player.ui.createEvent.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

    private View.OnTouchListener touchListener;

    public CustomFrameLayout(Context context, AttributeSet set, int style) {
        super(context, set, style);
    }

    public CustomFrameLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    @SuppressLint(value = {"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        return this.touchListener == null ? super.onTouchEvent(event) : this.touchListener.onTouch(this, event);
    }

    public void setSecondOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }
}
