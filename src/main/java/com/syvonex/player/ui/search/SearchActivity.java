/*
 * Hosts the search screen. onCreate inflates the layout, binds the tab layout, toolbar, app bar
 * and coordinator views with ButterKnife, installs the toolbar as the action bar, and puts a
 * GeneralSearchFragment in the content container when none is there yet. That fragment, kept in
 * currentFragment, receives activity results before the superclass does. On every resume, when
 * isLoginVisible() is true, a TokenManager built from commonFactory's preferences is asked to
 * request a token.
 */
package com.syvonex.player.ui.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.syvonex.player.view.CustomTabLayout;
import com.syvonex.player.R;

import app.setup.ToolbarProvider;
import app.setup.VideoDownloadActivity;
import gcm.token.TokenManager;

public class SearchActivity extends VideoDownloadActivity implements ToolbarProvider {
    @BindView(R.id.tab_layout)
    CustomTabLayout rootTabLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @BindView(R.id.coordinatorLayoutRoot)
    CoordinatorLayout coordinatorLayout;

    private Fragment currentFragment;

    public CustomTabLayout getRootTabLayout() {
        return rootTabLayout;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // currentFragment is set in onCreate, so this null check only matters for a result that
        // arrives before that.
        if(currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // bind must follow setContentView because it looks the views up in the inflated layout;
        // the returned Unbinder goes into the inherited unbinder field.
        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // After recreation the fragment manager has already restored the fragment in R.id.content,
        // so a new one is added only when none is found; otherwise a second search fragment would
        // be stacked on the first.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (currentFragment == null) {
            currentFragment = GeneralSearchFragment.newInstance(3);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, currentFragment, GeneralSearchFragment.TAG).commit();
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isLoginVisible())
            new TokenManager(commonFactory.getPreferences()).requestTokenIfNeeded(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
