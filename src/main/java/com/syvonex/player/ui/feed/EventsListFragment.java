/*
 * Shows one page of the event feed as label sections in a RecyclerView and builds a per-event
 * options menu. onCreate reads navigationMode and feedType from the arguments, and onCreateView
 * turns them into sections, an adapter, an EventStore and a DownloadController on the host
 * activity's Realm. onStart then creates either a paging presenter or, in navigation mode 3, a
 * search presenter, plus the teams, delete, start and favorites helpers; onStop destroys the list
 * and delete presenters. Presenters call back through the view methods (showEvents, showLoading,
 * hideLoading, showUser, showEvent2) to fill sections and notify the adapter. Each confirmation
 * dialog dismisses the one held in progressDialog before replacing it.
 */
package com.syvonex.player.ui.feed;

import org.greenrobot.eventbus.EventBus;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.events.DeleteEventPresenter;
import app.events.EventsPresenter;
import app.events.EventsView;
import app.events.EventsPresenter2;
import app.events.EventsView2;
import app.events.FrameRequest;
import app.events.SearchEventsPresenter;
import app.events.SearchExpansionListener;
import app.events.SearchViewStateEvent;
import app.events.StartEventPresenter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.events.EventLabelMapper;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventData;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.createEvent.CreateEventActivity;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.search.SearchEventsContract;
import com.syvonex.player.view.DefaultEmptyView;

import app.teams.TeamsPresenter;
import app.teams.TeamsView;

import app.events.presenter.EventHandler;
import app.events.presenter.EventPlayerView;
import app.events.presenter.EventPresenter;
import app.events.presenter.RemoteEventMediaSource;

import app.download3.DownloadController;
import app.download3.EventDownloadListener;
import app.download3.PreRollDownloader;
import com.liulishuo.filedownloader.FileDownloader;
import app.download.notification.DownloadNotificationFactory;
import app.download2.EventViewCallback;

import app.events3.ClubRepository;
import app.events3.EventStore;
import app.events3.PreRollCache;

import app.model.EventModel;
import app.model.EventModel2;

import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.ClipEventPrefs;
import app.util.DownloadTypeHelper;
import app.util.ValidationUtils;

import app.realm.RealmDbHelper;
import realm.TeamRealmProvider;
import app.setup.DownloadBaseActivity;
import app.scoreboard.ScoreboardLinkPresenter;
import app.scoreboard.ScoreboardLinkView;
import app.sharing.DeepLinksUtils;
import app.sharing.EventSportChecker;
import app.event.EventSubmitListener;
import app.event.UpdateEventPresenter;
import deeplink2.EventView;
import deeplink2.ShareIdPresenter;
import analytics.Analytics;
import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

import org.greenrobot.eventbus.Subscribe;

import events.RefreshEvent;

import app.favorites.FavoritesController;

import app.actions.AdsController;

import io.branch.referral.util.ShareSheetStyle;

/**
 * Fragment containing a list of videos.
 */
public class EventsListFragment extends BaseFeedListFragment
        implements EventsView2<EventLabel>, EventsView,
        SearchExpansionListener, EventView, StartEventPresenter.StartEventCallback, EventPlayerView,
        EventDownloadListener, ScoreboardLinkView, TeamsView, FavoritesController.FavoriteView {

    /**
     * Serves as the log tag and as the value returned by provideFragmentTag.
     */
    public static final String TAG = "EventsListFragment";

    @BindView(R.id.main_empty_layout) DefaultEmptyView emptyLayout;
    @BindView(R.id.powered_by) ImageView poweredBy;
    @BindView(R.id.list) RecyclerView recyclerView;
    @BindView(R.id.swipeContainer) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Section models handed to the adapter and rebuilt in onCreateView. createPresenter,
     * createSearchPresenter and getFeedItemCount read element 0, so at least one section must
     * exist before onStart.
     */
    private final List<EventListObject> sections = new ArrayList<>();
    /**
     * Created in onAttach and cleared in onDetach; passed to each adapter the fragment builds.
     */
    private EventRecyclerViewAdapter.EventActionListener itemListener;
    /**
     * The host activity, cast in onAttach, which throws ClassCastException if the host does not
     * implement EventViewCallback.
     */
    private EventViewCallback activityListener;
    private EventRecyclerViewAdapter adapter;
    /**
     * Events grouped by label, taken from the search holder in onStart or set to an empty
     * LinkedHashMap. It goes to the search, favorites and delete presenters as their temporary
     * lists, and deleteEventDownloads patches entries in it.
     */
    private Map<EventLabel, List<Event>> eventsByLabel;
    /**
     * Starts as the argument value and is overwritten in onStart by the search holder's current
     * query.
     */
    private String searchWord;

    /**
     * The parent fragment that supplies grouped events, the query and per-tab words; null when the
     * parent does not implement SearchEventsContract.
     */
    private SearchEventsContract searchHolder;

    /**
     * Query words keyed by feedType, obtained only from the search holder in onStart, so it stays
     * null without a holder.
     */
    private SparseArray<String> searchWords;
    /**
     * Together with excludeEventMode it names one id and download-type pair that showEvents leaves
     * out; getEmptyMessage also returns it.
     */
    private String excludeEventId = null;
    private String excludeEventMode;
    /**
     * Replaced from the user in showUser; most menu rules in setupEventActions test an event
     * against these clubs.
     */
    private List<Club> adminClubs = new ArrayList<>();
    /**
     * Unique ids of the user's favorite events, reset to an empty list in showUser when the user
     * has none. Rows outside DISCOVER_LIVE_GAMES and UPCOMING take their favorite flag from it.
     */
    private List<String> favoriteEventIds = new ArrayList<>();

    /**
     * Team cache filled by showTeams, applied to events before they are opened or edited, and
     * handed to the adapter.
     */
    private HashMap<String, Team> teamsById = new HashMap<>();

    /**
     * Realm provider for TeamsPresenter, built once per fragment instance from the app's Realm
     * configuration.
     */
    private final TeamRealmProvider realmTracker =
            new TeamRealmProvider(RealmDbHelper.INSTANCE.getRealmConfig(), "Realm");

    /**
     * The host DownloadBaseActivity's Realm, assigned in onCreateView. EventStore, ClubRepository,
     * DownloadController and the pre-roll cache in removeDownloadedEvent use it.
     */
    private Realm realm;
    private EventStore eventStore;
    /**
     * Repository over the same Realm; updateFavoriteEvent reads the stored user info from it.
     */
    private ClubRepository eventQuery;
    private Club club;

    /**
     * Reloads a single event after a successful edit; destroyed before it is replaced and in
     * onDestroyView.
     */
    private EventPresenter eventLoader;
    private TeamsPresenter teamsPresenter;

    /**
     * Loads a scoreboard link. The previous one is destroyed before a new one is created and again
     * in onDestroyView.
     */
    private ScoreboardLinkPresenter shareHandler;

    /**
     * The current list presenter: EventsPresenter, EventsPresenter2 or SearchEventsPresenter. It
     * is recreated in onStart and when the search view expands or collapses, and destroyed in
     * onStop.
     */
    private FrameRequest presenter;
    private DeleteEventPresenter deletePresenter;
    private StartEventPresenter startHelper;
    private FavoritesController favoritesController;
    /**
     * Starts downloads from the menu and receives permission results. Built in onCreateView; its
     * listener is detached in onDestroyView.
     */
    private DownloadController notifier;

    /**
     * Paging listener bound to the current presenter and the first section label. It is swapped
     * together with the presenter, so paging always reaches the active one.
     */
    private LabelPageListener scrollListener;

    /**
     * Throttles row taps and scoreboard-dialog choices through isClickAllowed.
     */
    private ClickThrottle permissionChecker = new ClickThrottle();

    /**
     * Builds the options menu for one row each time its more-options button is tapped, then shows
     * it. The favorite toggle appears for team and favorite labels. Share appears for admin-club
     * events that are not downloads, clips or demos. Start-now and the scoreboard link need an
     * admin-club event. Download appears for team or favorite videos with a stream still to fetch.
     * Delete-download appears when a local or playable copy exists. Edit and delete appear for
     * remote-club events.
     */
    private void setupEventActions(View view, Event event) {
        EventStore.applyTeams(event, teamsById);
        // Closes a menu left open by an earlier tap before adsController is replaced.
        notifyAdsRefresh();
        // && binds before ||, so the FAVORITE label marks the event as favorite even when the id
        // list is null or lacks the id.
        event.setFavorite(favoriteEventIds != null && favoriteEventIds.contains(event.getUniqueId())
                || event.getEventLabel() == EventLabel.FAVORITE);
        // A new controller is made per tap, so the listeners below capture this event and the
        // flags computed now.
        adsController = new AdsController(getContext(), event, view);
        boolean isRemoteClub = EventStore.isRemoteClubEvent(adminClubs, event);
        // One media source per menu build describes each stream type for the download checks, and
        // the download listener reuses it.
        EventHandler eventHandler = new RemoteEventMediaSource(event);
        EventLabel eventLabel = event.getEventLabel();
        // Item index 3 and the favorite listener are set only for team or favorite labels.
        if (EventStore.isTeamLabel(eventLabel) || EventStore.isFavoriteLabel(eventLabel)) {
            adsController.setItemEnabled(3, true);
            adsController.setFavoriteListener(new AdsController.FavoriteListener() {
                @Override
                public void onFavoriteClicked(Event event) {
                    favoritesController.toggleFavorite(event);
                    updateEmptyView(adapter.getItemCount());
                    // During a search the favorites controller gets the grouped search lists;
                    // otherwise it gets null.
                    if (presenter instanceof SearchEventsPresenter) {
                        favoritesController.setTemporaryEvents(eventsByLabel);
                    } else {
                        favoritesController.setTemporaryEvents(null);
                    }
                }
            });
        }
        // Sharing needs an event of one of the user's admin clubs that is not a downloaded copy, a
        // clip or a demo; in every other case item 2 is explicitly disabled.
        if (EventStore.belongsToClub(adminClubs, event) && !EventStore.isDownloadedEvent(event)
                && !EventStore.isClipEvent(event) && !EventStore.isDemoEvent(event)) {
            adsController.setItemEnabled(2, true);
            adsController.setShareListener(new AdsController.ShareListener() {
                @Override
                public void onShareClicked(Event event) {
                    // A detached fragment has no Context, so sharing is only logged instead of
                    // starting ShareIdPresenter.
                    if (getContext() != null) {
                        new ShareIdPresenter(EventsListFragment.this, event, "event", getCommonFactory()).start();
                    } else {
                        Log.e(TAG, " Can't start sharing; Context == null");
                    }
                }
            });
        } else {
            adsController.setItemEnabled(2, false);
        }
        // StartEventPresenter decides whether the admin-club event can start now; the outcome
        // comes back through onStartEventSuccess or onStartEventError.
        if (EventStore.belongsToClub(adminClubs, event) && startHelper.canStartNow(event)) {
            adsController.setItemEnabled(1, true);
            adsController.setStartNowListener(new AdsController.StartNowListener() {
                @Override
                public void onStartNowClicked(Event e) {
                    // Only one confirmation is kept in progressDialog; an open one is dismissed
                    // before the field is reassigned.
                    if (EventsListFragment.this.progressDialog != null && EventsListFragment.this.progressDialog.isShowing()) {
                        EventsListFragment.this.progressDialog.dismiss();
                    }
                    EventsListFragment.this.progressDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(R.string.start_event_now)
                            .setMessage(getString(R.string.are_you_sure_start_now, e.getName()))
                            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.d(TAG, " deleteEvent name = " + event.getName());
                                    // The event handed to the menu callback is the one started.
                                    startHelper.startNow(e);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).create();

                    EventsListFragment.this.progressDialog.show();
                }
            });
        }
        // The scoreboard link is offered only for upcoming admin-club events whose sport type
        // EventSportChecker accepts.
        if (EventStore.belongsToClub(adminClubs, event) && EventSportChecker.INSTANCE.hasValidSportType(event)
                && EventLabel.UPCOMING == event.getEventLabel()) {
            adsController.setScoreboardLinkListener(new AdsController.ScoreboardLinkListener() {
                @Override
                public void onScoreboardLinkClicked(Event event) {
                    // Destroying the previous loader leaves only the latest request able to report
                    // to showScoreboardLink.
                    if (shareHandler != null) {
                        shareHandler.destroy();
                    }
                    shareHandler = ScoreboardLinkPresenter.Companion.create(getCommonFactory(), event.getUniqueId(),
                            EventsListFragment.this);
                    shareHandler.loadScoreboardLink();
                }
            });
        }
        // needsDownload is checked separately for HD, panoramic and highlight; item 6 is enabled
        // if at least one of them can still be fetched.
        if (EventStore.isTeamVideo(event) || EventStore.isFavoriteEvent(event)) {
            final boolean hdAvailable = eventStore.needsDownload(event,
                    StreamType.HD, eventHandler.describe(StreamType.HD));
            final boolean panoAvailable = eventStore.needsDownload(event,
                    StreamType.PANORAMIC, eventHandler.describe(StreamType.PANORAMIC));
            final boolean highlightAvailable = eventStore.needsDownload(event,
                    StreamType.HIGHLIGHT, eventHandler.describe(StreamType.HIGHLIGHT));

            if (hdAvailable || panoAvailable || highlightAvailable) {
                adsController.setItemEnabled(6, true);
                adsController.setDownloadListener(new AdsController.DownloadActionListener() {
                    @Override
                    public void onDownloadClicked(Event event) {
                        // When all three are missing, one call with a null stream type is made;
                        // otherwise there is one call per missing type. For example, if only HD
                        // and highlight are missing, two calls are made.
                        if (hdAvailable && panoAvailable && highlightAvailable) {
                            notifier.startDownload(event, null, eventHandler);
                        } else {
                            if (hdAvailable) {
                                notifier.startDownload(event, StreamType.HD, eventHandler);
                            }
                            if (panoAvailable) {
                                notifier.startDownload(event, StreamType.PANORAMIC, eventHandler);
                            }
                            if (highlightAvailable) {
                                notifier.startDownload(event, StreamType.HIGHLIGHT, eventHandler);
                            }
                        }
                    }
                });
            }
        }

        // Runs after the download block so it can turn item 6 back off. Outside upcoming labels,
        // any local HD, panoramic or highlight file offers delete-download through
        // DeleteDownloadAction.
        if (!EventStore.isUpcomingLabel(event.getEventLabel())
                && (eventStore.hasLocalFile(event, StreamType.HD)
                || eventStore.hasLocalFile(event, StreamType.PANORAMIC)
                || eventStore.hasLocalFile(event, StreamType.HIGHLIGHT))) {
            adsController.setItemEnabled(6, false);
            adsController.setDeleteDownloadListener(new DeleteDownloadAction(this, event));
        } else if (eventStore.hasAnyPlayable(event, eventHandler)) {
            Context context = getContext();
            if (context != null) {
                adsController.setItemEnabled(6, false);
                adsController.setDeleteDownloadListener(new DeleteDownloadWithContextAction(this, event, context, eventLabel));
            }
        }

        // Edit and delete rights are computed only for remote-club events; allowDelete starts
        // true, and the branches below set allowEdit and editRights.
        if (isRemoteClub) {
            boolean allowEdit = false;
            boolean allowDelete = true;
            boolean editRights;

            // && binds before ||, so clips and downloaded copies always take this branch, along
            // with events that are neither upcoming-pending nor live-ready.
            if (!EventStore.isUpcomingPending(event) && !EventStore.isLiveReady(event)
                    || EventStore.isClipEvent(event) || EventStore.isDownloadedEvent(event)) {
                // A not-downloaded ordinary event gets editing with rights, and a clip or
                // downloaded copy keeps only delete; otherwise both the edit and delete items lose
                // their listeners.
                if (EventStore.isNotDownloaded(event)) {
                    if (!EventStore.isDownloadedEvent(event) && !EventStore.isClipEvent(event)) {
                        editRights = true;
                        allowEdit = true;
                    } else {
                        editRights = false;
                    }
                } else {
                    editRights = false;
                    allowDelete = false;
                }
            } else {
                // Upcoming-pending or live-ready events that are not clips or downloads always get
                // the edit item; only editRights varies.
                final Calendar today = Calendar.getInstance();
                today.setTimeZone(TimeZone.getDefault());
                // For example, a start one minute ago gives startTime below the current time in
                // milliseconds, so editRights is true even before the event is live.
                final long startTime = event.getStartDate().getTime();
                // full edit rights once the event is live or its start date has passed
                editRights = EventStore.isLiveReady(event) || startTime <= today.getTimeInMillis();
                allowEdit = true;
            }

            // editRights becomes EditEventAction's ended flag and later the admin-rights argument
            // of submitEventEdit, showEditDialog or CreateEventActivity.
            final EditEventAction editAction = new EditEventAction(this, allowEdit, event, editRights);

            final AdsController.DeleteListener deleteListener = new AdsController.DeleteListener() {
                @Override
                public void onDeleteClicked() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The message asks to end a live-ready event and to delete any other. In both
                    // cases, yes hands the grouped lists and the event to the delete presenter.
                    progressDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(R.string.delete_event_popup_title)
                            .setMessage(getString(EventStore.isLiveReady(event)
                                    ? R.string.are_you_sure_end
                                    : R.string.are_you_sure_delete, event.getName()))
                            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.d(TAG, " deleteEvent name = " + event.getName());
                                    deletePresenter.setTemporaryEvents(eventsByLabel);
                                    deletePresenter.deleteEvent(event);
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).create();

                    progressDialog.show();
                }
            };

            if (allowDelete) {
                adsController.setDeleteListener(deleteListener);
            } else {
                adsController.setDeleteListener(null);
            }
            if (allowEdit) {
                adsController.setEditListener(editAction);
            } else {
                adsController.setEditListener(null);
            }
        }

        // Shown last, once every item state and listener above is in place.
        adsController.show();
    }

    /**
     * Opens the event screen with teams applied, the feed coordinates and the query stored for
     * this feedType, which is null without a search holder. CLEAR_TOP brings an existing instance
     * in the task forward and finishes the activities above it.
     */
    private void openEventActivity(Event event) {
        String query = searchWords != null ? searchWords.get(feedType) : null;
        Intent intent = EventActivity.Companion.createIntent(getContext(),
                EventStore.applyTeams(event, teamsById), feedType, navigationMode, query);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sends an update request built by EventStore.buildUpdateRequest from the edited event's data,
     * the baseline initData and hasAdminRights. The analytics object gets the club name only when
     * a club came in the arguments. On success it shows the ended or updated message depending on
     * endRequested, then reloads the single event through a fresh EventPresenter. Errors are shown
     * as a toast with the server message.
     */
    void submitEventEdit(Event event, EventData initData, boolean hasAdminRights, boolean endRequested) {
        final EventData data = EventMapper.INSTANCE.fromEventToData(event);
        final JSONObject data1;
        data1 = new JSONObject();
        if (club != null) {
            Analytics.INSTANCE.putProperty(data1, "ClubName", club.getName());
        }

        UpdateEventPresenter eventHelper;
        eventHelper = new UpdateEventPresenter(getCommonFactory(), EventStore.buildUpdateRequest(data, initData, hasAdminRights), data, data1, new EventSubmitListener() {
            @Override
            public void onEventUpdated() {
                int message = endRequested
                        ? R.string.create_event_event_ended_successfully
                        : R.string.create_event_event_updated_successfully;
                toastFacade.setGravity(message, 0, 0);
                if (eventLoader != null) {
                    // The previous loader is destroyed so only one single-event reload reports
                    // back at a time.
                    eventLoader.destroy();
                }
                eventLoader = new EventPresenter(getCommonFactory(), EventsListFragment.this, event.getUniqueId(), event.getEventLabel());
                eventLoader.start();
            }

            public void onStarted() {
                // not implemented
            }

            @Override
            public void showError(String msg) {
                toastFacade.showText(msg, 1, 0);
            }
        });

        eventHelper.start();
    }

    /**
     * Closes the currently shown options menu, if there is one; used before a menu is rebuilt and
     * on a switch to landscape.
     */
    private void notifyAdsRefresh() {
        if (adsController != null) {
            adsController.dismiss();
        }
    }

    /**
     * Removes every stored download of the event. For each record it clears the download state,
     * cancels the system download and drops the cached pre-roll. It then resets the in-memory copy
     * under label. Any records still present are removed through the delete presenter, together
     * with their local files. showEvent2 always runs at the end, even when nothing was found.
     */
    void deleteEventDownloads(Context context, Event event, EventLabel label) {
        Log.d(TAG, " deleteEvent name = " + event.getName());

        String id = event.getUniqueId();
        // Every download record stored under the event's unique id.
        RealmResults<EventModel> events
                = eventStore.findDownloadsById(id);

        if (!events.isEmpty()) {
            for (EventModel eventModel : events) {
                Event e;
                e = EventMapper.INSTANCE.fromModel(eventModel);
                if (e != null) {
                    eventStore.clearDownloadState(e);

                    // DownloadManager.remove cancels the system download with that id and deletes
                    // its partial or finished file.
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.remove(e.getDownloadId());

                    // A separate default Realm is opened for the pre-roll cache and closed in
                    // finally, so it is released even if deleting the pre-roll throws.
                    Realm realm = null;
                    try {
                        realm = Realm.getDefaultInstance();
                        Log.d("Realm", "Realm opened in:" + this
                                + ". Thread:" + Thread.currentThread().getId());
                        final String name = PreRollCache.getPreRollPath(e, EventLabel.DOWNLOADED_VIDEOS);
                        PreRollCache cache = new PreRollCache(realm);
                        cache.deleteByUrl(FileDownloader.getImpl(), name);
                    } finally {
                        if (realm != null && !realm.isClosed()) {
                            realm.close();
                            Log.d("Realm", "Realm closed in:" + this
                                    + ". Thread:" + Thread.currentThread().getId());
                        }
                    }
                }
            }
            // indexOf matches by Event.equals. The matching entry under label is reset to not
            // downloaded, with no local paths and zero download type and id, so the row stops
            // showing a download.
            if (eventsByLabel != null) {
                List<Event> movedEvents = eventsByLabel.get(label);
                if (movedEvents != null) {
                    int index = movedEvents.indexOf(event);
                    if (index != -1) {
                        Event updatedEvent = movedEvents.get(index);
                        updatedEvent.setDownloaded(false);
                        updatedEvent.setHdLocalPath(null);
                        updatedEvent.setPanoLocalPath(null);
                        updatedEvent.setHighlightLocalPath(null);
                        updatedEvent.setDownloadType(0);
                        updatedEvent.setDownloadId(0);
                    }
                }
            }
        }

        // A second lookup runs after the loop. Any record still present goes to the delete
        // presenter, and its three local files are deleted.
        RealmResults<EventModel> results = eventStore.findDownloadsById(event.getUniqueId());
        if (results.size() >= 1) {
            Event e;
            EventModel model = results.get(0);
            e = EventMapper.INSTANCE.fromModel(model);
            // This cache uses the fragment's Realm field, whereas the loop above opened its own
            // instance.
            PreRollCache cache = new PreRollCache(realm);
            if (e != null) {
                deletePresenter.setTemporaryEvents(eventsByLabel);
                // The label passed here is the event's own label rather than the label argument.
                deletePresenter.deleteEvent(e, event.getEventLabel());
                if (e.getHdLocalPath() != null) {
                    File file = new File(e.getHdLocalPath());
                    boolean fileRemoved = file.delete();
                    // File.delete returns false both for a missing file and for a failed delete;
                    // either case is only logged.
                    if (!fileRemoved) {
                        Log.e(TAG, "File was not removed:" + file.getName());
                    }
                }
                if (e.getPanoLocalPath() != null) {
                    File file = new File(e.getPanoLocalPath());
                    boolean fileRemoved = file.delete();
                    if (!fileRemoved) {
                        Log.e(TAG, "File was not removed:" + file.getName());
                    }
                }
                if (e.getHighlightLocalPath() != null) {
                    File file = new File(e.getHighlightLocalPath());
                    boolean fileRemoved = file.delete();
                    if (!fileRemoved) {
                        Log.e(TAG, "File was not removed:" + file.getName());
                    }
                }
            }
            // The pre-roll path comes from the passed event under DOWNLOADED_VIDEOS and is removed
            // even when the record could not be mapped to an event.
            final String name = PreRollCache.getPreRollPath(event, EventLabel.DOWNLOADED_VIDEOS);
            cache.deleteByUrl(FileDownloader.getImpl(), name);
        }
        showEvent2(event);
    }

    /**
     * Replaces the list presenter with one for the current section labels. A demo first label adds
     * DEMO_DEFAULT and uses EventsPresenter. A club from the arguments uses EventsPresenter2 with
     * privileges and the club id. Otherwise EventsPresenter2 gets the privilege flag computed
     * below. The scroll listener is rebound to page the new presenter's first label. The presenter
     * is not started here; callers call start().
     */
    private void createPresenter() {
        if (presenter != null) {
            presenter.destroy();
        }
        List<EventLabel> labels = new ArrayList<>();
        for (EventListObject section : sections) {
            labels.add(section.getLabel());
        }
        // labels.get(0) throws IndexOutOfBoundsException when sections is empty.
        if (EventStore.isDemoLabel(labels.get(0))) {
            labels.add(EventLabel.DEMO_DEFAULT);
            presenter = new EventsPresenter(this, getCommonFactory(), eventStore, labels);
        } else if (club != null) {
            presenter = new EventsPresenter2(this, eventStore, labels, true, club.getClubID(), getCommonFactory());
        } else {
            // For example, feedType 0 with navigationMode 1 gives privileges, while feedType 1, or
            // navigationMode 2 or 3, does not.
            boolean hasPrivileges = feedType == 0
                    && (navigationMode == 1 || navigationMode == 0);
            presenter = new EventsPresenter2(this, eventStore, labels, hasPrivileges, null, getCommonFactory());
        }
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new LabelPageListener(presenter, labels.get(0));
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Maps navigation mode 0 to 3 and a feed type to exactly one section label with an empty event
     * list, and makes the list visible when it adds one. An unknown feed type adds nothing; an
     * unknown mode throws IllegalStateException. For example, mode 2 with feed type 1 gives one
     * DOWNLOAD_FAVORITE section built with the three-argument constructor. The local list shadows
     * the field, and the caller adds its contents to the field.
     */
    private List<EventListObject> buildSections(int navigationMode, int feedType) {
        List<EventListObject> sections = new ArrayList<>();
        ArrayList<Event> emptyList = new ArrayList<>();
        switch (navigationMode) {
            case 0:
                switch (feedType) {
                    case 0:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.DISCOVER_LIVE_GAMES));
                        break;
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.MORE_VIDEOS));
                        break;
                    case 2:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.DEMO_PERSONAL));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (feedType) {
                    case 0:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.UPCOMING));
                        break;
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.MY_TEAM));
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (feedType) {
                    case 0:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.MY_CLIPS, 0));
                        break;
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.DOWNLOAD_FAVORITE, 0));
                        break;
                    case 2:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.MY_TEAM));
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (feedType) {
                    case 0:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.UPCOMING));
                        break;
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.MY_TEAM));
                        break;
                    case 2:
                        recyclerView.setVisibility(View.VISIBLE);
                        sections.add(new EventListObject(emptyList, EventLabel.MORE_VIDEOS));
                        break;
                    default:
                        break;
                }
                break;
            default:
                throw new IllegalStateException("Redesign app_v2; Feature not implemented navigationPage = "
                        + navigationMode);
        }
        return sections;
    }

    /**
     * Replaces the presenter with a SearchEventsPresenter over the current section labels, the
     * status mapped from the first label, and the given grouped lists. It then restores the query
     * with the forceUpdate flag and rebinds the scroll listener. Only navigation mode 3 is
     * supported, and other modes throw IllegalStateException. Without a Context nothing is created
     * and only an error is logged.
     */
    private void createSearchPresenter(Map<EventLabel, List<Event>> temporalEventList, String query,
                                       boolean forceUpdate) {
        if (getContext() != null) {
            if (presenter != null) {
                presenter.destroy();
            }
            List<EventLabel> labels = new ArrayList<>();
            for (EventListObject section : sections) {
                labels.add(section.getLabel());
            }
            if (navigationMode != 3) {
                throw new IllegalStateException(" Not implemented support other NavigationInterface constants");
            }
            SearchEventsPresenter searchPresenter = new SearchEventsPresenter(this,
                    labels, EventLabelMapper.INSTANCE.fromEventLabelToStatus(labels.get(0)), null,
                    temporalEventList, getCommonFactory());
            searchPresenter.restoreQuery(query, forceUpdate);
            presenter = searchPresenter;
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new LabelPageListener(presenter, labels.get(0));
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            Log.e(TAG, " Can't create presenter; context == null");
        }
    }

    /**
     * Handles only the first stored download record for the event: the mapped record goes to the
     * delete presenter under the event's label, and the event's pre-roll under DOWNLOADED_VIDEOS
     * is deleted. With no records it does nothing.
     */
    void removeDownloadedEvent(Event event) {
        Event e;

        Log.d(TAG, " deleteEvent name = " + event.getName());
        RealmResults<EventModel> results =
                eventStore.findDownloadsById(event.getUniqueId());
        if (results.size() >= 1) {
            EventModel model = results.get(0);
            e = EventMapper.INSTANCE.fromModel(model);
            PreRollCache cache = new PreRollCache(realm);
            if (e != null) {
                deletePresenter.setTemporaryEvents(eventsByLabel);
                deletePresenter.deleteEvent(e, event.getEventLabel());
            }
            final String name = PreRollCache.getPreRollPath(event, EventLabel.DOWNLOADED_VIDEOS);
            cache.deleteByUrl(FileDownloader.getImpl(), name);
        }
    }

    /**
     * True when at least one of the four stream URLs is set; onEventClicked uses it to reject
     * non-clip events that have nothing to play.
     */
    private boolean hasDownloadableSource(Event event) {
        return event.getHdUrl() != null
                || event.getPanoUrl() != null
                || event.getHdMp4Url() != null
                || event.getPanoMp4Url() != null;
    }

    /**
     * The keys written here are read back in onCreate, where "index" becomes feedType.
     */
    public static EventsListFragment newInstance(int index, int navigationMode) {
        EventsListFragment fragment = new EventsListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra_feed_navigation", navigationMode);
        // The index must be 0 or more for onCreateView to build sections from navigationMode.
        arguments.putInt("index", index);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Works like newInstance and also stores a search word. When excludeEventId is non-null, it
     * stores the id and the download-type string of one event that showEvents hides.
     * excludeEventType is stored only together with a non-null id.
     */
    public static EventsListFragment newInstanceWithSearch(int index, int navigationMode,
                                                           String excludeEventId, String excludeEventType,
                                                           String searchWord) {
        EventsListFragment fragment = new EventsListFragment();
        Bundle arguments = new Bundle();
        if (excludeEventId != null) {
            arguments.putString("exclude_event_id", excludeEventId);
            arguments.putString("exclude_event_mode", excludeEventType);
        }
        arguments.putInt("extra_feed_navigation", navigationMode);
        arguments.putInt("index", index);
        arguments.putString("extra_search_word", searchWord);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Puts the new event object into the first section that holds an equal event, at the same
     * position, and notifies the adapter at the given adapter index. An index of -1 skips
     * everything, even if a section holds the event.
     */
    private void replaceEventInSections(Event event, int index, List<EventListObject> sections) {
        if (index != -1) {
            for (EventListObject section : sections) {
                List<Event> events = section.getEventList();
                int i = events.indexOf(event);
                if (i >= 0) {
                    events.remove(i);
                    events.add(i, event);
                    adapter.notifyItemChanged(index);
                    break;
                }
            }
        }
    }

    /**
     * Opens the scoreboard edit dialog for the event with teams applied, keeping a baseline
     * EventData from a copy. Nothing opens once either state is saved, because showing a dialog
     * fragment after that throws IllegalStateException. Every choice passes the click throttle.
     * Edit opens CreateEventActivity. Save stores the event, updates its row and submits the edit.
     * Later stores the event, refreshes the row and opens the event screen.
     */
    void showEditDialog(final Event eventDialog, final boolean hasAdminRights) {
        final Event target = EventStore.applyTeams(eventDialog, teamsById);
        final EventData data = EventMapper.INSTANCE.fromEventToData(new Event(target));
        final EditScoreboardDialog dialog = EditScoreboardDialog.newInstance(target);
        if (!isStateSaved() && !dialog.isStateSaved()) {
            dialog.show(getActivity().getSupportFragmentManager(), EditScoreboardDialog.TAG);
            dialog.setListener(new EditScoreboardDialog.Listener() {
                @Override
                public void onEditRequested() {
                    if (permissionChecker.isClickAllowed()) {
                        CreateEventActivity.start(getActivity(), target, hasAdminRights);
                    }
                }

                @Override
                public void onScoreSaved(Event event) {
                    if (permissionChecker.isClickAllowed()) {
                        if (eventStore != null) {
                            // A null eventStore only skips the local save; the row update and the
                            // server request still run.
                            eventStore.saveDownloadAsync(EventMapper.INSTANCE.fromEvent(event), null, null);
                        }
                        showEvent(event);
                        submitEventEdit(event, data, hasAdminRights, false);
                    }
                }

                @Override
                public void onLaterSelected(Event event) {
                    if (permissionChecker.isClickAllowed()) {
                        if (eventStore != null) {
                            eventStore.saveDownloadAsync(EventMapper.INSTANCE.fromEvent(event), null, null);
                        }
                        showEvent(target);
                        openEventActivity(target);
                    }
                }
            });
        }
    }

    /**
     * Applies a favorite toggle to the list after refreshing user data from the repository, which
     * resyncs favorite flags. Events under other labels, or downloaded ones, are replaced in
     * place. A downloaded event that is no longer favorite under a favorite label is relabelled
     * first. A FAVORITE event that is no longer favorite is removed. The empty view is then
     * recomputed. Nothing happens before the adapter exists.
     */
    @Override
    public void updateFavoriteEvent(Event event) {
        if (adapter != null) {
            onUserUpdated(eventQuery.getUserInfo());
            String id = event.getUniqueId();
            int index = adapter.indexOfEvent(id);
            List<EventListObject> sections = adapter.getSections();
            // && binds before ||, so any downloaded event enters this branch whatever its label.
            if (event.getEventLabel() != EventLabel.FAVORITE
                    && event.getEventLabel() != EventLabel.DOWNLOAD_FAVORITE
                    || event.isDownloaded()) {
                if (!event.isFavorite() && event.isDownloaded()
                        && EventStore.isFavoriteLabel(event.getEventLabel())) {
                    // a downloaded event that is no longer favorite stays listed as a download
                    event.setEventLabel(EventLabel.DOWNLOADED_VIDEOS);
                    replaceEventInSections(event, index, sections);
                } else {
                    Log.d(TAG, " Favorite event update error; event id = " + event.getUniqueId()
                            + " name = " + event.getName()
                            + " favorite = " + event.isFavorite()
                            + " isDownloaded = " + event.isDownloaded());
                    replaceEventInSections(event, index, sections);
                }
            } else if (!event.isFavorite()) {
                for (EventListObject section : sections) {
                    if (event.getEventLabel() == EventLabel.FAVORITE) {
                        List<Event> events = section.getEventList();
                        // List.remove(Object) matches by Event.equals, so the listed copy is
                        // removed even when it is a different instance.
                        events.remove(event);
                        adapter.notifyItemRemoved(index);
                    }
                }
            }
            if (adapter != null) {
                updateEmptyView(adapter.getItemCount());
            }

        }
    }

    /**
     * Marks every section with the given label as loading; the adapter is not notified here.
     */
    @Override
    public void showLoading(EventLabel type) {
        Log.d(TAG, "showLoading");

        for (EventListObject section : sections) {
            if (section.getLabel().equals(type)) {
                section.setLoading(true);
            }
        }
    }

    /**
     * Merges loaded teams into the cache and redraws the whole list only when at least one team is
     * new or differs by equals. For example, receiving the same two teams again causes no redraw.
     */
    @Override
    public void showTeams(List<Team> teams) {
        boolean update = false;
        for (Team team : teams) {
            // put returns the previous team for the id, or null for a new one; that value decides
            // whether anything changed.
            final Team oldTeam = teamsById.put(team.getId(), team);
            if (oldTeam == null || !oldTeam.equals(team)) {
                update = true;
            }
        }
        if (update) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Text without visible characters is ignored; other messages appear as an offset toast.
     */
    @Override
    public void showError(String query) {
        if (ValidationUtils.hasVisibleText(query)) {
            toastFacade.showTextOffset(query, 1, 1, 0.18F);
        }
    }

    /**
     * Receives one page of events for a label. It first asks TeamsPresenter for every team id in
     * the page. For the first section with that label, it syncs favorite flags (except for
     * DISCOVER_LIVE_GAMES and UPCOMING), drops the excluded event and hands the rest to the
     * adapter. The adapter is created if it is still missing, and the empty view is recomputed.
     * The toolbar refresh is posted to run after this callback.
     */
    @Override
    public void showEvents(EventLabel type, List<Event> events) {
        Log.d(TAG, "showEventsList ->" + events.size() + ". Label:" + type);
        final Set<String> teamIds = new HashSet<>();
        for (Event item : events) {
            // Team ids may be null; only non-null ids are collected, and the Set drops ids shared
            // by several events.
            if (item.getFirstTeam().getId() != null) {
                teamIds.add(item.getFirstTeam().getId());
            }
            if (item.getSecondTeam().getId() != null) {
                teamIds.add(item.getSecondTeam().getId());
            }
        }
        teamsPresenter.loadTeams(teamIds);
        for (EventListObject section : sections) {
            if (section.getLabel() == type) {
                if (section.getLabel() != EventLabel.DISCOVER_LIVE_GAMES && section.getLabel() != EventLabel.UPCOMING) {
                    for (Event event : events) {
                        event.setFavorite(favoriteEventIds.contains(event.getUniqueId()));
                    }
                }
                List<Event> eventsToShow = new ArrayList<>();
                if (excludeEventId != null) {
                    for (Event event : events) {
                        String eventType = DownloadTypeHelper.INSTANCE.typeToString(event.getDownloadType());
                        // An event is hidden only when both its id and its download-type string
                        // match, so a copy of the same event with another download type stays
                        // listed.
                        if (event.getUniqueId().equals(excludeEventId) && eventType.equals(excludeEventMode)) {
                            continue;
                        }
                        eventsToShow.add(event);
                    }
                } else {
                    eventsToShow = events;
                }
                // When nothing is excluded this is the incoming list itself; otherwise it is a
                // filtered copy.
                adapter.updateSectionEvents(eventsToShow, type);
                Log.d(TAG, "showEventsList -> Type: "
                        + type.getValue() + " Events.size:" + events.size());
                break;
            }
        }
        if (adapter == null) {
            Log.d(TAG, "showEventsList -> Adapter is null.");
            adapter = new EventRecyclerViewAdapter(getActivity(), itemListener, sections,
                    pagingPolicy.isTutorialEnabled(), teamsById, pagingPolicy.isPermissionLabelEnabled());
            adapter.setDownloadManager(activityListener);
            recyclerView.setAdapter(adapter);
        }
        updateEmptyView(adapter.getItemCount());
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    refreshToolbar();
                }
            });
        }
    }

    /**
     * Opens the link in an app that handles ACTION_VIEW. When none resolves, a toast is shown
     * instead, so startActivity cannot throw ActivityNotFoundException. A detached fragment does
     * nothing.
     */
    @Override
    public void showScoreboardLink(String label, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (getContext() != null) {
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                toastFacade.setGravity(R.string.error_application_can_not_find, 1, 1);
            }

        }
    }

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    /**
     * EventView callback with a share id. When the activity exists and all three strings have
     * visible text, it opens a share sheet whose content carries the event name, invite text and
     * shareId as metadata. Otherwise only an error is logged. The share-sheet callbacks only log.
     */
    @Override
    public void showEvent(Event event, String shareId, String type, String target) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, " Stop sharing event; Can't get activity");
        } else if (ValidationUtils.hasVisibleText(shareId)
                && ValidationUtils.hasVisibleText(type)
                && ValidationUtils.hasVisibleText(target)) {
            String description = DeepLinksUtils.INSTANCE.buildInviteText(activity, event);
            BranchUniversalObject objectToShare
                    = new BranchUniversalObject()
                    .setTitle(event.getName())
                    .setContentDescription(description)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata("action", "sharing")
                    .addContentMetadata("shareId", shareId);
            objectToShare.showShareSheet(activity, new LinkProperties(),
                    new ShareSheetStyle(activity, " Share event: \"" + event.getName() + '\"',
                            description), new io.branch.referral.Branch.BranchLinkShareListener() {
                        @Override
                        public void onShareLinkDialogDismissed() {
                            Log.d(TAG, "onShareLinkDialogDismissed");
                        }

                        @Override
                        public void onShareLinkDialogLaunched() {
                            Log.d(TAG, "onShareLinkDialogLaunched");
                        }

                        @Override
                        public void onLinkShareResponse(String sharedLink, String sharedChannel, io.branch.referral.BranchError error) {
                            Log.d(TAG, "onLinkShareResponse sharedLink = " + sharedLink
                                    + " sharedChannel = " + sharedChannel + " error " + error);

                        }

                        @Override
                        public void onChannelSelected(String channelName) {
                            Log.d(TAG, "onChannelSelected channelName = " + channelName);

                        }
                    });
        } else {
            Log.e(TAG, " Can't generate deepLink; shareId == null || type == null || target == null");
        }
    }

    /**
     * Maps the stored model to a User and applies it the same way as showUser.
     */
    @Override
    public void showUserData(final EventModel2 model) {
        showUser(UserInfoMapper.fromModel(model));
    }

    /**
     * Collapsing the search view returns to the paging presenter and starts it, unless an
     * EventsPresenter2 is already active. Expanding switches to a SearchEventsPresenter over the
     * grouped lists with no query and a forced update, which requires navigation mode 3. It
     * returns true in both cases.
     */
    @Override
    public boolean onSearchViewStateChanged(SearchViewStateEvent viewEvent) {
        if (viewEvent.state == SearchViewStateEvent.ViewState.VIEW_COLLAPSED) {
            if (!(presenter instanceof EventsPresenter2)) {
                createPresenter();
                presenter.start();
            }
        } else {
            if (!(presenter instanceof SearchEventsPresenter)) {
                createSearchPresenter(eventsByLabel, null, true);
            }
        }
        return true;
    }

    /**
     * Clears the downloaded flag on the given event and redraws its row if the adapter lists that
     * id; a missing adapter or row is only logged.
     */
    @Override
    public void onEventFileReady(Event event) {
        event.setDownloaded(false);
        if (adapter != null) {
            String id = event.getUniqueId();
            int index = adapter.indexOfEvent(id);
            if (index != -1) {
                adapter.notifyItemChanged(index);
            } else {
                Log.w(TAG, "Can't update UI; Undefined element id");
            }
        } else {
            Log.w(TAG, "Can't update UI; Adapter == null");
        }
    }

    /**
     * In navigation mode 3 it switches to the search presenter if needed. Blank text refreshes all
     * lists. A non-blank query is stored for this feedType in searchWords, which exists only with
     * a search holder, and then searched with forceSearch. It does nothing while the fragment is
     * detached.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (isAdded()) {
            if (navigationMode == 3) {
                if (!(presenter instanceof SearchEventsPresenter)) {
                    createSearchPresenter(eventsByLabel, null, true);
                }
                if (!ValidationUtils.hasVisibleText(query)) {
                    ((SearchEventsPresenter) presenter).refreshAll();
                } else {
                    searchWords.put(feedType, query);
                    ((SearchEventsPresenter) presenter).forceSearch(query);
                }
            } else {
                Log.e(TAG, "Undefined NavigationInterface constant; generalNavigation = " + navigationMode);
            }
        }
        return true;
    }

    @Override
    protected RecyclerView.Adapter<?> getFeedAdapter() {
        return adapter;
    }

    /**
     * Shows an ended or deleted message, chosen by whether the event is live-ready, and reloads
     * the label. With navigationMode 2 and feedType 1, DOWNLOAD_FAVORITE is reloaded instead of
     * the given label.
     */
    @Override
    public void showLabelEvents(Event event, EventLabel label) {
        String format = EventStore.isLiveReady(event)
                ? getString(R.string.create_event_event_ended_successfully)
                : getString(R.string.event_successfully_deleted_part1);
        toastFacade.showTextOffset(format, 0, 0, 0.18F);
        if (2 == navigationMode && feedType == 1) {
            presenter.loadLabel(EventLabel.DOWNLOAD_FAVORITE);
        } else {
            presenter.loadLabel(label);
        }
    }

    /**
     * Adds up each section's offset. When the first section is DOWNLOAD_FAVORITE, the adapter's
     * footer count is added too. For example, one section with offset 5 and one footer gives 6. A
     * DOWNLOAD_FAVORITE page with more than one section throws in non-release builds. It reads
     * sections.get(0), so sections must not be empty.
     */
    @Override
    protected int getFeedItemCount() {
        int itemsCount = 0;
        int footerCount = 0;

        for (EventListObject listObject : sections) {
            itemsCount += listObject.offset;
        }
        if (EventLabel.DOWNLOAD_FAVORITE.equals(sections.get(0).getLabel())) {
            footerCount = adapter.getFooterCount();
            itemsCount += footerCount;

            if (sections.size() > 1 && AppUtils.isNotReleaseBuild(SyvonexApplication.getInstance().getBuildType())) {
                throw new IllegalStateException("Method not designed for case when we have more than one ListObject in list. Thanks in advance!!!");
            }
        }
        return itemsCount;
    }

    /**
     * Replaces any open dialog with one saying start-now is unavailable; OK only closes it.
     */
    @Override
    public void onStartEventError(Event event) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(R.string.cannot_start_now)
                .setMessage(R.string.start_now_is_not_available)
                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(TAG, " deleteEvent name = " + event.getName());
                        dialog.dismiss();
                    }
                })
                .create();

        this.progressDialog.show();
    }

    /**
     * Returns the excluded event id from the arguments, or null when none was given.
     */
    @Override
    protected String getEmptyMessage() {
        return excludeEventId;
    }

    /**
     * Swipe-to-refresh reloads through the current presenter; stopRefreshing later turns the
     * spinner off.
     */
    @Override
    protected void onRefresh() {
        presenter.reload();
    }

    /**
     * Footer rows of the adapter, or 0 before the adapter exists.
     */
    @Override
    protected int getTrailingItemCount() {
        return adapter == null ? 0 : adapter.getFooterCount();
    }

    /**
     * Reloads the started event's label so the list picks up its new state.
     */
    @Override
    public void onStartEventSuccess(Event event) {
        presenter.loadLabel(event.getEventLabel());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Casts the host to EventViewCallback, which throws ClassCastException if the host does not
     * implement it. It also creates the row listener that every adapter built by this fragment
     * receives.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activityListener = (EventViewCallback) context;
        itemListener = new EventRecyclerViewAdapter.EventActionListener() {
            @Override
            public void onEventClicked(Event event) {
                if (!permissionChecker.isClickAllowed()) {
                    return;
                }
                boolean match = EventStore.isRemoteClubEvent(adminClubs, event);

                if (EventStore.isTeamLabel(event.getEventLabel())
                        && Event.shouldShowEditDialog(event) && match) {
                    showEditDialog(event, true);
                } else if (event.getEventLabel() == EventLabel.DOWNLOADED_VIDEOS) {
                    // The host must be a DownloadBaseActivity. The record key is built from label,
                    // id and stream type; a non-zero download id on the stored record shows the
                    // wait-till-finished message instead of opening the event.
                    EventStore store = new EventStore(((DownloadBaseActivity) getActivity()).getRealm());
                    String eventDownloadKey = EventModel.createKey(EventLabel.DOWNLOADED_VIDEOS,
                            event.getUniqueId(), DownloadTypeHelper.INSTANCE.toStreamType(event.getDownloadType()));
                    EventModel model = store.findDownloadByKey(eventDownloadKey);
                    if (model != null && model.getDownloadId() != 0L) {
                        toastFacade.setGravity(R.string.wait_till_download_finished, 0, 1);
                    } else {
                        openEventActivity(event);
                    }
                } else if (!hasDownloadableSource(event) && !EventStore.isClipEvent(event)) {
                    toastFacade.setGravity(R.string.error_event_is_not_available, 1, 0);
                } else if (EventStore.isTeamVideo(event)) {
                    EventStore store = new EventStore(((DownloadBaseActivity) getActivity()).getRealm());
                    // Exactly one stored record is needed: it is mapped, merged with local
                    // download files and opened. With none, the event can still open if it appears
                    // (by equals) in the search presenter's grouped list for its label; any other
                    // count is only logged.
                    RealmResults<EventModel> nullableEvents = store.findDownloadsByIdAndLabel(event.getUniqueId(),
                            event.getEventLabel());
                    if (nullableEvents.size() == 1) {
                        Event nullableEvent
                                = EventMapper.INSTANCE.fromModel(nullableEvents.get(0));
                        store.mergeLocalDownloads(nullableEvent);
                        if (nullableEvent != null) {
                            openEventActivity(nullableEvent);
                        } else {
                            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Event should be not null; " + event.toString()));
                        }
                    } else if (nullableEvents.size() == 0
                            && presenter instanceof SearchEventsPresenter
                            && eventsByLabel.containsKey(event.getEventLabel())
                            && eventsByLabel.get(event.getEventLabel()).contains(event)) {
                        openEventActivity(event);
                    } else {
                        Log.e(TAG, "Realm is in incorrect state");
                    }
                } else {
                    openEventActivity(event);
                }
            }

            @Override
            public void onShareClicked(Event event) {
                // The Facebook and WhatsApp entries only show a toast.
                toastFacade.showText("Facebook clicked " + event.getName(), 0, 0);
            }

            @Override
            public void onShareWhatsAppClicked(Event event) {
                toastFacade.showText("WhatsApp clicked", 0, 0);
            }

            @Override
            public void onMoreOptionsClicked(View view, Event event) {
                // The menu is rebuilt on every tap, so it reflects the current favorites, admin
                // clubs and local files.
                setupEventActions(view, event);
            }
        };
    }

    /**
     * Reads the factory arguments. Missing navigation and index keys become -1, and club stays
     * null unless extra_club is supplied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            excludeEventId = args.getString("exclude_event_id", null);
            excludeEventMode = args.getString("exclude_event_mode", null);
            navigationMode = args.getInt("extra_feed_navigation", -1);
            feedType = args.getInt("index", -1);
            searchWord = args.getString("extra_search_word", null);
            club = args.getParcelable("extra_club");
        }
    }

    /**
     * Loads teams for the search results' team ids; an empty set is only logged.
     */
    @Override
    public void showSearchTags(Set<String> teamIds) {
        if (!teamIds.isEmpty()) {
            teamsPresenter.loadTeamsById(teamIds);
        } else {
            Log.d(TAG, "Empty Teams ID list");
        }
    }

    /**
     * Posts RefreshEvent(true) on the EventBus and stops the swipe spinner, but only while the
     * layout is bound. It then resets the scroll listener's loading state.
     */
    @Override
    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            EventBus.getDefault().post(new RefreshEvent(true));
            this.swipeRefreshLayout.setRefreshing(false);
        }
        if (scrollListener != null) {
            scrollListener.resetLoading();
        }
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Stores the user's favorites, using an empty list when there are none. It resyncs favorite
     * flags in every section except DISCOVER_LIVE_GAMES and UPCOMING, redrawing only rows whose
     * flag changed. It then stores the admin clubs and passes the user to the adapter. For
     * example, a favorite event missing from the new list flips to false and gets one
     * notifyItemChanged.
     */
    @Override
    public void showUser(final User user) {
        favoriteEventIds = user.getFavoriteEvents();
        if (favoriteEventIds == null) {
            favoriteEventIds = new ArrayList<>();
        }
        for (EventListObject section : sections) {
            if (section.getLabel() != EventLabel.DISCOVER_LIVE_GAMES && section.getLabel() != EventLabel.UPCOMING) {
                for (Event event : section.getEventList()) {
                    boolean favorite = event.isFavorite();
                    boolean isFavorite = favoriteEventIds.contains(event.getUniqueId());
                    event.setFavorite(isFavorite);
                    if (favorite != event.isFavorite()) {
                        int index = adapter.indexOfEvent(event.getUniqueId());
                        if (index >= 0) {
                            adapter.notifyItemChanged(index);
                        }
                    }
                }
            }
        }
        adminClubs = user.getAdminClubs();
        if (adapter != null) {
            adapter.setCurrentUser(user);
        }
    }

    /**
     * Binds views and registers on the EventBus; onDestroyView undoes both. A non-negative
     * feedType builds sections from navigationMode. Stores, the adapter, the repository and the
     * DownloadController all share the host activity's Realm.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_list, container, false);
        setUnbinder(ButterKnife.bind(this, rootView));
        EventBus.getDefault().register(this);

        // The host must be a DownloadBaseActivity, or the cast throws ClassCastException.
        DownloadBaseActivity activity = (DownloadBaseActivity) getActivity();
        realm = activity.getRealm();

        Fragment holderFragment = getParentFragment();

        // Search support is optional: without a SearchEventsContract parent, onStart falls back to
        // an empty grouped map and keeps no per-tab words.
        if (holderFragment != null && holderFragment instanceof SearchEventsContract) {
            searchHolder = (SearchEventsContract) getParentFragment();
        } else {
            Log.d(TAG, "Fragment should implement EventsSearchHolder " +
                    "interface for support search");
        }

        // Cleared first, so a recreated view does not add its sections a second time.
        sections.clear();
        eventStore = new EventStore(realm);

        if (feedType >= 0) {
            sections.addAll(buildSections(navigationMode, feedType));
        } else if (club != null) {
            ActionBar actionbar = activity.getSupportActionBar();
            if (actionbar != null) {
                actionbar.setTitle(club.getName());
                actionbar.setDisplayHomeAsUpEnabled(true);
            }

            ArrayList<Event> emptyList = new ArrayList<>();

            recyclerView.setVisibility(View.VISIBLE);
            if (ClubStatus.JOINED.equals(club.getStatus())) {
                EventListObject upcomingSection = new EventListObject(emptyList, EventLabel.UPCOMING);
                sections.add(upcomingSection);
                EventListObject myTeamSection = new EventListObject(emptyList, EventLabel.MY_TEAM);
                sections.add(myTeamSection);
            } else {
                EventListObject liveGamesSection = new EventListObject(emptyList, EventLabel.DISCOVER_LIVE_GAMES);
                sections.add(liveGamesSection);
                EventListObject moreVideosSection = new EventListObject(emptyList, EventLabel.MORE_VIDEOS);
                sections.add(moreVideosSection);
            }
            throw new IllegalStateException("Redesign app_v2; Feature not implemented should implement events list for specific club");
        }
        // The adapter is created once per fragment instance; a recreated view reuses it and gives
        // it the rebuilt sections.
        if (adapter == null) {
            adapter = new EventRecyclerViewAdapter(getActivity(), itemListener, sections,
                    pagingPolicy.isTutorialEnabled(), teamsById, pagingPolicy.isPermissionLabelEnabled());
            adapter.setDownloadManager(activityListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setSections(sections);
            recyclerView.setAdapter(adapter);
        }
        eventQuery = new ClubRepository(realm);

        super.onCreateView(inflater, container, savedInstanceState);
        ClipEventPrefs pref = ClipEventPrefs.getInstance(getActivity());
        Context context = getContext();
        PreRollDownloader.NotificationProvider notificationProvider;
        // Without a Context, the DownloadController is built with a null notification provider.
        if (context != null) {
            notificationProvider = DownloadNotificationFactory.INSTANCE
                    .createNotificationFactory(context, NavigationActivity.class);
        } else {
            Log.e(TAG, " Can't create NotificationGenerator; Context == null");
            notificationProvider = null;
        }
        // The fragment is both the controller's view and its listener, so onEventDownloadStarted
        // and onEventFileReady receive download progress.
        notifier = new DownloadController(getCommonFactory(), this, realm,
                pref, null, notificationProvider);
        notifier.setListener(this);

        return rootView;
    }

    /**
     * Undoes the view-bound setup. It removes the scroll listener, unregisters from the EventBus,
     * and closes and drops the dialog in progressDialog. It then hands the fragment to the search
     * holder's applyFilter, detaches the download listener, destroys the single-event, scoreboard
     * and teams loaders, and cancels toasts.
     */
    @Override
    public void onDestroyView() {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }

        EventBus.getDefault().unregister(this);
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        progressDialog = null;
        if (searchHolder != null) {
            searchHolder.applyFilter(this);
        } else {
            Log.i(TAG, " Can't unregister SearchViewCustomListener; FeedFragment == null");
        }
        if (notifier != null) {
            notifier.setListener(null);
        }
        if (eventLoader != null) {
            eventLoader.destroy();
        }
        if (shareHandler != null) {
            shareHandler.destroy();
        }
        if (teamsPresenter != null) {
            teamsPresenter.destroy();
        }
        toastFacade.cancel();
        super.onDestroyView();
    }

    @Override
    public void showError() {

    }

    @Override
    public void onPlayerReady() {

    }

    /**
     * Drops the host and row-listener references set in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activityListener = null;
        itemListener = null;
    }

    public void showInfo(String message) {

    }

    /**
     * Shows the same message as showLabelEvents and reloads the event's own label, or
     * DOWNLOAD_FAVORITE with navigationMode 2 and feedType 1. deleteEventDownloads always ends
     * with this call.
     */
    @Override
    public void showEvent2(Event event) {
        String format = EventStore.isLiveReady(event) ? getString(R.string.create_event_event_ended_successfully)
                : getString(R.string.event_successfully_deleted_part1);
        toastFacade.showTextOffset(format, 0, 0, 0.18F);
        if (2 == navigationMode && feedType == 1) {
            presenter.loadLabel(EventLabel.DOWNLOAD_FAVORITE);
        } else {
            presenter.loadLabel(event.getEventLabel());
        }
    }

    /**
     * Redraws the row of the event whose download started, looked up by unique id; a missing
     * adapter or row is only logged.
     */
    @Override
    public void onEventDownloadStarted(Event event) {
        Log.d(TAG, "downloadVideoStarted: " + event.getUniqueId());
        if (adapter != null) {
            String id = event.getUniqueId();
            int index = adapter.indexOfEvent(id);
            if (index != -1) {
                adapter.notifyItemChanged(index);
            } else {
                Log.w(TAG, "Can't update UI; Undefined element id");
            }
        } else {
            Log.w(TAG, "Can't update UI; Adapter == null");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so turning to landscape
        // closes the open options menu.
        if (newConfig.orientation == 2) {
            notifyAdsRefresh();
        }
    }

    /**
     * EventBus subscriber, registered between onCreateView and onDestroyView. Any posted
     * EventLabel reloads the current presenter, whatever the label is.
     */
    @Subscribe
    public void onUpdateDownload(EventLabel label) {
        if (presenter != null) {
            presenter.reload();
        }
    }

    /**
     * Replaces a single event in the adapter; it is ignored before the adapter exists.
     */
    @Override
    public void showEvent(Event event) {
        if (adapter != null) {
            adapter.updateEvent(event);
        }
    }

    /**
     * Passes the pause to the presenter created in onStart.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    /**
     * Same flow as onQueryTextSubmit, but each text change calls search instead of forceSearch.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (isAdded()) {
            if (navigationMode == 3) {
                if (!(presenter instanceof SearchEventsPresenter)) {
                    createSearchPresenter(eventsByLabel, null, true);
                }
                if (!ValidationUtils.hasVisibleText(query)) {
                    ((SearchEventsPresenter) presenter).refreshAll();
                } else {
                    searchWords.put(feedType, query);
                    ((SearchEventsPresenter) presenter).search(query);
                }
            } else {
                Log.e(TAG, "Undefined NavigationInterface constant; generalNavigation = " + navigationMode);
            }
        }
        return true;
    }

    /**
     * Every permission result goes to the download controller.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        notifier.onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Passes the resume to the presenter that onStart created.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    /**
     * Clears the loading mark of matching sections and posts a redraw of the last adapter row, or
     * position 0 when the adapter is empty; for example, with 12 items, position 11 is refreshed.
     * It then resets the scroll listener, which createPresenter or createSearchPresenter must
     * already have set.
     */
    @Override
    public void hideLoading(EventLabel type) {
        Log.d(TAG, "hideLoading");
        for (EventListObject section : sections) {
            if (section.getLabel().equals(type)) {
                section.setLoading(false);
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {

                                int pos = adapter.getItemCount() - 1;
                                adapter.notifyItemChanged(pos < 0 ? 0 : pos);
                            }
                        }
                    });
                }
            }
        }
        scrollListener.resetLoading();
    }

    @Override
    public void onEventReset() {

    }

    /**
     * Rebuilds every presenter on each start, destroying the previous list and delete presenters
     * first. With a search holder, it takes the grouped lists, query and per-tab words.
     * forceUpdate stays true unless both the query and this tab's stored word exist, and then it
     * is true only when they differ. For example, tab word "cup" with query "cup" gives false.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (presenter != null) {
            presenter.destroy();
        }
        if (deletePresenter != null) {
            deletePresenter.destroy();
        }

        boolean forceUpdate = true;

        if (searchHolder != null) {
            eventsByLabel = searchHolder.groupEventsByLabel(this);
            searchWord = searchHolder.getSearchQuery();
            searchWords = searchHolder.getTabTitles();
            if (searchWord != null && searchWords.get(feedType) != null) {
                forceUpdate = !searchWords.get(feedType).equals(searchWord);
            } else {
                // Otherwise the current query, possibly null, becomes this tab's stored word.
                searchWords.put(feedType, searchWord);
            }
        } else {
            eventsByLabel = new LinkedHashMap<>();
            Log.i(TAG, " Can't init temporary lists; SearchHolder == null");
        }

        // Navigation mode 3 gets the search presenter and every other mode the paging one; the
        // presenter is started before the helper presenters below are recreated.
        if (navigationMode == 3) {
            createSearchPresenter(eventsByLabel, searchWord, forceUpdate);
        } else {
            createPresenter();
        }
        presenter.start();
        if (teamsPresenter != null) {
            teamsPresenter.destroy();
        }
        teamsPresenter = new TeamsPresenter(this, commonFactory, realmTracker);
        deletePresenter = new DeleteEventPresenter(this, eventStore, getCommonFactory());
        startHelper = new StartEventPresenter(getCommonFactory(), eventStore, this);
        favoritesController =
                new FavoritesController(getCommonFactory(), eventQuery, eventStore, this, this);
    }

    @Override
    public void showLoading() {
    }

    public void onRequestFinished() {

    }

    /**
     * Destroys the list and delete presenters; the next onStart creates fresh ones.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.destroy();
        }

        if (deletePresenter != null) {
            deletePresenter.destroy();
        }
    }

    /**
     * Asks for a full adapter redraw; nothing happens before the adapter exists.
     */
    @Override
    public void showEmptyState() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
