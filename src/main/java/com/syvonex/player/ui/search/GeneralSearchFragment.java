/*
 * Runs the search screen: a ViewPager of SearchPagerAdapter pages whose tabs live in
 * SearchActivity, plus a SearchView in the options menu. onCreate opens Realm and starts
 * UserProfilePresenter. The user it delivers goes to registered UserProfileViews and, outside club
 * mode, starts UserClubsPresenter, whose club callbacks go to registered ClubListViews. Query
 * edits and submits go to registered SearchExpansionListeners. clubSelected is set by a picked
 * club, a non-empty query or an empty club list, and then reloadTabs switches the pager to admin
 * mode. All listeners are weak references and are dropped once collected.
 */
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

public class GeneralSearchFragment extends BaseFragment
    implements SearchView.OnQueryTextListener,
    UserProfileView,
    SearchContract,
    SearchEventsContract,
    PageChangeRegistry,
    AdminAndUserClubsFragment.OnClubSelectedListener,
    ClubListView, UserAccountView {

  public static final String TAG = "GeneralSearchFragment";
  /**
   * Taken from the "navigation_menu_page" argument; it is -1 when the fragment was created without
   * that argument.
   */
  private int initialMenuPage;
  private SearchPagerAdapter pagerAdapter;
  /**
   * Opened in onCreate and closed in onDestroy on the same thread, so the instance lives for the
   * whole fragment lifetime rather than just the view's.
   */
  private Realm realm;

  /**
   * READONLY until showUser replaces it with the loaded user's role, which is then handed to
   * UserClubsPresenter.
   */
  private UserRole userRole = UserRole.READONLY;
  /**
   * After onCreate it holds one empty list per EventLabel except UNDEFINED. groupEventsByLabel
   * returns this same map, so callers share and can change it.
   */
  private HashMap<EventLabel, List<Event>> eventsByLabel = new HashMap<>();

  /**
   * Returned directly by getTabTitles, so callers get this instance rather than a copy.
   */
  private SparseArray<String> titles = new SparseArray<>(10);

  /**
   * Weak references, so a registered page that is gone does not stay reachable. Cleared entries
   * are removed lazily by the broadcast loops and by applyFilter.
   */
  private List<WeakReference<SearchExpansionListener>> searchListeners = new LinkedList<>();

  /**
   * Emptied as a whole by reloadTabs, so club pages created after a reload must register again
   * through addClubsListener.
   */
  private List<WeakReference<ClubListView>> clubsListeners = new LinkedList<>();

  // indicating position in the pager adapter of the first page which need to be opened
  private int pendingTabIndex = -1;

  // define if search is in clubs tabs mode or in simple mode
  private boolean clubSelected;

  /**
   * Holds the trimmed query text. It is null until the first change or restore, and is set back to
   * null when the search view collapses.
   */
  private String query = null;

  private ViewPager.OnPageChangeListener pageChangeListener;
  private CustomTabLayout tabLayout;
  private TabBinder tabHelper = new TabBinder();

  private SearchView searchView;

  @BindView(R.id.view_pager)
  ViewPager viewPager;

  /**
   * Kept in step with the pager by onPageSelected in the page listener.
   */
  private int currentTabPosition = 0;
  /**
   * A copy-on-write list, so notifyUserListeners can remove cleared entries by index while it
   * walks the list without a concurrent-modification failure.
   */
  private CopyOnWriteArrayList<WeakReference<UserProfileView>> userListeners = new CopyOnWriteArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    Bundle arguments = getArguments();
    if (arguments != null) {
      initialMenuPage = arguments.getInt("navigation_menu_page", -1);
    }

    // Creates the empty per-label lists, so groupEventsByLabel never hands out a map with a
    // missing label other than UNDEFINED.
    for (EventLabel label : EventLabel.values()) {
      if (EventLabel.UNDEFINED != label) {
        eventsByLabel.put(label, new LinkedList<>());
      }
    }

    // On recreation the saved query comes back as "" rather than null when it was absent or saved
    // as null. clubSelected defaults to false.
    if (savedInstanceState != null) {
      query = savedInstanceState.getString("search_query", "");
      clubSelected = savedInstanceState.getBoolean("extra_club_selected", false);
    }
    // Realm instances are bound to the thread that opened them, so the close in onDestroy() must run on
    // this same thread.
    realm = Realm.getDefaultInstance();
    Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());

    // Loading starts here. The result arrives asynchronously through showUser, which may then
    // start the club loader.
    userLoader = new UserProfilePresenter(this);
    userLoader.start();
  }

  private UserProfilePresenter userLoader;
  private UserClubsPresenter clubsLoader;

  @Override
  public void showUser(User user) {
    // The user is stored and relayed to listeners before the club loader is considered, so
    // getCurrentUser is already set when clubs start loading.
    this.user = user;
    notifyUserListeners(user);
    userRole = user.getUserRole();

    // The club loader is created at most once. It is skipped entirely in club mode, where getClubs
    // then returns an empty list.
    if (clubsLoader == null && !clubSelected) {
      clubsLoader = new UserClubsPresenter(this, getCommonFactory(), userRole);
      clubsLoader.start();
    }

  }

  private void notifyUserListeners(User user) {
    // Index loop with i-- after each removal so the element that shifted into slot i is still
    // visited. For example, with size 3 and slot 1 cleared, remove(1) runs, i becomes 0, and the
    // next pass checks the old element 2 at index 1.
    for (int i = 0; i < userListeners.size(); i++) {
      UserProfileView listener = userListeners.get(i).get();
      if (listener != null) {
        listener.showUser(user);
      } else {
        userListeners.remove(i--);
      }
    }
  }

  private User user;

  @Override
  public User getCurrentUser() {
    return user;
  }

  @Override
  public void showProgress() {
    // Calls start() on the user presenter again instead of showing an indicator, so the profile is
    // loaded once more.
    userLoader.start();
  }

  @Override
  public void showError(String message) {
    Log.d(TAG, "showError = " + message);
    // Shown as a toast; the two numeric arguments are passed through to the toast facade as they
    // stand.
    getCommonFactory().getToastFacade().showText(message, 1, 1);
  }

  @Override
  public void onCancel() {

  }

  public void onDataLoaded() {
  }

  @Override
  public SparseArray<String> getTabTitles() {
    return titles;
  }

  /**
   * Stores the page under "navigation_menu_page", the key onCreate reads back.
   */
  public static GeneralSearchFragment newInstance(int initialMenuPage) {
    GeneralSearchFragment fragment = new GeneralSearchFragment();
    Bundle args = new Bundle();
    args.putInt("navigation_menu_page", initialMenuPage);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View rootView = inflater.inflate(R.layout.fragment_general_search, container, false);
    // connect butter knife
    setUnbinder(ButterKnife.bind(this, rootView));

    // Must run before the page listener and setupWithViewPager below, because both use the
    // tabLayout field it fills.
    attachTabLayout(getActivity());

    int startingPage = 0;
    // pendingTabIndex stays -1 unless set; the page listener's onPageScrolled() callback resets it to -1.
    if (pendingTabIndex != -1) {
      startingPage = pendingTabIndex;
    }

    // A saved tab index outranks pendingTabIndex. For example, a saved 2 opens the third page even
    // if pendingTabIndex is 1.
    int viewPagerStartingPage = startingPage;

    if (savedInstanceState != null && savedInstanceState.containsKey("tab_index")) {
      viewPagerStartingPage = savedInstanceState.getInt("tab_index");
    }

    pagerAdapter = new SearchPagerAdapter(getContext(), getChildFragmentManager());
    // The starting mode follows clubSelected as restored in onCreate. reloadTabs later forces
    // admin mode to true.
    pagerAdapter.setAdminMode(clubSelected);

    viewPager.setAdapter(pagerAdapter);

    // Extends the tab layout's own page listener so tab highlighting still happens through the
    // super calls.
    pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any scroll clears the pending tab, so a later recreation of the view starts from page 0
        // unless a saved index exists.
        pendingTabIndex = -1;
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
      }

      @Override
      public void onPageSelected(int position) {
        getExceptionLogger().logDebug(TAG, "onPageSelected -> Position:" + position);
        currentTabPosition = position;
        super.onPageSelected(position);
      }
    };

    // Strips any page listeners already on the pager, so afterwards it carries only the tab
    // layout's listener and this one.
    viewPager.clearOnPageChangeListeners();
    tabLayout.setupWithViewPager(viewPager);
    viewPager.addOnPageChangeListener(pageChangeListener);
    // Set after the adapter and listeners are attached, so the chosen page exists and the
    // listeners see the change.
    viewPager.setCurrentItem(viewPagerStartingPage);
    // Keeps up to two pages on each side of the current one alive instead of destroying them.
    viewPager.setOffscreenPageLimit(2);

    tabHelper.bind(tabLayout, viewPager);

    return rootView;
  }

  private void attachTabLayout(Activity activity) {
    // The hosting activity must be a SearchActivity; any other activity makes this cast throw
    // ClassCastException.
    SearchActivity searchActivity = (SearchActivity) activity;
    tabLayout = searchActivity.getRootTabLayout();
    tabLayout.setVisibility(View.VISIBLE);
    DrawableResources.setScrollFlags(searchActivity.getToolbar(), 0);
  }

  private void detachTabLayout() {
    // Only the reference is dropped; the tab layout stays visible in the activity.
    tabLayout = null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
    // The instance opened in onCreate() is closed here; using realm after this throws.
    realm.close();
  }

  @Override
  public void onDestroyView() {
    // Runs before tabHelper.unbind and detachTabLayout, since tabLayout is still needed there and is
    // set to null afterwards.
    viewPager.removeOnPageChangeListener(pageChangeListener);
    pageChangeListener = null;
    tabHelper.unbind(tabLayout);

    // clubsLoader is null when it was never started, for example in club mode or before the user
    // arrived.
    if (clubsLoader != null) {
      clubsLoader.destroy();
    }
    detachTabLayout();
    // The user presenter is destroyed with the view, although it was created in onCreate. A new
    // view does not create or start it again.
    userLoader.destroy();
    super.onDestroyView();
  }

  @Override
  public void addProfileView(UserProfileView listener) {
    // No duplicate check is made, so a view added twice receives showUser twice.
    userListeners.add(new WeakReference<>(listener));
  }

  @Override
  public boolean canSelectPage(int position) {
    // A page may be selected only if it is already the current one. The answer is false once the
    // view is gone.
    return viewPager != null && viewPager.getCurrentItem() == position;
  }

  @Override
  public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
    if (viewPager != null) {
      viewPager.addOnPageChangeListener(listener);
    } else {
      Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
    }
  }

  @Override
  public void removePageChangeListener(ViewPager.OnPageChangeListener listener) {
    if (viewPager != null) {
      viewPager.removeOnPageChangeListener(listener);
    } else {
      // Without a pager, removing throws when AppUtils.isNotReleaseBuild returns true and
      // otherwise only logs.
      if (AppUtils.isNotReleaseBuild("release")) {
        throw new IllegalStateException("Can't add OnPageChangeListener; ViewPager == null ");
      } else {
        Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
      }
    }
  }

  /**
   * Depth-first search that returns the first EditText in child order. Any exception during the
   * walk yields null.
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
    // The listener is registered as a side effect, and the shared label map comes back.
    showResults(listener);
    return eventsByLabel;
  }

  @Override
  public void applyFilter(SearchExpansionListener listener) {
    // Walks backwards so that removals do not shift indexes still to be visited. It drops every
    // entry equal to the listener as well as every cleared one.
    for (int i = searchListeners.size() - 1; i >= 0; i--) {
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
    // No duplicate check, so a listener registered twice receives each event twice.
    searchListeners.add(new WeakReference<SearchExpansionListener>(listener));
  }

  @Override
  public void removeProfileView(UserProfileView listener) {
    // Same backward walk as applyFilter: it removes all matching views and all cleared references.
    for (int i = userListeners.size() - 1; i >= 0; i--) {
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
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clears first so that re-creating the menu does not leave duplicate items.
    menu.clear();
    inflater.inflate(R.menu.search_menu, menu);
    MenuItem searchItem = menu.findItem(R.id.search);
    searchView = (SearchView) searchItem.getActionView();
    setupSearchMenuItem(searchItem);

    // configure the search view to remove some buttons
    if (this.searchView == null) {
      Log.e(TAG, "SearchView == null; Can't configure search view in GeneralSearchFragment properly");
      getCommonFactory().getExceptionLogger().logToCrashlytics(new IllegalStateException("SearchView == null"));
    } else {
      // Kept expanded with the magnifier icon removed, so the field shows without its leading
      // search icon.
      this.searchView.setIconifiedByDefault(false);
      this.searchView.setIconified(false);
      ImageView icon = this.searchView.findViewById(R.id.search_mag_icon);
      icon.setVisibility(View.GONE);
      icon.setImageDrawable(null);

      // The keyboard is hidden on a later pass of the UI queue. viewPager is checked because the
      // view may already be destroyed by then.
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

    Context context = getContext();

    // Without a menu item or an attached context there is nothing to configure, so setup stops
    // early.
    if (item == null || context == null) {
      return;
    }

    item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    if (searchView == null) {
      // Fallback used when the menu item has no action view: a SearchView is built and attached to
      // the item.
      MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

      searchView = new SearchView(context);
      MenuItemCompat.setActionView(item, searchView);
    }

    searchView.setQueryHint(context.getString(R.string.global_search_search_view_hint));
    // Copied before this fragment becomes the query listener: text changes passed to onQueryTextChange overwrite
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
        // Returning true lets the expansion go ahead after every live listener has been told.
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {

        // Collapsing re-expands the item, tells listeners, clears the query and finishes the
        // activity. Returning false then refuses the collapse.
        MenuItemCompat.expandActionView(item);
        Iterator<WeakReference<SearchExpansionListener>> iterator = searchListeners.iterator();
        while (iterator.hasNext()) {
          SearchExpansionListener listener = iterator.next().get();
          if (listener != null) {
            listener.onSearchViewStateChanged(new SearchViewStateEvent(SearchViewStateEvent.ViewState.VIEW_COLLAPSED));
          } else {
            iterator.remove();
          }
        }
        query = null;
        getActivity().finish();
        return false;
      }
    });


    // The text field is found by walking the SearchView's children, because only the field itself
    // reports the keyboard's search action.
    TextView editText = findEditText(searchView);

    if (editText != null) {
      editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Only the IME search action is forwarded to onQueryTextSubmit; returning false lets the default
          // handling continue.
          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onQueryTextSubmit(searchView.getQuery().toString());
          }
          return false;
        }
      });
    }
    // Expanding right away shows the field at once and runs onMenuItemActionExpand for the current
    // listeners.
    MenuItemCompat.expandActionView(item);

    Activity activity = getActivity();
    // The keyboard is hidden and focus removed, so opening the screen does not pop up the keyboard
    // even though the field is expanded.
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    searchView.setFocusable(false);
    searchView.setFocusableInTouchMode(false);
    searchView.clearFocus();

    // Passing true submits, so the restored text reaches listeners through onQueryTextSubmit as
    // well as the text change.
    if (searchView != null && currentQuery != null && !currentQuery.equals("")) {
      searchView.setQuery(currentQuery, Boolean.TRUE);
    }
  }

  @Override
  public void onClubSelected(Club club) {
    // Set before setQuery, so the onQueryTextChange that setQuery triggers sees club mode already
    // on and does not reload the tabs a second time.
    clubSelected = true;
    searchView.setQuery(club.getName(), Boolean.FALSE);
    reloadTabs();
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Trimmed before use. For example, "  ab " becomes "ab"; the first non-empty query switches to
    // club mode and reloads the tabs once.
    query = newText.trim();
    if (!clubSelected && !query.isEmpty()) {
      clubSelected = true;
      reloadTabs();
    }

    Iterator<WeakReference<SearchExpansionListener>> iterator = searchListeners.iterator();
    while (iterator.hasNext()) {
      SearchExpansionListener searchListener = iterator.next().get();
      if (searchListener != null) {
        searchListener.onQueryTextChange(query);
      } else {
        iterator.remove();
      }
    }
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // The trimmed value is stored in the field, and listeners receive that trimmed copy rather
    // than the raw parameter.
    this.query = query.trim();
    Iterator<WeakReference<SearchExpansionListener>> iterator = searchListeners.iterator();
    while (iterator.hasNext()) {
      SearchExpansionListener searchListener = iterator.next().get();
      if (searchListener != null) {
        searchListener.onQueryTextSubmit(this.query);
      } else {
        iterator.remove();
      }
    }
    return true;
  }

  private void reloadTabs() {
    // Listeners from the old pages are dropped because the adapter rebuilds its pages in admin
    // mode. The new pages register again.
    clubsListeners.clear();
    pagerAdapter.setAdminMode(true);
    pagerAdapter.notifyDataSetChanged();
    viewPager.requestLayout();
  }

  @Override
  public void addClubsListener(ClubListView listener) {
    clubsListeners.add(new WeakReference<>(listener));
  }

  @Override
  public List<Club> getClubs() {
    // Returns a new empty list when no loader exists, so callers never receive null.
    return clubsLoader != null ? clubsLoader.getClubs() : new LinkedList<>();
  }

  @Override
  public void onResume() {
    super.onResume();
    viewPager.requestFocus();
    AppUtils.hideKeyboard(getActivity());
    // Reapplied on each resume with submit on, so listeners get the query again whenever the
    // screen returns.
    if (searchView != null && query != null && !query.equals("")) {
      searchView.setQuery(query, Boolean.TRUE);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result is forwarded to the page at index 2 when the adapter still has it, and then
    // passed to the default handling.
    Fragment pictureSelectionFragment = pagerAdapter.getExistingFragment(2);
    if (pictureSelectionFragment != null) {
      pictureSelectionFragment.onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Without a view nothing is saved, so a restore gets tab 0, an empty query and club mode off.
    if (viewPager != null) {
      outState.putInt("tab_index", viewPager.getCurrentItem());
      outState.putString("search_query", query);
      outState.putBoolean("extra_club_selected", clubSelected);
    }
  }

  @Override
  public void showClubs(List<Club> clubs) {

    // Relays the club list to every live club page and prunes references that were collected.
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
    // An empty club list also switches to club mode, the same as picking a club.
    clubSelected = true;
    reloadTabs();
  }

  @Override
  public String getSearchQuery() {
    return query;
  }

  @Override
  public String provideFragmentTag() {
    return TAG;
  }
}
