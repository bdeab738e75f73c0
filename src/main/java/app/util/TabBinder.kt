/*
 * Connects a TabLayout's selections to a ViewPager through one listener, held between bind and
 * unbind.
 */
package app.util

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * Reports tab selections of a TabLayout set up with a ViewPager; unbind before the views go away.
 */
class TabBinder {

    interface Callback {
        fun onTabSelected(selectedTab: Int)
    }

    private var listener: TabLayout.OnTabSelectedListener? = null

    @JvmOverloads
    fun bind(tabLayout: TabLayout, viewPager: ViewPager, callback: Callback? = null) {
        // Drops the listener of the previous bind first, so binding again does not stack listeners
        // on this tab layout.
        unbind(tabLayout)
        val tabListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Only tab selection moves the pager; reselecting a tab does nothing.
                viewPager.currentItem = tab.position
                callback?.onTabSelected(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        }
        listener = tabListener
        tabLayout.addOnTabSelectedListener(tabListener)
    }

    fun unbind(tabLayout: TabLayout?) {
        // With a null tab layout, the stored listener is still forgotten.
        listener?.let { tabLayout?.removeOnTabSelectedListener(it) }
        listener = null
    }
}
