package com.syvonex.player.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.R;

import app.setup.BaseFragment;

import app.util.AppUtils;

/**
 * Welcome page with a single continue button. It hands the intent given to newInstance to the host
 * LoginView.
 */
public class WelcomeScreenFragment extends BaseFragment {
    public static final String TAG = WelcomeScreenFragment.class.getSimpleName();
    private LoginView listener;
    private Intent nextScreenIntent;
    private View rootView;

    public static WelcomeScreenFragment newInstance(Intent startNextScreen) {
        Bundle args = new Bundle();
        // The intent travels in the arguments bundle and is read back in a4.
        args.putParcelable("start_next_screen_intent", startNextScreen);
        WelcomeScreenFragment fragment = new WelcomeScreenFragment();
        fragment.i5(args);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void a4(Bundle savedInstanceState) {
        super.a4(savedInstanceState);
        Bundle args = W2();
        if (args != null) {
            // Left null when there are no arguments; onViewClicked then passes null to
            // handleIntent.
            nextScreenIntent = (Intent) args.getParcelable("start_next_screen_intent");
        }
    }

    @Override
    public View e4(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.e4(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.welcome_page, container, false);
        FragmentActivity ctx = R2();
        // The host must implement LoginView, or IllegalStateException is thrown.
        if (ctx instanceof LoginView) this.listener = (LoginView) ctx;
        else
            throw new IllegalStateException("Activity should implement AuthenticationProvider interface");
        setUnbinder(ButterKnife.bind(this, rootView));
        return rootView;
    }

    @Override
    public void h4() {
        super.h4();
        // Cleared so the view hierarchy is not held after h4.
        rootView = null;
    }

    @OnClick(R.id.continueButton)
    public void onViewClicked() {
        if (listener != null) {
            listener.handleIntent(nextScreenIntent);
        }
    }

    @Override
    public void v4() {
        super.v4();
        AppUtils.hideKeyboard(rootView);
    }
}
