package com.syvonex.player.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvonex.player.R;
import com.syvonex.player.ui.clubs.ClubsListFragment;
import com.syvonex.player.ui.feed.EventsListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pager for the search tabs. The page count follows the search_tabs array, and each page fragment
 * is found again in the FragmentManager by its tag.
 */
public class SearchPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private static final String TAG = "c";
    private final FragmentManager fragmentManager;
    private final List<String> titles = new ArrayList<>();
    private boolean adminMode = false;
    private FragmentTransaction transaction = null;
    private Fragment primaryFragment = null;
    private SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

    private final int navigationPage;

    SearchPagerAdapter(Context applicationContext, FragmentManager fragmentManager) {
        // Navigation page 3 is the only one createFragment supports. Any other value throws when
        // the first new page is created.
        this(fragmentManager, applicationContext.getResources().getStringArray(R.array.search_tabs), 3);
    }

    private SearchPagerAdapter(FragmentManager fragmentManager, String[] tabTitles, int navigationPage) {
        this.fragmentManager = fragmentManager;
        this.titles.clear();
        this.titles.addAll(Arrays.asList(tabTitles));
        this.navigationPage = navigationPage;
    }

    /**
     * Example: container id 100 and item 2 give "android:switcher:100:2".
     */
    private static String makeFragmentTag(int containerId, long id) {
        return "android:switcher:" + containerId + ":" + id;
    }

    /**
     * Removes the fragment of a page that is no longer shown.
     */
    @Override
    @SuppressLint("CommitTransaction")
    public void destroyItem(ViewGroup container, int position, Object object) {
        // One transaction collects all removals and additions until finishUpdate(...) uses it and sets it
        // back to null.
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();

        transaction.detach((Fragment) object);
    }

    /**
     * Commits the pending fragment transaction.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            // Set to null so the next page change starts a fresh transaction.
            transaction = null;
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // In admin mode the clubs page is recreated (-2), other pages keep their position (-1)
        if (adminMode && object instanceof AdminAndUserClubsFragment) {
            return POSITION_NONE;
        }

        return POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles.get throws for a position outside 0..getCount()-1.
        Log.d(TAG, "getPageTitle: " + titles.get(position));

        return titles.get(position);
    }

    /**
     * Reuses the fragment tagged for this page or adds a new one.
     */
    @Override
    @SuppressLint("CommitTransaction")
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // Ids equal positions, so a page's tag stays the same whatever fragment it holds.
        long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A tagged fragment for which getItemPosition returns -2 (the clubs page in admin mode) is not reused. A
        // new one is created below under the same tag.
        if (fragment != null && getItemPosition(fragment) == POSITION_NONE) {
            fragment.setRetainInstance(false);
            transaction.remove(fragment);
            fragment = null; //  drop the reference so the fragment is created again below
        }

        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = createFragment(position);
            transaction.add(container.getId(),
            fragment,
            makeFragmentTag(container.getId(), itemId));
        }

        // Every page but the primary gets setMenuVisibility(false) and setUserVisibleHint(false), the same pair setPrimaryItem gives a
        // page that stops being primary.
        if (fragment != primaryFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        // Weak references so the fragments can still be garbage-collected
        fragmentRefs.put(position, new WeakReference<>(fragment));

        return fragment;
    }

    /**
     * Tells whether the view belongs to the given fragment.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity with the fragment's own view.
        return ((Fragment) object).getView() == view;
    }

    public long getItemId(int position) {
        // the position serves as the item id
        return position;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        // Do nothing: no fragment state is restored
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved here, and restoreState(...) restores nothing.
        return null;
    }

    /**
     * Marks the given fragment as the primary (visible) page.
     */
    @SuppressWarnings("ReferenceEquality")
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary changes, so repeated calls for the same page do nothing.
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }

            // object may be null. Then the old primary is only demoted, and primaryFragment
            // becomes null.
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            primaryFragment = fragment;
        }
    }

    /**
     * Checks that the pager has a view id.
     */
    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is part of every fragment tag, so a pager without an id cannot work.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this +
            " requires a view id");
        }
    }

    @SuppressLint("SwitchIntDef")
    public Fragment createFragment(int position) {
        switch (navigationPage) {
            case 3:
                // Position 2 is always the clubs list. The other positions depend on adminMode.
                return position == 2
                ? ClubsListFragment.newInstance(position)
                : adminMode ?
                EventsListFragment.newInstance(position, navigationPage)
                : AdminAndUserClubsFragment.newInstance();

            default:
                throw new IllegalStateException("Navigation page not implemented; navigationPage = " + navigationPage);
        }
    }

    /**
     * Returns null for a page never instantiated here, or one whose fragment has been
     * garbage-collected.
     */
    public Fragment getExistingFragment(int position) {
        return fragmentRefs.get(position) != null ? fragmentRefs.get(position).get() : null;
    }

    /**
     * Changes the result of f for the clubs page. Existing fragments are replaced only when their
     * page is instantiated again.
     */
    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }
}
