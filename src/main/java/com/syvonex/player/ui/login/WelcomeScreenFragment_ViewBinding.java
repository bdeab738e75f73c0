/*
 * Connects the continueButton click to WelcomeScreenFragment.onViewClicked through a debouncing
 * listener and binds no fields. unbind removes that listener, and a second call throws.
 */
package com.syvonex.player.ui.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class WelcomeScreenFragment_ViewBinding implements Unbinder {
    private WelcomeScreenFragment target;

    private View continueButtonView;

    public WelcomeScreenFragment_ViewBinding(final WelcomeScreenFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.continueButton, "method 'onViewClicked'");
        continueButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // target is cleared first, so a repeated unbind throws rather than touching the
        // already-cleared view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        continueButtonView.setOnClickListener(null);
        continueButtonView = null;
    }
}
