/*
 * A ConstraintLayout whose touch routing hangs on one flag set by setInterceptTouchEvent. While it
 * is on, onInterceptTouchEvent claims each gesture away from the children and onTouchEvent
 * consumes it. While it is off, both defer to ConstraintLayout's normal handling.
 */
package com.syvonex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout that, while intercepting is on, takes every touch for itself so none reaches
 * the views below or inside it.
 */
public class InterceptableConstraintLayout extends ConstraintLayout {

    private boolean interceptTouchEvent;

    public InterceptableConstraintLayout(Context context) {
        super(context);
    }

    public InterceptableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true here, as for the down event, keeps the rest of the gesture coming to this
        // layout, so the flag has to be honoured in both methods.
        return interceptTouchEvent || super.onTouchEvent(event);
    }
}
