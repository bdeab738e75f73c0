/*
 * Hosts the start screen, which is either a tabbed pager or, in reset-password mode, an
 * EnterNewPasswordFragment in a placeholder container, and swaps between them on back press.
 * setupViews shows one container, adds the password fragment once, then wires the pager adapter,
 * listener and tab layout. onDestroy undoes the tab binding. The presenter gets one client id
 * string, built by joining the Google and Facebook ids.
 */
package com.syvonex.player.ui.login

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.syvonex.player.R
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.view.CustomTabLayout
import di.CommonFactory
import app.login.LoginPresenter
import app.util.TabBinder

abstract class DefaultStartActivity : BaseStartActivity() {
    private val tabBinder: TabBinder = TabBinder()
    @BindView(R.id.tab_layout)
    protected lateinit var tabLayout: CustomTabLayout
    @BindView(R.id.view_pager)
    protected lateinit var viewPager: ViewPager

    private var pagerAdapter: StartScreenTabsAdapter? = null


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it rather than the one that first
        // launched the activity.
        setIntent(intent)
    }
    
    override fun onDestroy() {
        tabBinder.unbind(tabLayout)
        super.onDestroy()
    }

    override fun setupViews() {
        if (!resetPasswordMode) {
            fragmentPlaceholder.visibility = View.GONE
            activityStart.visibility = View.VISIBLE
        } else {
            activityStart.visibility = View.GONE
            fragmentPlaceholder.visibility = View.VISIBLE
            // Adds the fragment only when none is present, so a recreated activity keeps its
            // restored instance instead of stacking a second one.
            if (supportFragmentManager.findFragmentById(R.id.fragment_placeholder) == null) {
                val fragment = EnterNewPasswordFragment.newInstance(resetPasswordResponse)
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_placeholder, fragment, EnterNewPasswordFragment.TAG)
                    .commit()
            }
        }
        pagerAdapter = StartScreenTabsAdapter.createFromResources(this@DefaultStartActivity, supportFragmentManager)
        viewPager.adapter = pagerAdapter
        // Clearing first keeps repeated setupViews calls from piling up duplicate listeners.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                exceptionLogger.logDebug(TAG, "onPageSelected -> Position:$position")
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        tabLayout.setupWithViewPager(viewPager)
        // This binding is released in onDestroy through tabBinder.unbind.
        tabBinder.bind(tabLayout, viewPager)
    }

    override fun createPresenter(
        authManagerView : LoginPresenter.LoginCallback,
        factory: CommonFactory): LoginPresenter {
        val googleClientId = SyvonexApplication.getInstance().clientId
        val facebookClientId = facebookHelper.clientId
        val clientId = googleClientId + facebookClientId
        return LoginPresenter(authManagerView, factory, clientId)
    }

    override fun onBackPressed() {
        if (resetPasswordMode) {
            resetPasswordMode = false

            activityStart.visibility = View.VISIBLE
            fragmentPlaceholder.visibility = View.GONE

            // Replaces the intent with the one from createStartIntent, so the reset-password
            // intent is no longer the activity's intent.
            setIntent(BaseStartActivity.createStartIntent(this))

            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_placeholder)
            fragment?.also {
                supportFragmentManager
                    .beginTransaction()
                    .remove(it)
                    .commit()
            }
        } else {
            super.onBackPressed()
        }
    }
}
