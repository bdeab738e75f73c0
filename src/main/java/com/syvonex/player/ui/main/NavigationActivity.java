/*
 * Hosts the main screen, where a bottom navigation bar switches a feed navigator between three
 * feeds: index 2 for my area, 1 for my club and 0 for public. It also holds a toolbar, a tab
 * layout and a button that opens event creation. Launch and new intents carry a "navigateTo" mode,
 * which handleNavigationIntent turns into a menu selection and a navigator call. Mode 6 stores a
 * pending club id and reloads the user, so that showUser can open that club's management screen
 * once the user arrives. User data flows from UserPresenter through showUserData and showUser into
 * currentUser and a weakly held profile view. Lifecycle callbacks register and remove a token
 * broadcast receiver and a back stack listener in pairs, and onResume resumes pre-roll downloads.
 */
package com.syvonex.player.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.ui.createEvent.CreateEventActivity;
import com.syvonex.player.ui.management.users.club.ClubManagementActivity;
import com.syvonex.player.view.CustomTabLayout;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.userprofile.UserAccountView;
import app.userprofile.UserDataView;
import app.userprofile.UserPresenter;
import app.userprofile.UserProfilePresenter;
import app.userprofile.UserProfileView;

import app.setup.ClubSelectionListener;
import app.setup.DefaultAppConfig;
import app.setup.Toggleable;
import app.setup.ToolbarProvider;
import app.setup.VideoDownloadActivity;

import app.util.ClickThrottle;
import app.util.ValidationUtils;
import app.util.LocalStore;

import app.events3.ClubRepository;
import app.events3.PreRollCache;


import app.download3.PreRollDownloader;

import app.download.notification.DownloadNotificationFactory;

import gcm.token.TokenManager;

import app.model.EventModel2;

import io.realm.Realm;

/**
 * Acts as the user data view, profile view, club selection listener, bottom navigation listener
 * and toolbar provider, so the presenters and fragments it works with call back into this one
 * instance.
 */
public class NavigationActivity extends VideoDownloadActivity implements UserDataView, UserProfileView,
        ClubSelectionListener, BottomNavigationView.OnNavigationItemSelectedListener, ToolbarProvider, UserAccountView {
    public static final String TAG = "NavigationActivity";

    @BindView(R.id.rootFab)
    FloatingActionButton rooFloatingActionButton;
    @BindView(R.id.bottom_navigation_view)
    BottomNavigationView bottomNavigationView;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @BindView(R.id.tab_layout)
    CustomTabLayout rootTabLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.coordinatorLayoutRoot)
    CoordinatorLayout coordinatorLayout;

    private UserPresenter userPresenter;
    private UserProfilePresenter profilePresenter;
    private User currentUser;
    private String userId;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    private NavigationAdapter feedNavigator;
    private AsyncTask<Void, Void, Bitmap> imageLoadTask;
    /**
     * Built with 500 and checked with System.currentTimeMillis() in onNavigationItemSelected, so
     * rapid taps on the bottom bar are rejected.
     */
    private ClickThrottle clickThrottle = new ClickThrottle(500);
    /**
     * Guards the create-event button, so repeated taps are filtered before CreateEventActivity
     * starts.
     */
    private ClickThrottle createEventThrottle = new ClickThrottle();

    /**
     * Held weakly, so this activity does not keep the profile view alive; notifyViewOfUser skips a
     * view that has been collected.
     */
    private WeakReference<UserProfileView> viewReference;
    /**
     * Set by navigateToClub and cleared by showUser only once a club with this id is found in the
     * loaded user's lists.
     */
    private String pendingClubId;
    /**
     * Read by consumeBackPress, which also drops entries whose referents have been collected.
     */
    private List<WeakReference<Toggleable>> backPressListeners = new LinkedList<>();
    private BroadcastReceiver tokenReplaceReceiver;
    private TokenManager syncHelper;


    /**
     * Mode 0 selects the first bottom menu item, and isHomeIntent treats it as the home intent.
     */
    public static Intent createIntent(Context context, int navigationMode) {
        Intent i = new Intent(context, NavigationActivity.class);
        i.putExtra("navigateTo", navigationMode);

        return i;
    }

    /**
     * The index is read only by modes 8, 9 and 10 in handleNavigationIntent.
     */
    public static Intent createIntentWithViewPager(Context context, int navigationMode, int position) {
        Intent i = new Intent(context, NavigationActivity.class);
        i.putExtra("navigateTo", navigationMode);
        i.putExtra("view_pager_index", position);
        return i;
    }

    /**
     * The event is read by mode 7, which shows a dialog naming it when its name has visible text.
     */
    public static Intent createIntentWithEvent(Context context, int navigationMode, Event event, int position) {
        Intent i = new Intent(context, NavigationActivity.class);
        i.putExtra("navigateTo", navigationMode);
        i.putExtra("extra_shared_event", event);
        i.putExtra("view_pager_index", position);
        return i;
    }

    /**
     * The club id is read by mode 6, which opens that club's management screen once the user
     * loads.
     */
    public static Intent createIntentForClub(Context context, int navigationMode, String clubId, String clubName) {
        Intent i = new Intent(context, NavigationActivity.class);
        i.putExtra("navigateTo", navigationMode);
        i.putExtra("clubId", clubId);
        i.putExtra("club_name", clubName);
        return i;
    }

    /**
     * Falls back to mode 0 when the intent has no extras, which selects the default item.
     * viewPagerIndex stays 0 without extras, but becomes -1 when extras exist without that key.
     * For example, an intent from createIntent(ctx, 9) reaches navigate(0, -1).
     */
    private void handleNavigationIntent(Context context, Intent intent) {
        int navigationMode = 0;
        String clubId = null;
        Event event = null;
        int viewPagerIndex = 0;
        if (intent.getExtras() != null) {
            navigationMode = intent.getExtras().getInt("navigateTo", 0);
            clubId = intent.getExtras().getString("clubId", null);
            event = intent.getParcelableExtra("extra_shared_event");
            viewPagerIndex = intent.getIntExtra("view_pager_index", -1);
        }

        switch (navigationMode) {
            case 0:
                selectDefaultMenuItem();
                break;
            case 1:
                // setSelectedItemId fires onNavigationItemSelected, which calls navigate(2).
                // Without the view, the navigator is called directly with (2, 2).
                if (bottomNavigationView != null) {
                    bottomNavigationView.setSelectedItemId(R.id.action_feed_my_area);
                } else {
                    Log.e(TAG, "Cant update view; BottomNavigationView == null ");
                    feedNavigator.navigate(2, 2);
                }
                break;
            case 2:
                Log.e(TAG, "Redesign app_v2; Feature not implemented handleCurrentNavigation = 2");
                selectDefaultMenuItem();
                break;
            // Shows the default feed first, then reloads the user so showUser can open the pending
            // club.
            case 6:
                selectDefaultMenuItem();
                navigateToClub(clubId);
                break;
            case 7:
                // setChecked only marks the item without notifying the listener, so the feed is
                // switched explicitly with navigate(1) below.
                if (bottomNavigationView != null) {
                    MenuItem item = bottomNavigationView.getMenu().findItem(R.id.action_feed_my_club);
                    if (item != null)
                        item.setChecked(true);
                } else {
                    Log.e(TAG, "Cant update view; BottomNavigationView == null ");
                }
                feedNavigator.navigate(1);
                // Clears the local store before the shared-event dialog is shown.
                new LocalStore(context).clear();
                if (event != null && ValidationUtils.hasVisibleText(event.getName())) {
                    final Event sharedEvent = event;
                    // The dialog cannot be cancelled, so it closes only through its OK button.
                    new AlertDialog.Builder(this, R.style.AlertDialog)
                            .setTitle(R.string.new_event_available)
                            .setMessage(getString(R.string.share_event_you_received_access_to_event, event.getName())).setCancelable(false)
                            .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, " deleteEvent name = " + sharedEvent.getName());
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                break;
            case 8:
                if (bottomNavigationView != null) {
                    MenuItem item = bottomNavigationView.getMenu().findItem(R.id.action_feed_my_club);
                    if (item != null)
                        item.setChecked(true);
                } else {
                    Log.e(TAG, "Cant update view; BottomNavigationView == null ");
                }
                // Unlike mode 7, this passes the pager index and Boolean.FALSE to the my-club
                // feed.
                feedNavigator.navigate(1, viewPagerIndex, Boolean.FALSE);
                break;
            case 9:
                if (bottomNavigationView != null) {
                    MenuItem item = bottomNavigationView.getMenu().findItem(R.id.action_feed_public);
                    if (item != null)
                        item.setChecked(true);
                } else {
                    Log.e(TAG, "Cant update view; BottomNavigationView == null ");
                }
                feedNavigator.navigate(0, viewPagerIndex);
                break;
            // When the view exists, selection goes through the listener, which calls navigate(2)
            // and ignores the pager index. Only the fallback passes viewPagerIndex.
            case 10:
                if (bottomNavigationView != null) {
                    bottomNavigationView.setSelectedItemId(R.id.action_feed_my_area);
                    break;
                }
                Log.e(TAG, "Cant update view; BottomNavigationView == null ");
                feedNavigator.navigate(2, viewPagerIndex);
                break;
            default:
                Log.e(TAG, "Undefined NavigationMode index; navigationMode = " + navigationMode);
                break;

        }

    }

    /**
     * Returns true for a null intent and false for an intent aimed at another class. For this
     * activity, it returns true only when the mode is 0 or missing.
     */
    public static boolean isHomeIntent(Intent intent) {
        if (intent == null) {
            return true;
        }

        String className = intent.getComponent().getClassName();
        if (className.equals(NavigationActivity.class.getName())) {
            return intent.getIntExtra("navigateTo", 0) == 0;
        }else
            return false;
    }

    /**
     * Reloading the user makes showUser run again with pendingClubId set, and showUser does the
     * actual navigation.
     */
    private void navigateToClub(String clubId) {
        pendingClubId = clubId;
        loadUser();

    }

    private void notifyViewOfUser(User user) {
        if (viewReference != null) {
            UserProfileView view = viewReference.get();
            if (view != null) {
                view.showUser(user);
            }
        }
    }

    /**
     * Picks the first menu item, whatever its id. Selecting it fires onNavigationItemSelected.
     */
    private void selectDefaultMenuItem() {
        bottomNavigationView
                .setSelectedItemId(bottomNavigationView.getMenu().getItem(0).getItemId());
    }

    /**
     * Destroys any previous presenter before starting a new one, so only the latest presenter is
     * active and its results reach showUserData.
     */
    private void loadUser() {
        if (userPresenter != null) {
            userPresenter.destroy();
        }
        userPresenter = new UserPresenter(this, new ClubRepository(getRealm()));
        userPresenter.start();
    }

    @Override
    public void showError(String error) {
        messageDisplay.showText(error, 1, 1);
        Log.e(TAG, "UserPresenter error. showError. error = " + error);
    }

    @Override
    public void showUserData(EventModel2 eventModel2) {
        // Maps the model to a User and follows the same path as showUser, including pending club
        // handling.
        showUser(UserInfoMapper.fromModel(eventModel2));
    }

    @Override
    public void removeProfileView(UserProfileView view) {
        // Clears the reference whichever view is passed in.
        viewReference = null;
    }

    @Override
    public void addProfileView(UserProfileView view) {
        viewReference = new WeakReference<>(view);
    }

    @Override
    public void onClubSelected(Club club) {
        Log.d(TAG, "onManageClub: " + club);

        // userId comes from the last showUser call, so it is still null if no user has loaded yet.
        Intent intent = ClubManagementActivity.createIntent(this, club, userId);
        startActivity(intent);
    }


    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public FloatingActionButton getFloatingActionButton() {
        return rooFloatingActionButton;
    }

    public CustomTabLayout getRootTabLayout() {
        return rootTabLayout;
    }

    @Override
    public void onBackPressed() {
        // The system back action runs only when no registered listener reports itself enabled.
        if (!consumeBackPress()) {
            super.onBackPressed();
        }
    }

    public void onReset() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_navigation);

        this.unbinder = ButterKnife.bind(this);
        setSupportActionBar(this.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.feed_toolbar_title));

        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // The navigator works on the support fragment manager, and every navigate call in this
        // class goes through it.
        feedNavigator = new DefaultAppConfig().createMainScreen(getSupportFragmentManager(), exceptionLogger);

        Fragment reusedFragment = getSupportFragmentManager().findFragmentById(R.id.content);


        // When mode 6 is handled below, navigateToClub calls loadUser again and destroys this
        // first presenter.
        loadUser();
        profilePresenter = new UserProfilePresenter(this);

        // Only handle the launch intent when no fragment was restored
        if (reusedFragment == null) {
            handleNavigationIntent(getApplicationContext(), getIntent());
        }
        // Created here but registered only in onResume and removed in onPause, so messages arrive
        // only while the activity is in the foreground.
        tokenReplaceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isReplaceToken = intent.getBooleanExtra("isReplaceToken", false);
                if (isReplaceToken) {
                    // The replacement message is shown only when the broadcast carries
                    // isReplaceToken set to true.
                    messageDisplay.showText(intent.getStringExtra("replaceMessage"), 0, 1);
                }
            }
        };
        syncHelper = new TokenManager(commonFactory.getPreferences());
    }

    @OnClick(R.id.rootFab)
    void onCreateEvent() {
        if (createEventThrottle.isClickAllowed()) {
            startActivity(new Intent(this, CreateEventActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the task only while it is still pending or running, so a finished task is left
        // untouched.
        if (imageLoadTask != null && imageLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            imageLoadTask.cancel(true);
            imageLoadTask = null;
        }
        if(userPresenter != null) {
            userPresenter.destroy();
        }
        if(profilePresenter != null) {
            profilePresenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles each new intent whether or not fragments exist, unlike onCreate, which skips the
        // launch intent after a restore.
        handleNavigationIntent(getApplicationContext(), intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReplaceReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Recreates the presenter only if it is missing, then restarts it each time the activity
        // comes back from being stopped.
        if (profilePresenter == null) {
            profilePresenter = new UserProfilePresenter(this);
        }
        profilePresenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReplaceReceiver, new IntentFilter("registrationCompleted"));
        // A token is requested only while isLoginVisible() returns true.
        if(isLoginVisible()){
            syncHelper.requestTokenIfNeeded(this);
        }
        // Resumes pending pre-roll video downloads when a connection is available
        String preRollDir = getDir("pre_roll_video", 0).toString();
        Realm realm = getRealm();
        PreRollDownloader.NotificationProvider notificationProvider =
                DownloadNotificationFactory.INSTANCE.createNotificationFactory(this, NavigationActivity.class);
        PreRollDownloader downloader = new PreRollDownloader(notificationProvider, preRollDir, new PreRollCache(realm));
        boolean isConn = commonFactory.getConnectivityChecker().isConnected();
        // Without a connection, nothing is resumed until a later onResume finds one.
        if (isConn)
            downloader.resumeAll();
        else
            Log.i(TAG, " Skipping resuming downloading files; No connection");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is made on each start and removed in onStop, so only one is attached at a
        // time. When the back stack empties, it reloads the user and returns to the first menu
        // item.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    int backStackEntryCount = fm.getBackStackEntryCount();
                    if(backStackEntryCount == 0) {
                        loadUser();
                        selectDefaultMenuItem();
                    }
                }
            }
        };
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public User getCurrentUser() {
        return currentUser;
    }

    @Override
    public void showProgress() {
        // Creates the profile presenter lazily and starts it. The same start happens in onRestart.
        if (profilePresenter == null) {
            profilePresenter = new UserProfilePresenter(this);
        }
        profilePresenter.start();
    }

    @Override
    public void showUser(User user) {
        // Stores the user and notifies the profile view before pending club handling, so they are
        // updated even when a club screen opens.
        currentUser = user;
        notifyViewOfUser(user);
        userId = user.getId();
        // Admin clubs are searched first, then member clubs, and the first match opens management
        // and clears the pending id. If a club with id "c1" appears in both lists, the admin loop
        // opens it once and returns. If it is in neither list, the id stays pending for the next
        // load.
        if (pendingClubId != null) {
            if (user.getAdminClubs() != null) {
                for (Club club : user.getAdminClubs()) {
                    if (pendingClubId.equals(club.getClubID())) {
                        pendingClubId = null;
                        onClubSelected(club);
                        return;
                    }
                }
            }
            if (user.getClubs() != null) {
                for (Club club : user.getClubs()) {
                    if (pendingClubId.equals(club.getClubID())) {
                        pendingClubId = null;
                        onClubSelected(club);
                        break;
                    }
                }
            }
        }
    }

 @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean consumeBackPress() {
        // The non-short-circuit | makes the loop call isEnabled on every live listener and prune
        // every collected reference, even after one returns true.
        boolean result = false;
        Iterator<WeakReference<Toggleable>> iterator = backPressListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<Toggleable> listenerRef = iterator.next();
            Toggleable listener = listenerRef.get();
            if (listener != null) {
                result = result | listener.isEnabled();
            } else {
                iterator.remove();
            }
        }
        return result;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false while throttled leaves the tapped item unselected.
        if (!clickThrottle.isClickAllowed(System.currentTimeMillis())) {
            return false;
        }
        View v;
        switch (item.getItemId()) {
            case R.id.action_feed_my_area:
                feedNavigator.navigate(2);
                break;
            case R.id.action_feed_my_club:
                // Leaving for the club or public feed removes the user profile layout and resets
                // the toolbar height. The my-area branch leaves the toolbar as it is.
                v = toolbar.findViewById(R.id.user_profile_layout);
                if(v != null) {
                    toolbar.removeView(v);
                    toolbar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                }
                feedNavigator.navigate(1);
                break;

            case R.id.action_feed_public:
                v = toolbar.findViewById(R.id.user_profile_layout);
                if(v != null) {
                    toolbar.removeView(v);
                    toolbar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                }
                feedNavigator.navigate(0);
                break;
            default:
                // Unknown ids are logged, and the method still returns true, so the item is shown
                // as selected.
                Log.d(TAG, " onNavigationItemSelected  default");
        }
        return true;
    }
}
