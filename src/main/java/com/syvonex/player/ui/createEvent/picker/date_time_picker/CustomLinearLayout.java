/*
 * A LinearLayout that reports every touch event passing through it to one optional listener before
 * its children handle that event. It never changes whether the layout intercepts the event.
 */
package com.syvonex.player.ui.createEvent.picker.date_time_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(ev);
        }
        // The parent's result is returned unchanged, so the listener only observes the event and
        // never steals it from the children.
        return super.onInterceptTouchEvent(ev);
    }

    public interface TouchListener
    {
        void onTouch(MotionEvent ev);
    }

    private TouchListener touchListener;
    /**
     * Replaces any earlier listener, and passing null stops the notifications.
     */
    public void setOnUpdateListener(TouchListener listener) {
        touchListener = listener;
    }

}
