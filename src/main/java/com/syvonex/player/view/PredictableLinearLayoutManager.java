/*
 * A LinearLayoutManager that turns on predictive item animations and reports every completed
 * layout pass to a single optional listener.
 */
package com.syvonex.player.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PredictableLinearLayoutManager extends LinearLayoutManager {

    public PredictableLinearLayoutManager(Context context) {
        super(context);
    }

    public PredictableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PredictableLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private OnLayoutCompletedListener layoutCompletedListener;

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning true lets RecyclerView run a pre-layout pass, so appearing and disappearing
        // items can animate from predicted positions.
        return true;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if(layoutCompletedListener != null){
            // Runs after the base class has finished each pass. setLayoutCompletedListener
            // replaces any earlier listener instead of adding one, and it accepts null to stop the
            // calls.
            layoutCompletedListener.onLayoutCompleted2();
        }
    }

    public void setLayoutCompletedListener(OnLayoutCompletedListener listener) {
        this.layoutCompletedListener = listener;
    }

    public interface OnLayoutCompletedListener{
        void onLayoutCompleted2();
    }
}
