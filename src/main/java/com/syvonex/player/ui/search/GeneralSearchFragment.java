package com.syvonex.player.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.events.SearchExpansionListener;
import app.events.SearchViewStateEvent;

import com.google.android.material.tabs.TabLayout;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.view.CustomTabLayout;

import app.sharing.DrawableResources;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.userprofile.ClubListView;
import app.userprofile.UserAccountView;
import app.userprofile.UserClubsPresenter;
import app.userprofile.UserProfilePresenter;
import app.userprofile.UserProfileView;

import app.setup.BaseFragment;
import app.setup.PageChangeRegistry;

import app.util.AppUtils;
import app.util.TabBinder;

/**
 * Search screen that hosts pages in a ViewPager and relays user, club and search callbacks to
 * registered views. Those views are held only through weak references, so registering does not
 * keep a page alive.
 */
public class GeneralSearchFragment extends BaseFragment
    implements SearchView.OnQueryTextListener,
    UserProfileView,
    SearchContract,
    SearchEventsContract,
    PageChangeRegistry,
    AdminAndUserClubsFragment.OnClubSelectedListener,
    ClubListView, UserAccountView {

  public static final String TAG = "GeneralSearchFragment";
  private int initialMenuPage;
  private SearchPagerAdapter pagerAdapter;
  private Realm realm;

  private UserRole userRole = UserRole.READONLY;
  private HashMap<EventLabel, List<Event>> eventsByLabel = new HashMap<>();

  /**
   * Returned as is by getTabTitles; this class adds no entries itself.
   */
  private SparseArray<String> titles = new SparseArray<>(10);

  private List<WeakReference<SearchExpansionListener>> searchListeners = new LinkedList<>();

  private List<WeakReference<ClubListView>> clubsListeners = new LinkedList<>();

  // indicating position in the pager adapter of the first page which need to be opened
  private int pendingTabIndex = -1;

  // define if search is in clubs tabs mode or in simple mode
  private boolean clubSelected;

  private String query = null;

  private ViewPager.OnPageChangeListener pageChangeListener;
  private CustomTabLayout tabLayout;
  private TabBinder tabHelper = new TabBinder();

  private SearchView searchView;

  @BindView(R.ViewIds.view_pager)
  ViewPager viewPager;

  private int currentTabPosition = 0;
  private CopyOnWriteArrayList<WeakReference<UserProfileView>> userListeners = new CopyOnWriteArrayList<>();

  @Override
  public void a4(Bundle savedInstanceState) {
    super.a4(savedInstanceState);
    k5(true);

    Bundle arguments = W2();
    if (arguments != null) {
      // -1 when the argument is absent.
      initialMenuPage = arguments.getInt("navigation_menu_page", -1);
    }

    // Every label except UNDEFINED gets an empty list, so callers of groupEventsByLabel find a
    // list for each defined label.
    for (EventLabel label : EventLabel.values()) {
      if (EventLabel.UNDEFINED != label) {
        eventsByLabel.put(label, new LinkedList<>());
      }
    }

    // After recreation a missing query becomes "" rather than null; a fresh instance keeps null.
    if (savedInstanceState != null) {
      query = savedInstanceState.getString("search_query", "");
      clubSelected = savedInstanceState.getBoolean("extra_club_selected", false);
    }
    // Realm instances are bound to the thread that opened them, so the close in f4() must run on
    // this same thread.
    realm = Realm.p0();
    Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());

    userLoader = new UserProfilePresenter(this);
    userLoader.start();
  }

  private UserProfilePresenter userLoader;
  private UserClubsPresenter clubsLoader;

  @Override
  public void showUser(User user) {
    this.user = user;
    notifyUserListeners(user);
    userRole = user.getUserRole();

    // Clubs load at most once, only after the role is known, and only while club mode is off.
    if (clubsLoader == null && !clubSelected) {
      clubsLoader = new UserClubsPresenter(this, getCommonFactory(), userRole);
      clubsLoader.start();
    }

  }

  private void notifyUserListeners(User user) {
    for (int i = 0; i < userListeners.size(); i++) {
      UserProfileView listener = userListeners.get(i).get();
      if (listener != null) {
        listener.showUser(user);
      } else {
        userListeners.remove(i);
      }
    }
  }

  private User user;

  @Override
  public User getUser() {
    return user;
  }

  @Override
  public void reloadUser() {
    userLoader.start();
  }

  @Override
  public void showError(String message) {
    Log.d(TAG, "showError = " + message);
    getCommonFactory().g().f(message, 1, 1);
  }

  @Override
  public void onCancel() {

  }

  @Override
  public void onDataLoaded() {
  }

  @Override
  public SparseArray<String> getTabTitles() {
    return titles;
  }

  public static GeneralSearchFragment newInstance(int initialMenuPage) {
    GeneralSearchFragment fragment = new GeneralSearchFragment();
    Bundle args = new Bundle();
    args.putInt("navigation_menu_page", initialMenuPage);
    fragment.i5(args);
    return fragment;
  }

  @Override
  public View e4(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.e4(inflater, container, savedInstanceState);
    View rootView = inflater.inflate(R.layout.fragment_general_search, container, false);
    // connect butter knife
    setUnbinder(ButterKnife.bind(this, rootView));

    attachTabLayout(R2());

    int startingPage = 0;
    // pendingTabIndex stays -1 unless set; the page listener's a() callback resets it to -1.
    if (pendingTabIndex != -1) {
      startingPage = pendingTabIndex;
    }

    int viewPagerStartingPage = startingPage;

    // A saved tab index takes precedence over pendingTabIndex.
    if (savedInstanceState != null && savedInstanceState.containsKey("tab_index")) {
      viewPagerStartingPage = savedInstanceState.getInt("tab_index");
    }

    pagerAdapter = new SearchPagerAdapter(Y2(), X2());
    // The adapter starts in the club mode that was saved, so a recreated screen matches the one
    // before.
    pagerAdapter.setAdminMode(clubSelected);

    viewPager.setAdapter(pagerAdapter);

    pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
      @Override
      public void a(int position, float positionOffset, int positionOffsetPixels) {
        pendingTabIndex = -1;
        super.a(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void c(int state) {
        super.c(state);
      }

      @Override
      public void d(int position) {
        getExceptionLogger().a(TAG, "onPageSelected -> Position:" + position);
        currentTabPosition = position;
        super.d(position);
      }
    };

    viewPager.g();
    tabLayout.setupWithViewPager(viewPager);
    // The page listener is attached before setCurrentItem, so the move to the starting page
    // already goes through it.
    viewPager.c(pageChangeListener);
    viewPager.setCurrentItem(viewPagerStartingPage);
    // Pages within two positions of the current one are kept alive.
    viewPager.setOffscreenPageLimit(2);

    tabHelper.a(tabLayout, viewPager);

    return rootView;
  }

  private void attachTabLayout(Activity activity) {
    // Throws ClassCastException unless the hosting activity is a SearchActivity; the tab layout
    // belongs to that activity, not to this fragment's layout.
    SearchActivity searchActivity = (SearchActivity) activity;
    tabLayout = searchActivity.getRootTabLayout();
    tabLayout.setVisibility(View.VISIBLE);
    DrawableResources.a(searchActivity.getToolbar(), 0);
  }

  private void detachTabLayout() {
    tabLayout = null;
  }

  @Override
  public void f4() {
    super.f4();
    Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
    // The instance opened in a4() is closed here; using realm after this throws.
    realm.close();
  }

  @Override
  public void h4() {
    // Runs before tabHelper.c and detachTabLayout, since tabLayout is still needed there and is
    // set to null afterwards.
    viewPager.J(pageChangeListener);
    pageChangeListener = null;
    tabHelper.c(tabLayout);

    // clubsLoader stays null when club mode was already on before any user arrived.
    if (clubsLoader != null) {
      clubsLoader.destroy();
    }
    detachTabLayout();
    userLoader.destroy();
    super.h4();
  }

  @Override
  public void addProfileView(UserProfileView listener) {
    userListeners.add(new WeakReference<>(listener));
  }

  @Override
  public boolean canSelectPage(int position) {
    // A page may be selected only if it is the one shown; false while there is no view.
    return viewPager != null && viewPager.getCurrentItem() == position;
  }

  @Override
  public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
    if (viewPager != null) {
      viewPager.J(listener);
    } else {
      Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
    }
  }

  @Override
  public void removePageChangeListener(ViewPager.OnPageChangeListener listener) {
    if (viewPager != null) {
      viewPager.c(listener);
    } else {
      // Throws when AppUtils.isNotReleaseBuild("release") is true; otherwise it only logs.
      if (AppUtils.isNotReleaseBuild("release")) {
        throw new IllegalStateException("Can't add OnPageChangeListener; ViewPager == null ");
      } else {
        Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
      }
    }
  }

  /**
   * Depth-first search that returns the first EditText found; any exception during the walk yields
   * null, the same as not found.
   */
  private EditText findEditText(View view) {
    try {
      if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
          EditText result = findEditText(viewGroup.getChildAt(i));
          if (result != null) {
            return result;
          }
        }
      } else if (view instanceof EditText) {
        Log.d(TAG, "found edit text");
        return (EditText) view;
      }
      return null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public Map<EventLabel, List<Event>> groupEventsByLabel(SearchExpansionListener listener) {
    // Registers the listener as a side effect and returns the live map, so changes to its lists
    // are seen by every caller.
    showResults(listener);
    return eventsByLabel;
  }

  @Override
  public void applyFilter(SearchExpansionListener listener) {
    for (int i = 0; i < searchListeners.size(); i++) {
      SearchExpansionListener existing = searchListeners.get(i).get();
      if (existing != null) {
        if (existing.equals(listener)) {
          searchListeners.remove(i);
        }
      } else {
        searchListeners.remove(i);
      }
    }
  }

  @Override
  public void showResults(SearchExpansionListener listener) {
    // A listener added twice is held twice and receives each event twice.
    searchListeners.add(new WeakReference<SearchExpansionListener>(listener));
  }

  @Override
  public void setProfileView(UserProfileView listener) {
    for (int i = 0; i < userListeners.size(); i++) {
      UserProfileView existing = userListeners.get(i).get();
      if (existing != null) {
        if (existing.equals(listener)) {
          userListeners.remove(i);
        }
      } else {
        userListeners.remove(i);
      }
    }
  }

  @Override
  public void d4(Menu menu, MenuInflater inflater) {
    // Cleared first so that repeated calls do not stack duplicate menu items.
    menu.clear();
    inflater.inflate(R.menu.search_menu, menu);
    MenuItem searchItem = menu.findItem(R.ViewIds.search);
    searchView = (SearchView) searchItem.getActionView();
    setupSearchMenuItem(searchItem);

    // configure the search view to remove some buttons
    if (this.searchView == null) {
      Log.e(TAG, "SearchView == null; Can't configure search view in GeneralSearchFragment properly");
      getCommonFactory().m().c(new IllegalStateException("SearchView == null"));
    } else {
      this.searchView.setIconifiedByDefault(false);
      this.searchView.setIconified(false);
      ImageView icon = ((ImageView) this.searchView.findViewById(R.ViewIds.search_mag_icon));
      icon.setVisibility(View.GONE);
      icon.setImageDrawable(null);

      // Posted to run after the current layout pass; viewPager is checked because the view may be
      // gone by then.
      this.searchView.post(new Runnable() {
        @Override
        public void run() {
          if (viewPager != null) {
            AppUtils.hideKeyboard(viewPager);
          }
        }
      });
    }
  }

  private void setupSearchMenuItem(MenuItem item) {

    Context context = Y2();

    // Does nothing without both a menu item and a context.
    if (item == null || context == null) {
      return;
    }

    item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    if (searchView == null) {
      MenuItemCompat.j(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

      searchView = new SearchView(context);
      MenuItemCompat.setActionView(item, searchView);
    }

    searchView.setQueryHint(context.getString(R.string.global_search_search_view_hint));
    // Copied before this fragment becomes the query listener: text changes passed to s0 overwrite
    // the field, and the copy is what gets restored at the end.
    String currentQuery = query;
    searchView.setOnQueryTextListener(this);

    MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem menuItem) {

        Iterator<WeakReference<SearchExpansionListener>> iterator = searchListeners.iterator();
        while (iterator.hasNext()) {
          SearchExpansionListener listener = iterator.next().get();
          if (listener != null) {
            listener.onSearchViewStateChanged(new SearchViewStateEvent(SearchViewStateEvent.ViewState.VIEW_EXPANDED));
          } else {
            iterator.remove();
          }
        }
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {

        MenuItemCompat.a(item);
        Iterator<WeakReference<SearchExpansionListener>> iterator = searchListeners.iterator();
        while (iterator.hasNext()) {
          SearchExpansionListener listener = iterator.next().get();
          if (listener != null) {
            listener.onSearchViewStateChanged(new SearchViewStateEvent(SearchViewStateEvent.ViewState.VIEW_COLLAPSED));
          } else {
            iterator.remove();
          }
        }
        // Collapsing clears the query and finishes the activity; returning false keeps the action
        // view from collapsing.
        query = null;
        R2().finish();
        return false;
      }
    });


    TextView editText = findEditText(searchView);

    if (editText != null) {
      editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Only the IME search action is forwarded to K0; returning false lets the default
          // handling continue.
          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            K0(searchView.getQuery().toString());
          }
          return false;
        }
      });
    }
    MenuItemCompat.a(item);

    Activity activity = R2();
    // Keyboard hidden and focus cleared so the search field does not take input focus when the
    // menu is set up.
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    searchView.setFocusable(false);
    searchView.setFocusableInTouchMode(false);
    searchView.clearFocus();

    // Re-applies the saved query; null or empty queries are skipped.
    if (searchView != null && currentQuery != null && !currentQuery.equals("")) {
      searchView.b0(currentQuery, Boolean.TRUE);
    }
  }

  @Override
  public void onClubSelected(Club club) {
    clubSelected = true;
    searchView.b0(club.getName(), Boolean.FALSE);
    reloadTabs();
  }

  @Override
  public boolean s0(String newText) {
    // Text is trimmed. The first non-blank text switches to club mode once; nothing in this class
    // turns it off again.
    query = newText.trim();
    if (!clubSelected && !query.isEmpty()) {
      clubSelected = true;
      reloadTabs();
    }

    Iterator<WeakReference<SearchExpansionListener>> iterator = searchListeners.iterator();
    while (iterator.hasNext()) {
      SearchExpansionListener searchListener = iterator.next().get();
      if (searchListener != null) {
        searchListener.s0(query);
      } else {
        iterator.remove();
      }
    }
    return true;
  }

  @Override
  public boolean K0(String query) {
    this.query = query.trim();
    Iterator<WeakReference<SearchExpansionListener>> iterator = searchListeners.iterator();
    while (iterator.hasNext()) {
      SearchExpansionListener searchListener = iterator.next().get();
      if (searchListener != null) {
        searchListener.K0(this.query);
      } else {
        iterator.remove();
      }
    }
    return true;
  }

  private void reloadTabs() {
    // Club listeners are dropped before the adapter is rebuilt in admin mode; pages must call
    // addClubsListener again to get club updates.
    clubsListeners.clear();
    pagerAdapter.setAdminMode(true);
    pagerAdapter.l();
    viewPager.requestLayout();
  }

  @Override
  public void addClubsListener(ClubListView listener) {
    clubsListeners.add(new WeakReference<>(listener));
  }

  @Override
  public List<Club> getClubs() {
    // An empty list, never null, until the clubs loader exists.
    return clubsLoader != null ? clubsLoader.getClubs() : new LinkedList<>();
  }

  @Override
  public void v4() {
    super.v4();
    viewPager.requestFocus();
    AppUtils.hideActivityKeyboard(R2());
    if (searchView != null && query != null && !query.equals("")) {
      searchView.b0(query, Boolean.TRUE);
    }
  }

  @Override
  public void V3(int requestCode, int resultCode, Intent data) {
    // Only the page at index 2 receives the result, and only if its fragment already exists.
    Fragment pictureSelectionFragment = pagerAdapter.getExistingFragment(2);
    if (pictureSelectionFragment != null) {
      pictureSelectionFragment.V3(requestCode, resultCode, data);
    }
    super.V3(requestCode, resultCode, data);
  }

  @Override
  public void w4(Bundle outState) {
    super.w4(outState);
    // State is saved only while the view exists; otherwise all three keys are missing and
    // restoring falls back to the defaults.
    if (viewPager != null) {
      outState.putInt("tab_index", viewPager.getCurrentItem());
      outState.putString("search_query", query);
      outState.putBoolean("extra_club_selected", clubSelected);
    }
  }

  @Override
  public void showClubs(List<Club> clubs) {

    Iterator<WeakReference<ClubListView>> iterator = clubsListeners.iterator();
    while (iterator.hasNext()) {
      ClubListView listener = iterator.next().get();
      if (listener != null) {
        listener.showClubs(clubs);
      } else {
        iterator.remove();
      }
    }
  }

  @Override
  public void appendClubs(List<Club> clubs) {
    Iterator<WeakReference<ClubListView>> iterator = clubsListeners.iterator();
    while (iterator.hasNext()) {
      ClubListView listener = iterator.next().get();
      if (listener != null) {
        listener.appendClubs(clubs);
      } else {
        iterator.remove();
      }
    }
  }

  @Override
  public void hideLoadMore() {
    Iterator<WeakReference<ClubListView>> iterator = clubsListeners.iterator();
    while (iterator.hasNext()) {
      ClubListView listener = iterator.next().get();
      if (listener != null) {
        listener.hideLoadMore();
      } else {
        iterator.remove();
      }
    }
  }

  @Override
  public void hideRefreshing() {
    Iterator<WeakReference<ClubListView>> iterator = clubsListeners.iterator();
    while (iterator.hasNext()) {
      ClubListView listener = iterator.next().get();
      if (listener != null) {
        listener.hideRefreshing();
      } else {
        iterator.remove();
      }
    }
  }

  @Override
  public void showEmptyState() {
    Log.e(TAG, " No available clubs ");
    // With no clubs available, the screen goes straight into club mode.
    clubSelected = true;
    reloadTabs();
  }

  @Override
  public String getTitle() {
    return query;
  }

  @Override
  public String provideFragmentTag() {
    return TAG;
  }
}
