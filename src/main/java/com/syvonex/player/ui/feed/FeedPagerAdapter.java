/*
 * Supplies the pages of FeedFragment's ViewPager. Titles come from string arrays chosen by
 * navigation page, and the number of titles sets the page count. getItem picks the fragment class
 * for each page from the navigation page and position. Each fragment created is remembered weakly
 * by position for getFragment, and is reported to an optional listener.
 */
package com.syvonex.player.ui.feed;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.ui.management.users.ClubsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppUtils;

import app.clips.ClipsListFragment;
import eventui.PersonalHighlightsFragment;

public class FeedPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "d";
    /**
     * The page count comes from this list, so a title array also fixes how many pages exist.
     */
    private final List<String> titles = new ArrayList<>();
    /**
     * Weak references, so a page fragment that the FragmentManager drops can still be garbage
     * collected.
     */
    private SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();
    private OnFragmentInstantiatedListener listener;
    private final int navigationPage;


    public interface OnFragmentInstantiatedListener {
        void onFragmentInstantiated(final Fragment fragment);
    }

    /**
     * Default titles with navigation page 0, so getItem returns event lists for every position.
     */
    public FeedPagerAdapter(Context context, FragmentManager fm) {
        this(fm, context.getResources().getStringArray(R.array.feed_tabs_default),0);
    }

    /**
     * Chooses the title array. Page 2 uses my-area tabs. Page 1 adds the player tab when
     * hasAccessToPlayer is true. Page 0 is described below. Anything else is handled by the
     * default branch.
     */
    public static FeedPagerAdapter create(final Context context, final FragmentManager fm,int navigationPage,
                                          final User user, final boolean hasAccessToPlayer) {
        String[] items;
        switch (navigationPage){
            case 2:{
                items = context.getResources().getStringArray(R.array.my_area_tabs);
                break;
            }
            case 1:{
                if(hasAccessToPlayer) {
                    items = context.getResources().getStringArray(R.array.feed_tabs_with_player_tab);
                } else {
                    items = context.getResources().getStringArray(R.array.feed_tabs_default);
                }
                break;
            }
            case 0:{
                // Demo titles are used only for a non-null user who has demo events or the
                // DEMO_USER role. For example, a DEMO_USER without demo events still gets them.
                items = (user == null ||
                        !user.hasDemoEvents() && user.getUserRole() != UserRole.DEMO_USER) ? context.getResources().getStringArray(R.array.feed_tabs_default):context.getResources().getStringArray(R.array.feed_tabs_public_with_demo);
                break;
            }
            // Pages 3 and 4 log. In non-release builds they throw; otherwise they fall through to
            // the default branch.
            case 3:
            case 4:{
                String message = " Shouldn't pass this params here; NavigationInterface = " + navigationPage;

                Log.e(TAG, message);

                if (AppUtils.isNotReleaseBuild(SyvonexApplication.getInstance().getBuildType())) {
                    throw new IllegalStateException(message);
                }
            }
            // Debug builds throw. Other builds use the default titles and log.
            default:{
                if(SyvonexApplicationCore.getInstance().isDebugBuild()) {
                    throw new IllegalStateException("Case not implemented @FeedFragment.FeedNavigation int navigationPage = " + navigationPage);

                }
                items = context.getResources().getStringArray(R.array.feed_tabs_default);

                Log.e(TAG, "Undefined navigation menu; @FeedFragment.FeedNavigation navigationPage = " + navigationPage);
            }

        }
       return new FeedPagerAdapter(fm,items,navigationPage);
    }

    public static FeedPagerAdapter createDefault(final Context context, final FragmentManager fm,int navigationPage) {
        return create(context, fm, navigationPage, null, false);
    }

    public void setListener(OnFragmentInstantiatedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d(TAG, "getPageTitle: " + titles.get(position));

        return titles.get(position);
    }

    /**
     * FragmentPagerAdapter returns the fragment already held by the manager or calls getItem.
     * Either way, the result is recorded by position and passed to the listener.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        fragments.put(position, new WeakReference<>(fragment));

        if(listener != null) {
            listener.onFragmentInstantiated(fragment);
        }

        return fragment;
    }

    /**
     * Picks the fragment class. Page 2 maps position 0 to clips, 2 to clubs, and others to event
     * lists. Page 1 maps position 2 to personal highlights. Page 0 uses event lists. Any other
     * page throws.
     */
    @Override
    public Fragment getItem(final int position) {

        switch (navigationPage){
            case 2:{
                switch(position){
                    case 0:
                        return ClipsListFragment.FragmentFactory.newInstance(null,position);
                    case 2:
                        return ClubsFragment.newInstance(position);
                    default:
                        return EventsListFragment.newInstance(position,navigationPage);
                }
            }
            case 1:{
                if(2 == position){
                    return PersonalHighlightsFragment.Companion.newInstance(position,navigationPage);
                }
                // Page 1 positions other than 2 fall out of the switch into the event-list return
                // below.
                break;
            }
            case 0:{
                return EventsListFragment.newInstance(position,navigationPage);
            }
           default:{
                throw new IllegalStateException("Navigation page not implemented; navigationPage = "+navigationPage);
            }
        }
        return EventsListFragment.newInstance(position,navigationPage);
    }

    /**
     * Returns null when the position was never instantiated or its fragment has been collected.
     */
    public Fragment getFragment(int position) {
        if(fragments.get(position) != null) {
            return fragments.get(position).get();
        }

        return null;
    }

    /**
     * Copies the titles, so later changes to the array do not change the page count.
     */
    public FeedPagerAdapter(final FragmentManager fm, final String[] titles, final int navigationPage) {
        super(fm);

        this.titles.clear();
        this.titles.addAll(Arrays.asList(titles));
        this.navigationPage = navigationPage;
    }


}
