/*
 * Switches the fragment shown in the R.id.content container by a navigation number. Feed numbers
 * get a FeedFragment tagged per number, and the profile number reuses one UserProfileFragment
 * instance. navigate picks the branch, the obtain methods build or reuse a fragment and select a
 * tab, and the show and commit methods replace the container contents. currentFragment remembers
 * the last committed feed, so a later feed keeps its tab when none is given.
 */
package com.syvonex.player.ui.main

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.syvonex.player.R
import com.syvonex.player.ui.feed.FeedFragment
import com.syvonex.player.ui.main.user_profile.UserProfileFragment
import app.util.ExceptionLogger

open class NavigationAdapter(
    private var fragmentManager: FragmentManager,
    private val exceptionLogger: ExceptionLogger) {
    private val containerId : Int = R.id.content

    private val logTag = NavigationAdapter::class.java.simpleName

    private var currentFragment: Fragment? = null
    private var profileFragment: UserProfileFragment? = null

    @JvmOverloads
    open fun navigate(navigation: Int, viewPagerTabId: Int? = null, payload: Any? = null) {
        when (navigation) {
            // 0 and 1 open a feed, 2 opens the user profile
            0, 1 -> {
                showFeedFragment(navigation, viewPagerTabId, payload)
            }
            2 -> {
                showProfileFragment(viewPagerTabId)
            }
            else -> {
                // Unknown numbers are reported, then still shown as a feed under their own tag,
                // without the payload.
                exceptionLogger.logToCrashlytics(IllegalStateException("Not defined fragment executor for this navigation = ${navigation}"))
                showFeedFragment(navigation, viewPagerTabId)
            }
        }
    }
    
    protected fun obtainProfileFragment(viewPagerTabIndex: Int?): UserProfileFragment {
        // The cached instance is reused across calls, so a tab index given here updates the same
        // fragment.
        val fragment = profileFragment ?: UserProfileFragment.newInstance()

        viewPagerTabIndex?.also {
            fragment.selectPage(it)
        }
        return fragment
    }

    protected fun showProfileFragment(viewPagerTabIndex: Int?) {
        val tag = UserProfileFragment.TAG
        profileFragment = obtainProfileFragment(viewPagerTabIndex)
        fragmentManager
            .beginTransaction()
            .setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out)
            .replace(containerId, profileFragment!!, tag)
            .commit()
    }

    protected fun showFeedFragment(
        generalNavigation: Int,
        viewPagerTabId: Int? = null,
        payload: Any? = null) {
        // The tag is built per navigation number, e.g. FeedFragment.TAG followed by 1, so each
        // feed kind is found again separately.
        val tag = FeedFragment.TAG + generalNavigation
        commitFeedFragment(
            obtainFeedFragment(
                generalNavigation,
                tag,
                viewPagerTabId,
                payload),
            tag
        )
        Log.d(logTag, "onNavigationItemSelected action_feed_my_club")
    }

    protected fun commitFeedFragment(feedFragment: FeedFragment, tag: String) {
        currentFragment = feedFragment
        fragmentManager
            .beginTransaction()
            .replace(containerId, feedFragment, tag)
            .commit()
    }

    protected fun obtainFeedFragment(
        generalNavigation: Int,
        tag: String,
        viewPagerTabIndex: Int?,
        payload: Any?): FeedFragment {
        // Tab choice is the given index, else the tab of the last committed feed, else 0. For
        // example, null with a last feed on tab 2 selects 2.
        val selectTabId = viewPagerTabIndex
            ?: (currentFragment as? FeedFragment)?.getCurrentTab() ?: 0

        // An existing fragment under the tag is reused, and selectTab runs either way so the tab
        // and payload apply to it.
        return ((fragmentManager.findFragmentByTag(tag)
            ?: FeedFragment.newInstance(generalNavigation, selectTabId)) as FeedFragment
            ).also {
            it.selectTab(selectTabId, payload)
        }
    }
}
