/*
 * A RecyclerView adapter base that holds an optional footer view and changes its visibility only
 * when a footer is set and the new value differs.
 */
package com.syvonex.player.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class VisibilityAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private View footerView;

    public void setFooterVisibility(int visibility) {
        if (footerView != null && footerView.getVisibility() != visibility) {
            footerView.setVisibility(visibility);
        }
    }

    public void setFooterView(View view) {
        this.footerView = view;
    }
}
