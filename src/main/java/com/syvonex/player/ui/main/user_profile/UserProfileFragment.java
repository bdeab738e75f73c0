/*
 * Shows the signed-in user's profile: a toolbar header with avatar and name above a ViewPager of
 * feed tabs, wired to the host activity's tab layout and floating action button. onCreateView
 * binds the views, takes the host's current user, builds the pager and photo presenters and
 * restores the saved page. onStart registers on the EventBus and rebuilds the Realm-backed
 * repository and presenters, and onStop destroys part of them again. User data arrives through
 * showUser, showUserData or showUserInfo, which fill the header, hide the progress bar and set FAB
 * visibility by role. A picked or captured photo goes through presenterCallback to uploadAvatar,
 * and onPictureUpdated then writes the server result to the cache and resyncs.
 */
package com.syvonex.player.ui.main.user_profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.gcm.ClubPushEvent;
import com.syvonex.player.ui.feed.FeedPagerAdapter;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.search.SearchActivity;
import com.syvonex.player.ui.splash.AboutActivity;
import com.syvonex.player.view.CustomTabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import app.avatar.AvatarSelector;
import app.avatar.MakePhotoPresenter;
import app.avatar.PickPhotoPresenter;
import app.player.control.ErrorView;
import app.events3.ClubRepository;
import app.storage.ToastFacade;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.RefreshEvent;
import app.sharing.DrawableResources;
import app.model.EventModel2;
import app.setup.DownloadBaseActivity;
import app.setup.PageChangeRegistry;
import app.setup.PresenterFragment;
import app.setup.Toggleable;
import app.setup.ToolbarRefresher;
import app.ui.DelayedViewInvalidator;
import app.userprofile.MeView;
import app.userprofile.UpdatePicturePresenter;
import app.userprofile.UserAccountView;
import app.userprofile.UserDataView;
import app.userprofile.UserInfoPresenter;
import app.userprofile.UserPresenter;
import app.userprofile.UserProfilePresenter;
import app.userprofile.UserProfileView;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.TabBinder;

import io.realm.Realm;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * The user profile screen with tabbed fragments.
 */
public class UserProfileFragment extends PresenterFragment implements Toggleable, ErrorView, UpdatePicturePresenter.UpdatePictureView, MeView, UserDataView, PopupMenu.OnMenuItemClickListener, PageChangeRegistry, UserProfileView, UserAccountView {

    /**
     * Serves as the log tag and as the value returned by provideFragmentTag.
     */
    public static final String TAG = "UserProfileFragment";
    /**
     * ButterKnife fills viewPager and progressBar in onCreateView, and the unbinder is handed to
     * setUnbinder.
     */
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    /**
     * avatarView and nameView live in the toolbar header inflated by setupToolbar and are nulled
     * in onDestroyView, so asynchronous callbacks check them for null.
     */
    private CircleImageView avatarView;
    private TextView nameView;
    private MenuPopupHelper labelMenu;
    private FeedPagerAdapter pagerAdapter;
    /**
     * Rebuilt in each onStart and destroyed in onStop; onPictureUpdated starts it to reload the
     * user after an avatar change.
     */
    private UserPresenter userSyncPresenter;
    /**
     * Built from userStore in onStart and set to null in onDestroyView.
     */
    private ClubRepository userCache;
    /**
     * The host activity's Realm, taken in onCreateView; onStart builds the cache and presenters
     * only while it is non-null.
     */
    private Realm userStore;
    /**
     * Last user shown; its role decides FAB visibility and getCurrentUser returns it, so it is
     * null until user data arrives or the host supplies one.
     */
    private User user;
    /**
     * Photo file of the capture presenter, saved under "bundle_avatar_image_path" and passed back
     * into a new MakePhotoPresenter after recreation.
     */
    private File avatarFile;

    /**
     * Read from the arguments in onCreate and passed to FeedPagerAdapter.createDefault.
     */
    private int navigationPage;
    private AlertDialog logoutDialog;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ToastFacade messenger;
    /**
     * Shared by both photo presenters; it routes permission requests and activity starts through
     * this fragment so their results return to onRequestPermissionsResult and onActivityResult
     * here.
     */
    final AvatarSelector presenterCallback = new AvatarSelector() {
        @Override
        public void hideProgress() {
        }

        @Override
        public void showAvatar(Bitmap bitmap) {
            // A chosen or captured bitmap is shown and uploaded at once.
            uploadAvatar(bitmap);
        }

        @Override
        public void showError(Integer message) {
            // Shown through the toast facade with the same trailing arguments as the success
            // message in onPictureUpdated.
            messenger.setGravity(message, 0, 1);
        }

        @Override
        public void requestPermissions(String[] permissions, int requestCode) {
            // Calling the fragment's own requestPermissions makes the result arrive in this
            // fragment's onRequestPermissionsResult.
            UserProfileFragment.this.requestPermissions(permissions, requestCode);
        }

        @Override
        public void startActivityForResult(Intent galleryIntent, int requestCode) {
            UserProfileFragment.this.startActivityForResult(galleryIntent, requestCode);
        }
    };
    /**
     * Last position reported by the page-change listener; it stays -1 until the listener fires,
     * and onViewCreated passes it to setCurrentItem.
     */
    private int pendingPage = -1;
    private AppBarLayout appBarLayout;
    private DelayedViewInvalidator toolbarAnimator;
    /**
     * Counts taps on the name; showPopupMenu uses it to open the about screen.
     */
    private int aboutClickCount = 0;
    /**
     * Bound in onCreateView and unbound in onDestroyView.
     */
    private TabBinder tabPagerBinder = new TabBinder();
    /**
     * These runnables are posted to the FAB and run later, so they check fab for null again at run
     * time.
     */
    private Runnable showFabRunnable = new Runnable() {
        @Override
        public void run() {
            if (fab != null) fab.show();
        }
    };
    private Runnable hideFabRunnable = new Runnable() {
        @Override
        public void run() {
            if (fab != null) fab.hide();
        }
    };
    private CustomTabLayout tabLayout;
    private FloatingActionButton fab;
    /**
     * Every pager child must implement ToolbarRefresher; this is called directly when the selected
     * page's fragment exists, or set on the adapter to be called when that fragment is
     * instantiated.
     */
    private final FeedPagerAdapter.OnFragmentInstantiatedListener scrollBehaviorFactory = new FeedPagerAdapter.OnFragmentInstantiatedListener() {
        @Override
        public void onFragmentInstantiated(Fragment fragment) {
            if (fragment instanceof ToolbarRefresher) {
                ((ToolbarRefresher) fragment).refreshToolbar();
            } else {
                // A child fragment without ToolbarRefresher fails at once rather than leaving the
                // toolbar unrefreshed.
                throw new IllegalStateException("Implement ScrollBehaviorHandler in your child fragment");
            }
        }
    };
    /**
     * Holds only the selected page; it is final and changed in place through copyFrom, so the
     * object parceled in onSaveInstanceState is the same one restoreState reads.
     */
    private final UserProfileState state = new UserProfileState();
    /**
     * Weak references keep registered views from being held alive; cleared references are pruned
     * in notifyListeners and removeProfileView.
     */
    private CopyOnWriteArrayList<WeakReference<UserProfileView>> weakListeners = new CopyOnWriteArrayList<>();
    private UserInfoPresenter userInfoPresenter;
    /**
     * Set only when the host activity implements UserAccountView; this fragment registers with it
     * in onCreateView and deregisters in onDestroyView.
     */
    private UserAccountView profileHost;
    /**
     * Created and started in onStart, replacing any earlier one, started again by showProgress and
     * destroyed in onDestroyView.
     */
    private UserProfilePresenter clubsFetcher;
    private MakePhotoPresenter photoCapturePresenter;
    private PickPhotoPresenter photoSelectPresenter;

    /**
     * Page 2 here matches the default that onCreate uses when the key is missing.
     */
    public static UserProfileFragment newInstance() {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        // onCreate reads this key back into navigationPage.
        bundle.putInt("navigation_menu_page", 2);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The tab layout and FAB belong to the host NavigationActivity, so the cast throws
     * ClassCastException under any other host; the shared tab layout is made visible for this
     * screen.
     */
    private void bindTabLayout(Activity activity) {
        NavigationActivity rootActivity = (NavigationActivity) activity;
        tabLayout = rootActivity.getRootTabLayout();
        tabLayout.setVisibility(View.VISIBLE);
        fab = rootActivity.getFloatingActionButton();
    }

    /**
     * Reverses setupToolbar by removing the header and setting the toolbar back to the standard
     * height; with no header present it changes nothing, so repeated calls are harmless.
     */
    private void unbindToolbar() {
        Toolbar toolbar = ((NavigationActivity) getActivity()).getToolbar();
        View userLayout = toolbar.findViewById(R.id.user_profile_layout);
        if (userLayout != null) {
            toolbar.removeView(userLayout);
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        }
    }

    /**
     * Works only when the host has a support action bar: it hides the title and up arrow, expands
     * the app bar without animation, raises the toolbar to the profile height and inflates the
     * header.
     */
    private void setupToolbar(AppCompatActivity host) {
        NavigationActivity navHost = (NavigationActivity) host;
        ActionBar supportActionBar = host.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("");
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            Toolbar toolbar = navHost.getToolbar();
            appBarLayout = navHost.getAppBarLayout();
            int heightPx = getResources().getDimensionPixelSize(R.dimen.user_profile_toolbar_height);
            appBarLayout.setExpanded(true, false);
            toolbar.getLayoutParams().height = heightPx;

            // The header is inflated unattached and added only when the toolbar holds no header
            // yet; avatarView and nameView are looked up in this newly inflated view.
            View toolbarLayout = LayoutInflater.from(host).inflate(R.layout.layout_user_profile_toolbar, toolbar, false);
            if (toolbar.findViewById(R.id.user_profile_layout) == null) {
                toolbar.addView(toolbarLayout);
            }
            avatarView = toolbarLayout.findViewById(R.id.user_avatar);
            nameView = toolbarLayout.findViewById(R.id.user_name);
            androidx.vectordrawable.graphics.drawable.VectorDrawableCompat dropDownArrow = DrawableResources.getTintedDrawable(getContext(), R.color.action_bar_item_selector, R.drawable.icv_create_event_dropdown_arrow);
            if (nameView != null) {
                nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropDownArrow, null);
            }
            // Both header views are required by every later step, so a layout without them throws
            // here.
            if (nameView == null || avatarView == null) {
                throw new IllegalStateException("Please update your layout.. Views are null where they shouldn't be..");
            }
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v);
                }
            });
            // A tap on the avatar offers a new one from the gallery (permission first) or the camera.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setItems(new CharSequence[]{getString(R.string.dialog_gallery), getString(R.string.dialog_take_photo)},
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Item 0 is the gallery entry, the first in the array;
                                            // any other index starts the camera.
                                            if (which == 0) photoSelectPresenter.start(); else photoCapturePresenter.start();
                                        }
                                    }).show();
                }
            });
        }

    }

    /**
     * Picasso shows the default avatar while loading; success removes the border and failure adds
     * one of user_photo_border_size, with isAdded checked first because getResources needs an
     * attached fragment and the callback can arrive after detach.
     */
    private void loadAvatar(User user) {
        if (avatarView != null) {
            Picasso.get().load(user.getPhotoUrl()).placeholder(R.drawable.default_avatar).into(avatarView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    if (avatarView != null)
                        avatarView.setBorderWidth(0);
                }

                @Override
                public void onError(Exception e) {
                    if (isAdded() && avatarView != null)
                        avatarView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.user_photo_border_size));
                }
            });
        }
    }

    /**
     * Only delegates to applyUserInfo; showUserInfo calls it.
     */
    private void onUserInfoLoaded(EventModel2 user) {
        applyUserInfo(user);
    }

    /**
     * Moves the pager to the saved page and selects the matching tab; getTabAt returns null for an
     * index outside the tab count, hence the check.
     */
    private void restoreState(UserProfileState state) {
        Log.d(TAG, "restoreState: " + state);
        viewPager.setCurrentItem(state.selectedPage);
        TabLayout.Tab tabAt = tabLayout.getTabAt(state.selectedPage);
        if (tabAt != null) {
            tabAt.select();
        }
    }

    /**
     * Posts a show or hide only when the FAB's current isShown differs, so repeated calls for the
     * same state post nothing.
     */
    private void setFabVisible(boolean visible) {
        if (fab != null) {
            if (visible && !fab.isShown()) fab.post(showFabRunnable);
            else if (!visible && fab.isShown()) fab.post(hideFabRunnable);
        } else {
            Log.w(TAG, "FloatingButton visibility change failed; Fab == null");
        }
    }

    /**
     * The bitmap is shown at once with a border, then encoded to Base64 and sent through a new
     * UpdatePicturePresenter, whose result comes back to onPictureUpdated; encoding and upload run
     * even when the view is gone.
     */
    private void uploadAvatar(Bitmap selectedImage) {
        Context context = getContext();
        if (avatarView != null && context != null) {
            avatarView.setImageBitmap(selectedImage);
            avatarView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.user_photo_border_size));
        }
        String base64 = BitmapUtils.toBase64(selectedImage);
        attachPresenter(new UpdatePicturePresenter(getCommonFactory(), this, base64, this));
    }

    /**
     * Removing at i and then decrementing makes the next pass read the same index, which now holds
     * the following element; for [A, cleared, B], i=1 removes the cleared entry, i drops to 0, the
     * loop raises it to 1 and B is notified.
     */
    private void notifyListeners(User user) {
        for (int i = 0; i < weakListeners.size(); i++) {
            UserProfileView listener = weakListeners.get(i).get();
            if (listener != null) {
                listener.showUser(user);
            } else {
                weakListeners.remove(i--);
            }
        }
    }

    /**
     * Maps the model to a User and fills the header like showUser, but without notifying the weak
     * listeners; the null-photo branch removes the border and skips loading.
     */
    private void applyUserInfo(EventModel2 model) {
        this.user = UserInfoMapper.fromModel(model);
        // Runs after user is replaced, since changeFabState reads the new user's role; the true
        // flag can show the FAB only for ADMIN.
        changeFabState(new RefreshEvent(true));
        if (nameView != null) {
            nameView.setText(user.getFullName());
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (user.getPhotoUrl() == null) {
            if (avatarView != null)
                avatarView.setBorderWidth(0);
        } else {
            loadAvatar(user);
        }
    }

    @Override
    public void onPictureUpdated(UserInfoEntity entity) {
        messenger.setGravity(R.string.message_avatar_changed, 0, 1);
        // Sends the "AvatarChanged" analytics event through Mixpanel.
        getCommonFactory().getMixpanel().track("AvatarChanged");
        EventModel2 eventModel = UserInfoMapper.fromServerApi(entity);
        userCache.updateUserInfo(eventModel);
        userSyncPresenter.start();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored: " + savedInstanceState);
        if (savedInstanceState != null) {
            UserProfileState state = savedInstanceState.getParcelable("state");
            // onSaveInstanceState always writes "state", so a bundle it produced carries the value
            // copyFrom reads.
            this.state.copyFrom(state);
            restoreState(this.state);
        }
    }

    @Override
    public void showError(String message) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        messenger.showText(message, 1, 0);
    }

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    @Override
    public void showUserData(EventModel2 user) {
        Log.d(TAG, "displayInfo: ");
        applyUserInfo(user);
        userInfoPresenter.start();
    }

    @Override
    public void removePageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        } else {
            Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
        }
    }

    @Override
    public void removeProfileView(UserProfileView presenter) {
        for (int i = weakListeners.size() - 1; i >= 0; i--) {
            UserProfileView weakPresenter = weakListeners.get(i).get();
            if (weakPresenter != null) {
                if (weakPresenter.equals(presenter))
                    weakListeners.remove(i);
            } else {
                weakListeners.remove(i);
            }
        }
    }

    @Override
    public void addProfileView(UserProfileView presenter) {
        weakListeners.add(new WeakReference<>(presenter));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Context context = getContext();
        if (context == null || photoSelectPresenter == null
                || photoCapturePresenter == null || avatarView == null) {
            Log.e(TAG, " Can't handle photo selection. Objects destroyed; " +
                    "context = " + context + " selectPhotoPresenter = " + photoSelectPresenter +
                    " makePhotoPresenter = " + photoCapturePresenter + " userImage = " + avatarView);
        } else if (!photoSelectPresenter.handleActivityResult(context, requestCode, resultCode, data)) {
            photoCapturePresenter.handleActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * Kept in a field so onDestroyView can dismiss it; OK calls the application's logOut with
     * null.
     */
    void showLogoutDialog() {
        logoutDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(R.string.label_log_out)
                .setMessage(R.string.user_profile_confirmation_message)
                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SyvonexApplication.getInstance().logOut(null);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        logoutDialog.show();
    }

    @Override
    public void showProgress() {
        if (profileHost != null) {
            profileHost.showProgress();
        }
        clubsFetcher.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle extras = getArguments();
        if (extras != null) {
            navigationPage = extras.getInt("navigation_menu_page", 2);
        }
    }

    /**
     * The menu is shown through MenuPopupHelper so its icons appear, and clicks reach
     * onMenuItemClick. Each tap raises aboutClickCount after checking it: taps one to five leave
     * it at 5, the sixth opens AboutActivity, resets it to 0 and ends at 1, so the next opening
     * comes on the eleventh tap.
     */
    public void showPopupMenu(View v) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_PopUpMenu);
        PopupMenu popup = new PopupMenu(wrapper, v, 0, R.attr.popupMenuStyle, R.style.AppTheme_PopUpMenu);
        popup.inflate(R.menu.user_profile_label_menu);
        popup.setOnMenuItemClickListener(this);
        labelMenu = new MenuPopupHelper(wrapper, (MenuBuilder) popup.getMenu(), v, false, R.attr.popupMenuStyle, R.style.AppTheme_PopUpMenu);
        labelMenu.setForceShowIcon(true);
        labelMenu.show();
        if (aboutClickCount >= 5) {
            Context context = getContext();
            if (context != null) {
                context.startActivity(new Intent(context, AboutActivity.class));
                aboutClickCount = 0;
            } else {
                Log.e(TAG, " Cant start AboutScreen; Context == null");
            }
        }
        aboutClickCount++;
        if (toolbarAnimator == null) {
            // appBarLayout is set by setupToolbar; the invalidator is made once per view and
            // cancelled and nulled in onDestroyView.
            toolbarAnimator = new DelayedViewInvalidator(appBarLayout);
        }
        toolbarAnimator.startInvalidating();
    }

    /**
     * Receives bus events only between onStart and onStop, where this fragment registers and unregisters.
     */
    @Subscribe
    public void changeFabState(RefreshEvent event) {
        // Without a user there is no role, so the FAB is left as it is.
        if (user == null) return;
        switch (user.getUserRole()) {
            case ADMIN:
                // Only ADMIN follows the event flag; READONLY and DEMO_USER leave the FAB
                // untouched and any other role is logged.
                if (event.isFabEnabled()) {
                    setFabVisible(true);
                } else {
                    setFabVisible(false);
                }
                break;
            case READONLY:
                break;//No fab
            case DEMO_USER:
                break;
            default:
                Log.e(TAG, "Unknown UserRole. userRole = " + user.getUserRole());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.user_profile_menu, menu);
    }

    /**
     * Moves the pager with animation when it exists; otherwise the page is stored in state for
     * restoreState in the next onCreateView.
     */
    public void selectPage(int tab) {
        if (viewPager != null) {
            viewPager.setCurrentItem(tab, true);
        } else {
            state.selectedPage = tab;
        }
    }

    @Override
    public void showUser(User user) {
        this.user = user;
        notifyListeners(this.user);
        changeFabState(new RefreshEvent(true));
        if (nameView != null) {
            nameView.setText(this.user.getFullName());
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (this.user.getPhotoUrl() == null) {
            if (avatarView != null)
                avatarView.setBorderWidth(0);
        } else {
            loadAvatar(this.user);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        messenger = getCommonFactory().getToastFacade();
        setUnbinder(ButterKnife.bind(this, view));
        if (savedInstanceState != null) {
            avatarFile = (File) savedInstanceState.getSerializable("bundle_avatar_image_path");
            UserProfileState state = savedInstanceState.getParcelable("state");
            this.state.copyFrom(state);
        }
        // The host must be a DownloadBaseActivity for getRealm, and bindTabLayout and setupToolbar
        // also cast it to NavigationActivity.
        final DownloadBaseActivity activity = (DownloadBaseActivity) getActivity();
        if (activity instanceof UserAccountView) {
            profileHost = (UserAccountView) activity;
            profileHost.addProfileView(this);
            this.user = profileHost.getCurrentUser();
        }
        bindTabLayout(activity);
        setupToolbar(activity);

        // The base listener keeps the tab indicator in step with the pager, and both overrides
        // also record the position in pendingPage.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                pendingPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                getExceptionLogger().logDebug(TAG, "onPageSelected -> Position:" + position);
                pendingPage = position;
                // For ADMIN users every page selection shows the FAB again.
                if (user != null && UserRole.ADMIN.equals(user.getUserRole())) {
                    setFabVisible(true);
                }
                // An existing page fragment is refreshed now; otherwise the adapter is given the
                // factory to call when the fragment is created.
                Fragment fragment = pagerAdapter.getFragment(position);
                if (fragment != null) {
                    scrollBehaviorFactory.onFragmentInstantiated(fragment);
                } else {
                    pagerAdapter.setListener(scrollBehaviorFactory);
                }
            }
        };
        pagerAdapter = FeedPagerAdapter.createDefault(getContext(), getChildFragmentManager(), navigationPage);
        viewPager.setAdapter(pagerAdapter);
        // Clearing first drops every listener the pager held, including ones added through
        // addPageChangeListener, before this one is added.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(pageChangeListener);
        // setupWithViewPager builds the tabs from the adapter, and tabPagerBinder then binds the
        // same pair.
        tabLayout.setupWithViewPager(viewPager);
        tabPagerBinder.bind(tabLayout, viewPager);
        userStore = activity.getRealm();
        // avatarFile, restored from the bundle when present, lets the capture presenter go on with
        // the file from before recreation.
        photoCapturePresenter = new MakePhotoPresenter(getContext(), getCommonFactory(), presenterCallback, avatarFile);
        photoSelectPresenter = new PickPhotoPresenter(getContext(), presenterCallback);
        // Applies the restored page, or page 0 when nothing was saved.
        restoreState(state);
        return view;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        viewPager.clearOnPageChangeListeners();
        viewPager.removeOnPageChangeListener(pageChangeListener);
        if (toolbarAnimator != null) {
            toolbarAnimator.cancelInvalidate();
            toolbarAnimator = null;
        }
        if (profileHost != null) {
            profileHost.removeProfileView(this);
            profileHost = null;
        }
        tabPagerBinder.unbind(tabLayout);
        userCache = null;
        unbindToolbar();
        avatarView = null;
        nameView = null;
        if (labelMenu != null) {
            labelMenu.dismiss();
            labelMenu = null;
        }
        if (clubsFetcher != null) {
            clubsFetcher.destroy();
        }
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        logoutDialog = null;
        // Clearing the adapter's listener keeps it from calling into this fragment once the view
        // is gone.
        pagerAdapter.setListener(null);
        pagerAdapter = null;
        super.onDestroyView();
    }

    @Override
    public boolean isEnabled() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void showUserInfo(EventModel2 event2) {
        onUserInfoLoaded(event2);
    }

    @Override
    public void addPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(onPageChangeListener);
        } else {
            if (AppUtils.isNotReleaseBuild("release")) {
                throw new IllegalStateException("Can't add OnPageChangeListener; ViewPager == null ");
            } else {
                Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
            }
        }
    }

    @Override
    public void showError() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return isEnabled();
            case R.id.search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.logout_menu)
            showLogoutDialog();
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public User getCurrentUser() {
        return user;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (photoSelectPresenter != null && !photoSelectPresenter.handlePermissionResult(requestCode, permissions, grantResults)) {
            if (photoCapturePresenter != null)
                photoCapturePresenter.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Subscribe
    public void userClubsChanged(ClubPushEvent event) {
        Log.d(TAG, "userClubsChanged: " + event);
    }

    @Override
    public boolean canSelectPage(int position) {
        return viewPager != null && viewPager.getCurrentItem() == position;
    }

    public void onDataCleared() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: ");
        // Only the current page index is persisted, under "state". onCreateView and onViewStateRestored both read the same
        // key.
        state.selectedPage = viewPager.getCurrentItem();
        outState.putParcelable("state", state);
        // The capture presenter's file is saved so a camera result after recreation can still find
        // it.
        if (photoCapturePresenter != null) {
            avatarFile = photoCapturePresenter.getPhotoFile();
            if (avatarFile != null) {
                outState.putSerializable("bundle_avatar_image_path", avatarFile);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The cache and presenters are rebuilt on every start, and only when a realm store and isAdded()
     * allow it. Otherwise they keep their previous values, and userCache stays null after onDestroyView.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Unregistered in onStop, so bus events reach this fragment only while it is started.
        EventBus.getDefault().register(this);
        if (userStore != null && isAdded()) {
            userCache = new ClubRepository(userStore);
            userSyncPresenter = new UserPresenter(this, userCache);
            // The earlier fetcher is destroyed before replacement, so only one is active.
            if (clubsFetcher != null)
                clubsFetcher.destroy();
            clubsFetcher = new UserProfilePresenter(this);
            clubsFetcher.start();
            userInfoPresenter = new UserInfoPresenter(getCommonFactory(), this, this);
        }
    }

    /**
     * Only the info and sync presenters are destroyed here. clubsFetcher is destroyed in onDestroyView.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Both may be null when onStart skipped creating them.
        if (userInfoPresenter != null)
            userInfoPresenter.destroy();
        if (userSyncPresenter != null)
            userSyncPresenter.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: " + pendingPage);
        if (viewPager != null)
            viewPager.setCurrentItem(pendingPage, true);
    }

    /**
     * Parcelable holder of the selected page, written as a single int that CREATOR reads back in
     * the same order.
     */
    private static class UserProfileState implements Parcelable {
        public static final Creator<UserProfileState> CREATOR = new Creator<UserProfileState>() {
            @Override
            public UserProfileState createFromParcel(Parcel in) {
                return new UserProfileState(in);
            }

            @Override
            public UserProfileState[] newArray(int size) {
                return new UserProfileState[size];
            }
        };
        int selectedPage;

        UserProfileState() {
        }

        UserProfileState(Parcel in) {
            selectedPage = in.readInt();
        }

        /**
         * Copies into this existing instance, so the owning fragment's final field keeps the same
         * object.
         */
        void copyFrom(UserProfileState state) {
            this.selectedPage = state.selectedPage;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "UserProfileState{" +
                    "currentSelectedPage=" + selectedPage +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(selectedPage);
        }
    }

}
