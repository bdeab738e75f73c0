/*
 * Shared base for feed list fragments. It builds a vertical layout manager, wraps the subclass
 * adapter in a ToolbarScrollController, sends pull-to-refresh to the subclass onRefresh, and shows
 * the poweredBy image when the list nears its end. onCreateView links the fragment to an optional
 * parent that supplies user data and page-change events, and onDestroyView removes those links.
 * After each completed layout pass, refreshToolbar updates the toolbar controller and the
 * poweredBy image by navigationMode, but only while a parent page registry is linked. Parent page
 * changes and a switch to landscape dismiss the ads controller when one is set.
 */
package com.syvonex.player.ui.feed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.view.DefaultEmptyView;
import com.syvonex.player.view.PredictableLinearLayoutManager;

import app.userprofile.UserAccountView;
import app.userprofile.UserDataView;
import app.userprofile.UserProfilePresenter;
import app.userprofile.UserProfileView;

import app.setup.AppConfig;
import app.setup.BaseFragment;
import app.setup.DefaultAppConfig;
import app.setup.PageChangeRegistry;
import app.setup.ToolbarProvider;
import app.setup.ToolbarRefresher;
import app.setup.ToolbarScrollController;

import app.util.AppUtils;
import app.util.ValidationUtils;

import app.model.EventModel2;

import app.storage.ToastFacade;

import app.ui.PagingScrollListener;

import events.RefreshEvent;
import org.greenrobot.eventbus.EventBus;
import app.actions.AdsController;

/**
 * Base for feed list screens. Subclasses supply the adapter, the item counts, the empty message
 * and the refresh action. This class links to a page registry and a user-info source when getParentFragment()
 * returns a fragment that implements them.
 */
public abstract class BaseFeedListFragment extends BaseFragment implements
        UserDataView, ToolbarRefresher, UserProfileView {

    /**
     * Assigned by BaseFeedListFragment_ViewBinding and set back to null by its unbind, so these
     * four views are null outside that window.
     */
    @BindView(R.id.main_empty_layout)
    protected DefaultEmptyView emptyLayout;

    @BindView(R.id.list)
    protected RecyclerView recyclerView;

    @BindView(R.id.swipeContainer)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.powered_by)
    protected ImageView poweredBy;
    /**
     * Wraps the adapter from getFeedAdapter. It is created in onCreateView and driven from
     * refreshToolbar.
     */
    protected ToolbarScrollController feedAdapter;

    protected ToastFacade toastFacade;
    /**
     * Not assigned in this class. When non-null, its loading state is reset on each refresh
     * transition, and onDestroyView removes it from recyclerView.
     */
    protected PagingScrollListener feedRefresher;

    protected PredictableLinearLayoutManager layoutManager;

    /**
     * The parent fragment when it implements PageChangeRegistry. It is set at the end of
     * onCreateView and nulled in onDestroyView.
     */
    private PageChangeRegistry pagerHost;
    protected ToolbarProvider navigationListener;

    /**
     * Not assigned in this class. notifyAdsRefresh dismisses it whenever it is non-null.
     */
    protected AdsController adsController;

    protected AppConfig pagingPolicy;

    private UserProfilePresenter userInfoLoader;

    protected androidx.appcompat.app.AlertDialog progressDialog;

    /**
     * Not assigned here. It picks the branch in refreshToolbar: 0 to 2 and 3 are handled, and any
     * other value is logged and throws outside release builds. It is also passed with feedType to
     * the empty-view factory.
     */
    protected int navigationMode;
    protected int feedType;
    /**
     * The parent fragment when it implements UserAccountView. It holds this fragment as a profile
     * view from onCreateView until onDestroyView.
     */
    private UserAccountView userInfoProvider;
    protected DefaultEmptyView.EmptyViewData emptyViewState;

    @Override
    public void showError(String query) {
        // Messages rejected by ValidationUtils.hasVisibleText are dropped without a toast.
        if (ValidationUtils.hasVisibleText(query)) {
            toastFacade.showTextOffset(query, 1, 1, 0.18f);
        }
    }

    @Override
    public void showUserData(EventModel2 user) {
        // Converts the model into the User form that showUser takes. onUserUpdated uses the same
        // mapping.
        showUser(UserInfoMapper.fromModel(user));
    }

    public void startRefresh() {
        if (swipeRefreshLayout == null) {
            return;
        }
        // Acts only when swipeRefreshLayout.isRefreshing() is false, so the event and paging reset happen
        // once per transition rather than on every call. The layout is null before binding and
        // after unbind.
        if (!swipeRefreshLayout.isRefreshing()) {
            EventBus.getDefault().post(new RefreshEvent(true));
            swipeRefreshLayout.setRefreshing(true);
            if (feedRefresher != null) {
                feedRefresher.resetLoading();
            }
        }

    }

    /**
     * Mirror of startRefresh: acts only when swipeRefreshLayout.isRefreshing() is true.
     */
    public void stopRefresh() {
        if (swipeRefreshLayout == null) {
            return;
        }
        if (swipeRefreshLayout.isRefreshing()) {
            EventBus.getDefault().post(new RefreshEvent(true));
            swipeRefreshLayout.setRefreshing(false);
            if (feedRefresher != null) {
                feedRefresher.resetLoading();
            }
        }
    }

    /**
     * Registered with the parent registry in onCreateView. Every callback, including each scroll
     * step, dismisses the ads controller.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            notifyAdsRefresh();
        }

        @Override
        public void onPageSelected(final int position) {
            notifyAdsRefresh();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            notifyAdsRefresh();
        }
    };

    private void notifyAdsRefresh() {
        if (adsController != null)
            adsController.dismiss();
    }

    /**
     * Subclass hooks. refreshToolbar compares this adapter's count with getFeedItemCount plus
     * getTrailingItemCount, and it subtracts the trailing count when deciding whether the end of
     * the list is visible.
     */
    protected abstract RecyclerView.Adapter<?> getFeedAdapter();

    protected abstract int getFeedItemCount();

    protected abstract String getEmptyMessage();

    protected abstract void onRefresh();

    protected abstract int getTrailingItemCount();

    /**
     * Shows the empty view when the passed count does not exceed getFeedItemCount(). For example,
     * 5 against 5 gives 0 and VISIBLE, and 6 against 5 gives 1 and GONE. Nothing happens before
     * onCreateView creates emptyViewState or after the view is unbound.
     */
    protected void updateEmptyView(int feedItemCount) {
        if (emptyViewState != null && emptyLayout != null) {
            emptyLayout.setVisibility(feedItemCount - getFeedItemCount() <= 0?
                    View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void refreshToolbar() {
        // pagerHost is cleared in onDestroyView, so calls after teardown are no-ops.
        if (pagerHost == null)// requires a parent page registry
            return;
        boolean poweredByVisible = false;
        final int trailingItemCount = getTrailingItemCount();

        switch (navigationMode) {
            case 0:
            case 1:
            case 2:
                // Modes 0 to 2 update only when the registry reports feedType as selectable.
                if (pagerHost.canSelectPage(feedType)) {
                    int feedItemCount = getFeedItemCount();
                    // If the adapter holds exactly the feed items plus the trailing ones, the
                    // controller is reset to position 0. Otherwise it refreshes itself. Example:
                    // 10 feed items, 1 trailing item and 11 adapter items gives a reset.
                    if (getFeedAdapter().getItemCount() == feedItemCount + trailingItemCount) {
                        feedAdapter.onPositionChanged(0);
                    } else {
                        feedAdapter.refreshToolbar();
                    }
                    // True only with the tutorial flag on and the last fully visible position at
                    // or past itemCount - trailing - 1. With 20 items and 2 trailing, the
                    // threshold is 17, so position 17 or later shows the image.
                    poweredByVisible = pagingPolicy.isTutorialEnabled() && (layoutManager.findLastCompletelyVisibleItemPosition() >= layoutManager.getItemCount() - trailingItemCount - 1);
                    // Visibility is written only when it changes, so repeated layout passes don't
                    // touch the view.
                    if (poweredBy.getVisibility() != (poweredByVisible ? View.VISIBLE : View.GONE))
                        poweredBy.setVisibility(poweredByVisible ? View.VISIBLE : View.GONE);
                }
                break;
            case 3:
                // Mode 3 skips the registry check and always resets the controller to position 0.
                feedAdapter.onPositionChanged(0);
                poweredByVisible = pagingPolicy.isTutorialEnabled() &&
                        layoutManager.findLastCompletelyVisibleItemPosition() >= layoutManager.getItemCount() -
                                trailingItemCount - 1;
                if (poweredBy.getVisibility() != (poweredByVisible ? View.VISIBLE : View.GONE))
                    poweredBy.setVisibility(poweredByVisible ? View.VISIBLE : View.GONE);
                break;
            default:
                Log.e(provideFragmentTag(), " Undefined NavigationInterface constant; " +
                        "generalNavigation = " + navigationMode);
                if (AppUtils.isNotReleaseBuild("release")){
                    throw new IllegalStateException(" Undefined NavigationInterface constant; " +
                            "generalNavigation = " + navigationMode);
                }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here so that onCreateView and refreshToolbar can read isTutorialEnabled.
        pagingPolicy = new DefaultAppConfig();
        // Throws ClassCastException if the host context does not implement ToolbarProvider. This
        // listener is later handed to the ToolbarScrollController.
        this.navigationListener = (ToolbarProvider) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(provideFragmentTag(), "onCreate");
        super.onCreate(savedInstanceState);
        // Set here and cancelled unconditionally in onDestroyView.
        toastFacade = getCommonFactory().getToastFacade();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // emptyLayout, recyclerView and swipeRefreshLayout are dereferenced below, so they must be
        // bound by the time super.onCreateView returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Fragment fragment = getParentFragment();
        // The user-info source is optional. A null getParentFragment() only logs. A non-null one that doesn't
        // implement UserAccountView throws outside release builds.
        if ((fragment != null) && (fragment instanceof UserAccountView)) {
            userInfoProvider = (UserAccountView) getParentFragment();
            userInfoProvider.addProfileView(this);
        } else {
            if ((fragment != null) && AppUtils.isNotReleaseBuild("release")) {
                throw new IllegalStateException(provideFragmentTag() + " UserInfoProvider == null");
            }
            Log.d(provideFragmentTag(), "Fragment should implement UserInfoProvider interface for support search");
        }
        // The last argument tells the factory whether the subclass supplies an empty message.
        emptyViewState = DefaultEmptyView.EmptyViewFactory.create(getContext(), navigationMode,
                feedType, getEmptyMessage() != null);
        emptyLayout.setData(emptyViewState);
        userInfoLoader = new UserProfilePresenter(this);
        // A parent provider supplies the current user directly, and a null user is skipped.
        // Without a provider, the presenter created above is started instead.
        if (userInfoProvider != null) {
            User info = userInfoProvider.getCurrentUser();
            if (info != null) {
                showUser(info);
            }
        } else {
            userInfoLoader.start();
        }
        layoutManager = new PredictableLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // Each completed layout pass re-runs refreshToolbar, so the toolbar and poweredBy follow
        // adapter changes without explicit calls.
        layoutManager.setLayoutCompletedListener(new PredictableLinearLayoutManager.OnLayoutCompletedListener() {
            @Override
            public void onLayoutCompleted2() {
                BaseFeedListFragment.this.refreshToolbar();
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Added only with the tutorial flag on, like the flag check in refreshToolbar. It uses the
        // same end-of-list threshold on every scroll.
        if (pagingPolicy.isTutorialEnabled()) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    final boolean poweredByVisible = layoutManager.findLastCompletelyVisibleItemPosition() >= layoutManager.getItemCount() -
                            BaseFeedListFragment.this.getTrailingItemCount() - 1;

                    final int visibility
                            = poweredByVisible ? View.VISIBLE : View.GONE;
                    if (poweredBy.getVisibility() != visibility)
                        poweredBy.setVisibility(visibility);

                }
            });
        }

        // refreshToolbar dereferences feedAdapter, layoutManager and pagingPolicy. All are set
        // here or in onAttach.
        feedAdapter = new ToolbarScrollController(getFeedAdapter(), layoutManager, navigationListener, provideFragmentTag());
        // The qualified call is needed because the anonymous listener has its own onRefresh
        // method.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseFeedListFragment.this.onRefresh();
            }
        });
        // Registered last. refreshToolbar returns while pagerHost is null, so it cannot act before
        // feedAdapter and layoutManager exist.
        Fragment root = getParentFragment();
        if (root != null && root instanceof PageChangeRegistry) {
            pagerHost = (PageChangeRegistry)root;
            pagerHost.addPageChangeListener(pageChangeListener);
        }
        return view;
    }

    public void onUserUpdated(EventModel2 model) {
        // Puts the provider into its progress state before the updated user is shown.
        if (userInfoProvider != null)
            userInfoProvider.showProgress();

        showUser(UserInfoMapper.fromModel(model));
    }

    /**
     * Unregisters everything added in onCreateView so the parent's registries no longer hold this fragment.
     */
    @Override
    public void onDestroyView() {
        // Each registration made in onCreateView is undone before super.onDestroyView runs.
        if (feedRefresher != null) {
            recyclerView.removeOnScrollListener(feedRefresher);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Nulled even when it was not showing, so a later view cannot reach a stale dialog.
        progressDialog = null;
        if (userInfoProvider != null) {
            userInfoProvider.removeProfileView(this);
        } else {
            Log.i(provideFragmentTag(),
                    " Can't unregister UserInfoProvider; FeedFragment == null");
        }
        if (userInfoLoader != null) {
            userInfoLoader.destroy();
        }
        if (pagerHost != null) {
            pagerHost.removePageChangeListener(pageChangeListener);
            pagerHost = null;
        }
        // toastFacade comes from onCreate, so this relies on onCreate having run. Pending toasts
        // are cancelled along with the view.
        toastFacade.cancel();
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a change into landscape dismisses the ads controller. Portrait changes leave it
        // alone.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            notifyAdsRefresh();
        }
    }
}
