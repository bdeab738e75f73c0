/*
 * Shows a welcome page whose continue button passes an Intent, supplied at creation, to the host's
 * handleIntent. newInstance stores the intent in the arguments and onCreate reads it back.
 * onCreateView requires a LoginView host and binds the click, and onResume hides the keyboard
 * using the root view.
 */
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

public class WelcomeScreenFragment extends BaseFragment {
    public static final String TAG = WelcomeScreenFragment.class.getSimpleName();
    private LoginView listener;
    private Intent nextScreenIntent;
    private View rootView;

    public static WelcomeScreenFragment newInstance(Intent startNextScreen) {
        Bundle args = new Bundle();
        // The intent travels in the arguments bundle and is read back in onCreate.
        args.putParcelable("start_next_screen_intent", startNextScreen);
        WelcomeScreenFragment fragment = new WelcomeScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, nextScreenIntent stays null and is passed on as null when
            // continue is pressed.
            nextScreenIntent = (Intent) args.getParcelable("start_next_screen_intent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.welcome_page, container, false);
        FragmentActivity ctx = getActivity();
        // A host that does not implement LoginView fails at once, before binding.
        if (ctx instanceof LoginView) this.listener = (LoginView) ctx;
        else
            throw new IllegalStateException("Activity should implement AuthenticationProvider interface");
        setUnbinder(ButterKnife.bind(this, rootView));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the view hierarchy is not held after onDestroyView.
        rootView = null;
    }

    @OnClick(R.id.continueButton)
    public void onViewClicked() {
        if (listener != null) {
            // listener is set in onCreateView, so this null check only matters for clicks outside
            // the view's lifetime.
            listener.handleIntent(nextScreenIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so rootView is non-null here.
        AppUtils.hideKeyboard(rootView);
    }
}
