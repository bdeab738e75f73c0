/*
 * Hosts the feed's tabbed ViewPager inside a NavigationActivity, reusing that activity's tab
 * layout and floating action button. The button is shown only for ADMIN users, both when a user
 * arrives and when a RefreshEvent says so. A tab asked for before the view exists is kept in
 * pendingTabIndex and applied once onCreateView builds the pager. Search text and user updates are
 * forwarded to listeners held through weak references, and entries whose targets are gone are
 * dropped as they are met. onCreateView registers with EventBus, the back stack and the parent
 * account view, and onDestroyView undoes each of these.
 */
package com.syvonex.player.ui.feed;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.events.SearchExpansionListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.search.SearchActivity;
import com.syvonex.player.ui.search.SearchContract;
import com.syvonex.player.ui.search.SearchEventsContract;
import com.syvonex.player.view.CustomTabLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import analytics.EventBuilder;
import app.setup.AppConfig;
import app.setup.BaseFragment;
import app.setup.DefaultAppConfig;
import app.setup.PageChangeRegistry;
import app.setup.ToolbarRefresher;
import app.userprofile.UserAccountView;
import app.userprofile.UserProfilePresenter;
import app.userprofile.UserProfileView;
import app.util.AppUtils;
import app.util.TabBinder;

import events.RefreshEvent;

import tracking.TabSelectionTracker;

import org.greenrobot.eventbus.Subscribe;

public class FeedFragment extends BaseFragment implements SearchView.OnQueryTextListener, UserProfileView, SearchContract,
        SearchEventsContract, PageChangeRegistry, UserAccountView{

    public static final String TAG = FeedFragment.class.getSimpleName();

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * Supplies the action bar title and whether the player tab is enabled for the adapter.
     */
    private final AppConfig toolbarHelper = new DefaultAppConfig();
    private CustomTabLayout tabLayout;
    private FloatingActionButton fab;

    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * -1 means no tab is waiting. It is set from the arguments or by selectTab before the pager
     * exists, and cleared on any page scroll or on an admin page selection.
     */
    private int pendingTabIndex = -1;
    /**
     * Boolean handed to the tab tracker; after the first page selection it is always TRUE.
     */
    private Object pendingArg;
    private FragmentManager.OnBackStackChangedListener backStackListener;
    private FeedPagerAdapter pagerAdapter;
    /**
     * Stays -1 without arguments, which makes onCreateView build the plain default adapter.
     */
    private int navigationPage = -1;
    /**
     * Starts as READONLY, so the button stays hidden until showUser sees an ADMIN.
     */
    private UserRole userRole = UserRole.READONLY;
    /**
     * Holds one list per label except UNDEFINED, filled in onCreate and returned as the same live
     * map by groupEventsByLabel.
     */
    private HashMap<EventLabel, List<Event>> eventsByLabel = new HashMap<>();
    private SparseArray<String> tabTitles = new SparseArray<>(10);
    private List<WeakReference<SearchExpansionListener>> searchListeners = new LinkedList<>();
    private String searchQuery = null;
    private int currentTab = 0;
    /**
     * Copy-on-write list, so adding or removing profile views never disturbs a notification loop
     * that is already running.
     */
    private CopyOnWriteArrayList<WeakReference<UserProfileView>> userListeners= new CopyOnWriteArrayList<>();
    private User user;
    /**
     * Created in onCreateView and destroyed in onDestroyView.
     */
    private UserProfilePresenter feedLoader;
    private UserAccountView parentCallback;
    private TabBinder tabHelper = new TabBinder();
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Precondition: the host activity must be a NavigationActivity, or this cast throws
     * ClassCastException.
     */
    private void bindNavigation(Activity activity) {
        NavigationActivity navigationActivity = (NavigationActivity) activity;
        fab = navigationActivity.getFloatingActionButton();
        tabLayout = navigationActivity.getRootTabLayout();
        tabLayout.setVisibility(View.VISIBLE);
    }

    private void unbindNavigation() {
        fab = null;
        tabLayout = null;
    }

    /**
     * With no support action bar, nothing is set here, including the options-menu flag.
     */
    private void setupActionBar(AppCompatActivity activity) {
        ActionBar ab = activity.getSupportActionBar();

        if (ab != null) {
            ab.setTitle(toolbarHelper.getLabel(activity));
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setLogo(R.drawable.action_bar_logo);
            ab.setDisplayUseLogoEnabled(true);
            // enables the options menu
            setHasOptionsMenu(true);
        }
    }

    /**
     * The two ints go into the arguments bundle, and setArguments below parses them into fields at
     * once.
     */
    public static FeedFragment newInstance(int navigationPage,int preDefinedAdapterPage){
        FeedFragment feedFragment = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("navigation_menu_page", navigationPage);
        bundle.putInt("pre_defined_adapter_page",preDefinedAdapterPage );
        // sets the fragment arguments
        feedFragment.setArguments(bundle);
        return feedFragment;

    }

    /**
     * Sends only for navigation page 1, tab position 2 and a non-null argument. The argument must
     * be a Boolean, or the cast throws.
     */
    private void trackTabSelected(int position, Object pendingArg) {
        if (navigationPage == 1 && position == 2 && pendingArg != null) {
            new TabSelectionTracker((Boolean)pendingArg).sendWithAutoAttach(commonFactory.getMixpanel(), new EventBuilder(exceptionLogger));
        }
    }

    /**
     * Show and hide are posted to the button's queue rather than run inline. The isShown check
     * avoids posting a change that would do nothing.
     */
    private void setFabVisible(boolean visible) {
        if(fab != null) {
            if(visible && !fab.isShown()) {
                fab.post(showFabRunnable);

            } else if(!visible && fab.isShown()) {
                fab.post(hideFabRunnable);
            }
        } else {
            Log.w(TAG, "FloatingButton visibility change failed; Fab == null");
        }
    }

    /**
     * Each live listener gets the user, and cleared references are removed. After a removal, i--
     * keeps the loop on the element that shifted into slot i. For example, with [A, cleared, B],
     * slot 1 is removed, i goes back to 0, and the loop then reaches B at 1.
     */
    private void notifyUserChanged(User user) {
        WeakReference<UserProfileView> listenerRef;
        UserProfileView clientListener;
        for(int i = 0; i < userListeners.size(); i++) {
           listenerRef = userListeners.get(i);
           clientListener = listenerRef.get();
           if(clientListener != null) {
              clientListener.showUser(user);
           } else {

              userListeners.remove(i);
              i--;
           }
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }


    /**
     * -1 is read as the first tab. Without a pager, the request is parked until onCreateView
     * applies it.
     */
    public void selectTab(int position, Object arg) {
        if (position == -1) {
            position = 0;
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
            trackTabSelected(position, arg);
        } else {
            pendingTabIndex = position;
            pendingArg = arg;
        }
    }

    /**
     * EventBus callback, registered only between onCreateView and onDestroyView. Only ADMIN
     * follows the event's flag; every other role hides the button.
     */
    @Subscribe
    public void changeFabState(RefreshEvent event) {
        Log.d(TAG, "changeFabState. FabState = " + event.isFabEnabled());

        switch (userRole) {
            case ADMIN:{
                if(event.isFabEnabled()) {
                    setFabVisible(true);
                } else {
                    setFabVisible(false);
                }

                break;
            }
            case READONLY:
            case DEMO_USER:{
                setFabVisible(false);

                break;
            }
            default: {
                setFabVisible(false);

                Log.e(TAG, "Unknown UserRole. userRole = " + userRole);
                break;
            }


        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.feed_menu, menu);
    }

    // creation callback: reads the arguments and prepares one event list per label
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            navigationPage = args.getInt("navigation_menu_page", -1);
            pendingTabIndex=args.getInt("pre_defined_adapter_page",-1);
        }

        // UNDEFINED is skipped, so it never has a list in the map.
        for(EventLabel label: EventLabel.values()) {
            if(EventLabel.UNDEFINED != label) {
                eventsByLabel.put(label, new LinkedList<>());
            }

        }
    }

    /**
     * Copies the server role into userRole and sets the button to match. An unknown role hides the
     * button but leaves userRole unchanged. Registered profile views are then told about the user.
     * The user must be non-null, because its token is read first.
     */
    @Override
    public void showUser(User user) {
        this.user = user;
        crashlytics.setUserId(user.getUserToken());
        UserRole roleFromServer = user.getUserRole();
        switch (roleFromServer) {
            case ADMIN:{
                userRole = UserRole.ADMIN;
                setFabVisible(true);
                break;
            }
            case READONLY:{
                userRole = UserRole.READONLY;
                setFabVisible(false);

                break;
            }
            case DEMO_USER:{
                userRole = UserRole.DEMO_USER;
                setFabVisible(false);

                break;
            }
            default: {
                setFabVisible(false);

                Log.e(TAG, "Not supported UserRole. UserRole = " + user.getUserRole());
                break;
            }

        }

        notifyUserChanged(user);
    }

    @Override
    public void showError(String message) {
        Log.d(TAG, "showError = " + message);
    }

    /**
     * Delegates to the parent account view when there is one; otherwise it restarts this
     * fragment's own presenter.
     */
    @Override
    public void showProgress() {
        if(parentCallback != null) {
            parentCallback.showProgress();
        } else {
            feedLoader.start();

        }

    }


    @Override
    public SparseArray<String> getTabTitles() {
        return tabTitles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        EventBus.getDefault().register(this);

        setUnbinder(ButterKnife.bind(this, rootView));

        bindNavigation(getActivity());
        // Saved state wins over a pending tab, and with neither the first tab is used. Example:
        // pending tab 2 and saved tab_index 1 select tab 1.
        int selectedPageIndex = (pendingTabIndex != -1)?pendingTabIndex:0;
        if(savedInstanceState!=null&&savedInstanceState.containsKey("tab_index")){
            selectedPageIndex=savedInstanceState.getInt("tab_index");
        }
        FragmentActivity activity = getActivity();
        // When the activity manages accounts, this fragment registers as one of its profile views
        // and takes its current user.
        if (activity instanceof UserAccountView) {
            parentCallback = (UserAccountView) activity;
            parentCallback.addProfileView(this);
            user = parentCallback.getCurrentUser();
        }

        feedLoader = new UserProfilePresenter(this);
        // A known user is applied in a post, so showUser runs after this method returns and the
        // button is bound. Without a user, the presenter loads one.
        if(user != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    showUser(user);
                }
            });

        } else {
            feedLoader.start();
        }

        final AppCompatActivity appCompatActivity = (AppCompatActivity)activity;
        setupActionBar(appCompatActivity);

        // When the parent back stack empties, the action bar this fragment configured is restored.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getParentFragmentManager();

                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() == 0) {
                    setupActionBar(appCompatActivity);
                }
            }
        };

        // The listener captures the activity and this fragment; onDestroyView removes it again.
        getParentFragmentManager().addOnBackStackChangedListener(backStackListener);

        // With no navigation page, the adapter uses the default titles and behaves as page 0.
        if(navigationPage==-1){
            pagerAdapter = new FeedPagerAdapter(getContext(), getChildFragmentManager());
        }else{
            final boolean withPlayerTab = toolbarHelper.isPlayerTabEnabled();
            pagerAdapter = FeedPagerAdapter.create(getContext(), getChildFragmentManager(),navigationPage,user, withPlayerTab);
        }
        viewPager.setAdapter(pagerAdapter);



        // Extends the tab layout's own page listener, so the tab indicator stays in step with the
        // pager.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll, whether started by the user or by code, cancels a pending tab.
                pendingTabIndex = -1;
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

            }

            // called when a page becomes selected
            @Override
            public void onPageSelected(int position) {
                getExceptionLogger().logDebug(TAG, "onPageSelected -> Position:"+position);

                if(userRole== UserRole.ADMIN){
                    pendingTabIndex = -1;
                    setFabVisible(true);
                }

                // getCurrentTab reports this value.
                currentTab = position;
                trackTabSelected(position, pendingArg);
                // Later selections are tracked with TRUE whatever argument came first.
                pendingArg = Boolean.TRUE;
                // Asks the page to refresh the toolbar only if its fragment has been instantiated
                // and is still reachable.
                final Fragment fragment = pagerAdapter.getFragment(position);
                if (fragment != null && fragment instanceof ToolbarRefresher) {
                    ((ToolbarRefresher) fragment).refreshToolbar();
                }

                super.onPageSelected(position);
            }

        };
        final int selectedTab = selectedPageIndex;
        // Posted so the saved or pending tab is chosen after the adapter is attached; it does
        // nothing if the pager is already on that tab.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if(viewPager != null && viewPager.getCurrentItem() != selectedTab) {
                    viewPager.setCurrentItem(selectedTab);
                }
            }
        });
        // Order matters here. Old listeners are cleared first, then setupWithViewPager adds the
        // tab layout's own listener, then this one. Clearing last would drop the tab layout's
        // listener.
        viewPager.clearOnPageChangeListeners();
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);


        // Tab taps go through selectTab, so they are tracked with the current pendingArg.
        tabHelper.bind(tabLayout, viewPager, new TabBinder.Callback() {
            @Override
            public void onTabSelected(int selectedTab) {
                selectTab(selectedTab, pendingArg);
            }
        });


        return rootView;
    }

    /**
     * Checks fab again because unbindNavigation may null it before the posted task runs.
     */
    private Runnable showFabRunnable = new Runnable() {
        @Override
        public void run() {
            if(fab != null) {
                fab.show();
            }
        }
    };

    private Runnable hideFabRunnable = new Runnable() {
        @Override
        public void run() {
            if(fab != null) {
                fab.hide();
            }
        }
    };

    // view teardown: undoes what onCreateView set up
    @Override
    public void onDestroyView() {
        // Detaching the adapter first lets the pager release its page fragments before the view
        // goes away.
        viewPager.setAdapter(null);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = null;
        tabHelper.unbind(tabLayout);

        unbindNavigation();

        EventBus.getDefault().unregister(this);

        getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);

        if(parentCallback != null) {
            parentCallback.removeProfileView(this);
            parentCallback = null;
        }

        // Must follow onCreateView, which is where the presenter is created.
        feedLoader.destroy();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    // arguments setter: also reads the navigation page and the predefined tab
    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (bundle != null) {
            navigationPage = bundle.getInt("navigation_menu_page", -1);
            pendingTabIndex = bundle.getInt("pre_defined_adapter_page", -1);
        }
    }

    /**
     * Stores the trimmed query and forwards it to every live listener, removing cleared references
     * through the iterator. It returns true, marking the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query.trim();

        WeakReference<SearchExpansionListener> weakListener;
        SearchExpansionListener listener;
        for(Iterator<WeakReference<SearchExpansionListener>> iterator = searchListeners.iterator(); iterator.hasNext(); ) {
            weakListener = iterator.next();
            listener = weakListener.get();

            if(listener != null) {
                listener.onQueryTextSubmit(searchQuery);
            } else {
                iterator.remove();
            }

        }

        return true;
    }

    /**
     * Same forwarding as submit, done on every keystroke.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText.trim();

        WeakReference<SearchExpansionListener> weakListener;
        SearchExpansionListener listener;
        for(Iterator<WeakReference<SearchExpansionListener>> iterator = searchListeners.iterator(); iterator.hasNext(); ) {
            weakListener = iterator.next();
            listener = weakListener.get();

            if(listener != null) {
                listener.onQueryTextChange(searchQuery);
            } else {
                iterator.remove();
            }

        }

        return true;
    }

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    @Override
    public String getSearchQuery() {
        return searchQuery;
    }

    @Override
    public User getCurrentUser() {
        return user;
    }

    /**
     * Removes every entry equal to the given listener, along with any cleared references; i--
     * revisits the slot that shifted down.
     */
    @Override
    public void applyFilter(SearchExpansionListener searchListener) {
        WeakReference<SearchExpansionListener> listenerRef;
        SearchExpansionListener searchExpansionListener;
        for(int i = 0; i < searchListeners.size(); i++) {
            listenerRef = searchListeners.get(i);
            searchExpansionListener = listenerRef.get();
            if(searchExpansionListener != null) {
                if(searchExpansionListener.equals(searchListener)) {
                    searchListeners.remove(i);
                    i--;
                }
            } else {
                searchListeners.remove(i);
                i--;
            }

        }
    }

    /**
     * Registers the caller for search updates, then returns the live map itself, so the caller
     * sees later changes.
     */
    @Override
    public Map<EventLabel, List<Event>> groupEventsByLabel(SearchExpansionListener searchListener) {
        showResults(searchListener);
        return  eventsByLabel;
    }

    /**
     * Removes every entry equal to the given view plus cleared references. Because userListeners
     * copies on write, this is safe during notifyUserChanged.
     */
    @Override
    public void removeProfileView(UserProfileView userProfileView) {

        WeakReference<UserProfileView> listenerRef;
        UserProfileView clientListener;
        for(int i = 0; i < userListeners.size(); i++) {
            listenerRef = userListeners.get(i);
            clientListener = listenerRef.get();
            if(clientListener != null) {
                if(clientListener.equals(userProfileView)) {
                    userListeners.remove(i);
                    i--;
                }
            } else {

                userListeners.remove(i);
                i--;
            }
        }
    }

    /**
     * Duplicates are allowed; each copy is notified until removeProfileView removes them all.
     */
    @Override
    public void addProfileView(UserProfileView userProfileView) {
        userListeners.add(new WeakReference<>(userProfileView));
    }

    @Override
    public void removePageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(listener);
        } else {
            Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
        }
    }

    /**
     * When there is no pager, AppUtils.isNotReleaseBuild decides between throwing
     * IllegalStateException and only logging.
     */
    @Override
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(listener);
        } else {
            String message = "Can't add OnPageChangeListener; ViewPager == null ";
            if (AppUtils.isNotReleaseBuild("release")) {
                throw new IllegalStateException(message);
            } else {
                Log.e(TAG, message);
            }
        }
    }

    // options item callback: opens the search screen
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search) {
            startActivity(new Intent(getActivity(), SearchActivity.class));

            return true;
        }

        // Items other than search are passed to the superclass after logging.
        Log.e(TAG, "Undefined onOptionsItemSelected = " + item);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adding the same listener twice makes it receive each query twice, until applyFilter removes
     * both copies.
     */
    @Override
    public void showResults(SearchExpansionListener listener) {
        searchListeners.add(new WeakReference<>(listener));
    }

    /**
     * True only when the pager exists and already shows that page.
     */
    @Override
    public boolean canSelectPage(int selectedPageIndex) {
        return viewPager != null && viewPager.getCurrentItem() == selectedPageIndex;
    }

    public void hideProgress() {
    }

    // state saving: remembers the selected tab
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(viewPager!=null) {
            outState.putInt("tab_index",viewPager.getCurrentItem());
        }
    }

}
