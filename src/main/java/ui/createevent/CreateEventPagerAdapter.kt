/*
 * Supplies the three create-event pages (sport, type and details fragments), each created with its
 * page index. instantiateItem and destroyItem keep fragmentRefs matched to the fragments currently
 * in use, holding them through weak references.
 */
package ui.createevent

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventDetailsFragment
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventSportFragment
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventTypeFragment
import java.lang.ref.WeakReference

class CreateEventPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    private val fragmentRefs = SparseArray<WeakReference<Fragment>>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        fragmentRefs.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getCount(): Int {
        // getItem handles exactly positions 0 to 2, so this count must change together with it.
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Every page gets the same title.
        return "DEMO_TEST"
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base class may return a fragment the FragmentManager already holds without calling
        // getItem, so the reference is stored here to cover both new and existing fragments.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragmentRefs.put(position, WeakReference(fragment))
        return fragment
    }

    override fun getItem(navigationPage: Int): Fragment {
        return when (navigationPage) {
            0 -> CreateEventSportFragment.newInstance(
                navigationPage
            )
            1 -> CreateEventTypeFragment.newInstance(
                navigationPage
            )
            2 -> CreateEventDetailsFragment.newInstance(
                navigationPage
            )
            else -> throw IllegalStateException("Navigation page not implemented; navigationPage = $navigationPage")
        }
    }

    companion object
}
