package com.syvonex.player.ui.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import ads.AdCoordinator;
import ads.AdListener;
import analytics.AnalyticsEventType;
import analytics.AnalyticsStreamType;
import analytics.EventBuilder;
import analytics.TimeTracker;
import annotation.AnnotationsController;
import app.annotations2.AnnotationsView;
import annotation.CreateAnnotationListener;
import app.setup.DefaultAppConfig;
import app.setup.DownloadBaseActivity;
import app.setup.PresenterFragment;
import app.setup.Toggleable;
import app.alletor.CreateAlleTorView;
import app.alletor.PlaybackCallbacks;
import app.alletor.PlaybackEventsListener;
import app.alletor.StatusListener;
import app.highlights.presenter.ClubInfoPresenter;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubTarget;
import app.prefs.AlleTorPresenter;
import app.prefs.AlleTorView;
import app.events3.ClubRepository;
import app.events3.EventStore;
import app.download3.DownloadController;
import app.download3.DownloadTask;
import app.download3.PreRollDownloader;
import app.dortatia.DortaTiaDialogFragment;
import events.EventHub;
import highlight.analytics.HighlightGenerationFailure;
import highlight.presenter.CreateHighlightView;
import lifecycle.ActivityListener;
import annotations.menu.AnnotationsControlMenu;
import metrics.PlayerMetrics;
import metrics.PlayerMetricsSource;
import app.player.control.BaseView;
import app.download.notification.DownloadNotificationFactory;
import app.events.presenter.EventHandler;
import app.events.presenter.EventMediaSource;
import app.events.presenter.EventPlayerView;
import app.events.presenter.EventPresenter;
import app.events.presenter.PanoRetryGuard;
import app.events.presenter.PanoStateListener;
import app.events.presenter.TimestampPresenter;
import app.events.presenter.TimestampView;
import analytics2.ClipRecordingFailedEvent;
import deeplink2.SharedHighlightLinkView;
import app.tags.TagsView;
import timeline.AnnotationTimelineTag;
import timeline.TagTimelineTag;
import app.storage.ToastFacade;
import app.analytics.MixpanelEventHelper;
import app.userprofile.UserDataView;
import app.userprofile.UserPresenter;
import app.util.ClickThrottle;
import app.util.Preferences;
import app.util.ValidationUtils;
import app.walkthrough.conditions.ConditionRegistry;
import app.walkthrough.conditions.PlayerHintFactory;
import app.walkthrough.conditions.SharedPreferencesWalkthroughCounter;

import com.facebook.CallbackManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.annotations.data.model.Annotation;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.Tag;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.menu.AdminOperationsAdapter;
import com.syvonex.player.ui.event.player.PlayerClipSavingState;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerEndState;
import com.syvonex.player.ui.event.player.PlayerState;
import com.syvonex.player.ui.event.pre_roll.PlaybackState;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import butterknife.BindView;
import butterknife.ButterKnife;

public class PlayerFragment extends PresenterFragment implements
        SyvonexPlayer.SurfaceListener, SeekBarWithTimelineTags.TagInteractionListener,
        ActivityListener, CompoundButton.OnCheckedChangeListener,
        EventPlayerView, UserDataView, Toggleable, ClubInfoView<ClubTarget>,
        StatusListener, PlaybackCallbacks, AdminOperationsAdapter.OnTagAddedListener, TagsView,
        PanoStateListener, PreRollPlayer.PreRollListener, TimestampView, AdListener,
        PlayerControls.PlayerControlsListener, AlleTorView, PlaybackEventsListener, CreateHighlightView, EventSink, CreateAlleTorView, AnnotationsView, SharedHighlightLinkView {
    public static final String TAG = PlayerFragment.class.getSimpleName();
    private DownloadController permissionRequester;
    private Event event;
    private SyvonexPlayerController syvonexProcessor;
    @BindView(R.id.operationView)
    OperationsView operationsView;
    @BindView(R.id.playback_controls)
    PlayerControls playerControls;
    @BindView(R.id.progressBar)
    CustomProgressBar progress;
    @BindView(R.id.cut_close)
    ImageView cutClose;

    private AlertDialog alertDialog;
    private OperationsView.OperationsAnimationProvider operationsListener;
    private PlayerState playerState;
    private final Queue<Ad> adQueue = new LinkedList<>();
    private EventPresenter adBreakController;
    private Preferences eventLogoLoader;
    private boolean isPreviewMode;
    private AlleTorPresenter videoAds;
    private MixpanelAPI analyticsTracker;
    private MixpanelEventHelper eventTracker;
    private ToastFacade toaster;
    private int backNavigationStep;
    private ClubInfoPresenter clubInfoLoader;
    private UserPresenter dataLoader;
    private User currentUser;
    DefaultAppConfig appConfig = new DefaultAppConfig();
    private EventHandler<Event> eventLoader2;
    private DortaTiaDialogFragment castController;
    private BaseView clipController;
    private Runnable delayedUpdate;
    private PlayerMetricsSource metricsSource;
    private long lastUpdateTime = 0L;
    private int lastPlayPosition;
    private boolean isAutoPlayEnabled = true;
    private PlayerMetrics playerMetrics;
    private JSONObject analyticsProperties = new JSONObject();
    private boolean isAlleTorBlocked = false;
    private boolean isClipping = false;
    private ClipState clipState = new ClipState();
    private AdCoordinator adCoordinator;
    private CallbackManager callbackManager;
    private StreamType currentMode = appConfig.getDefaultMode();
    private Lock seekLock = new ReentrantLock();
    private ClickThrottle clickThrottle = new ClickThrottle();
    private AnnotationsController annotationsController2;
    private CreateAnnotationListener annotationsController;
    private PlaybackState preRollState;
    private PlayerControlsViewModel controlsState;
    private ConditionRegistry conditionRegistry;
    private PanoRetryGuard recordingListener;
    private PlayerClipSavingState clipSavingState = new PlayerClipSavingState(null);
    private TimestampPresenter modePlayer;
    private TimeTracker debounceTimer = new TimeTracker(5000L);
    private boolean isOverlayVisible;
    private boolean exitBlocked = false;
    private boolean isSwitchingMode = false;
    private Boolean playWhenReady = null;

    @Override
    public void onPanoError(PanoStateListener.PanoError error) {
        // Returns when the fragment is detached, because building a dialog needs the hosting
        // activity.
        if (!isAdded()) {
            return;
        }
        final boolean isDroppedFrames = error == PanoStateListener.PanoError.DROPPED_FRAMES;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(isDroppedFrames ? R.string.warning_title : R.string.error_title);
        // A dialog is built only for CONFIGURATION_FAILED. Any other error returns without showing
        // UI.
        if (error == PanoStateListener.PanoError.CONFIGURATION_FAILED) {
            builder.setMessage(R.string.error_configuration_error);
            if (isDroppedFrames) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.layout_checkbox_dialog, null);
                builder.setView(dialogView);
            }
            builder.setPositiveButton(isDroppedFrames ? R.string.dialog_yes : R.string.ok_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The checkbox is looked up through the alertDialog field at click time, so
                    // that field must already hold this dialog. When no checkbox layout was
                    // inflated, the lookup yields null and the guard is not blocked.
                    CheckBox checkBox = (CheckBox) alertDialog.findViewById(R.id.checkbox_dialog);
                    if (checkBox != null && checkBox.isChecked()) {
                        recordingListener.block();
                    }
                    if (isDroppedFrames) {
                        if (!isPlayerReady()) {
                            togglePlayPause();
                        }
                    } else {
                        // Falls back to HD when the controller offers it. Otherwise the screen is
                        // left through the activity's back handling.
                        if (syvonexProcessor != null && syvonexProcessor.isModeAvailable(StreamType.HD)) {
                            switchToHdMode();
                        } else {
                            if (getActivity() != null) {
                                ((EventActivity) getActivity()).handleBackNavigation();
                            }
                        }
                    }
                }
            });
            if (isDroppedFrames) {
                builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CheckBox checkBox = (CheckBox) alertDialog.findViewById(R.id.checkbox_dialog);
                        if (checkBox != null && checkBox.isChecked()) {
                            recordingListener.block();
                        }
                        stopPlaybackInternal(PlayerEndState.ERROR);
                        if (getActivity() != null) {
                            ((EventActivity) getActivity()).handleBackNavigation();
                        }
                    }
                });
            }

            prepareDialogState();

            // The dialog cannot be dismissed with Back or an outside tap, so one of the buttons
            // always decides what happens next.
            builder.setCancelable(false);

            // The field is assigned before show(), so the button handlers above can reach the
            // dialog's views.
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onUpdateSuccess() {
        // The full-screen layout is restored before the annotations are reloaded, so the refreshed
        // annotations are drawn in the restored layout.
        restoreFullScreenLayout();
        annotationsController.refresh();
    }

    @Override
    public void hideLoading() {
        // The progress bar is null-checked because bound views may be gone when this callback
        // arrives.
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        annotationModeController.setInteractionAllowed(true);
    }

    private AnnotationsControlMenu annotationModeController;
    private boolean isInitialized = false;
    private EventStore eventHelper;
    private EventSink eventSink;
    private long lastActionTime;
    private Realm realm;

    @Override
    public void seekTo(StreamType mode, long timestamp) {
        Log.d(TAG, "onTimestampRetrieved: " + mode + ". Timestamp: " + timestamp);
        currentMode = mode;
        lastUpdateTime = timestamp;

        // Views are touched only while the fragment is attached, because the bound progress bar
        // belongs to the fragment's view.
        if (isAdded()) {
            progress.setVisibility(View.GONE);
        }
        if (syvonexProcessor != null) {
            syvonexProcessor.switchModeTo(mode);
            // The requested timestamp is stored for the new mode with a restore flag, so playback
            // resumes there once the mode switch takes effect rather than at the old position.
            playerState.setPositionForMode(mode, lastUpdateTime);
            playerState.setNeedProgressRestore(true);
            updateControls();
        } else if (playerState != null && playerState.isPaused()) {
            startPlaying();
        }
        // Pending pre-roll ads are shown for every mode except highlights.
        if (mode != StreamType.HIGHLIGHT && !adQueue.isEmpty()) {
            showPreRollAds();
        }
    }

    @Override
    public void onControlsVisibilityChanged(int visibility) {
        // While castController is set, any attempt to show the controls is immediately answered by
        // hiding them again.
        if (visibility == View.VISIBLE) {
            if (castController != null) {
                playerControls.setControlsVisible(View.GONE, false);
            }
        }
    }

    @Override
    public void onCreateSuccess() {
        // Same order as after an update: restore the layout first, then reload the annotations.
        restoreFullScreenLayout();
        annotationsController.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment gets the start-tag auto-jump again.
        if (savedInstanceState != null) {
            isAutoPlayEnabled = true;
        }
        toaster = getCommonFactory().getToaster();
        analyticsTracker = getCommonFactory().getMixpanel();
        eventLogoLoader = getCommonFactory().getPreferences();
        SharedPreferencesWalkthroughCounter counter = new SharedPreferencesWalkthroughCounter(
                PreferenceManager.getDefaultSharedPreferences(getContext()));
        conditionRegistry = PlayerHintFactory.INSTANCE.createPlayerConditions(counter);
        eventTracker = new MixpanelEventHelper(exceptionLogger);
    }

    @Override
    public void showError() {
        Log.e(TAG, "onHighlightCreationFailed");
        new HighlightGenerationFailure(AnalyticsEventType.HIGHLIGHT_FROM_TAGS)
                .track(analyticsTracker, new EventBuilder(exceptionLogger));
    }

    @Override
    public void setCutCloseVisibility(int visibility) {
        if (cutClose != null)
            cutClose.setVisibility(visibility);
    }

    void seekBy(long change) {

        // Seeking is ignored while a clip is being recorded, so the recorded range is not
        // disturbed.
        if (videoAds != null && videoAds.isRecording()) {
            return;
        }

        try {
            // The read-modify-jump sequence runs under seekLock, so concurrent seekBy calls cannot
            // interleave between reading the current position and jumping. The finally block
            // releases the lock even if the player call throws.
            seekLock.lock();

            if (syvonexProcessor != null) {
                int currentPosition = (int) (syvonexProcessor.getCurrentPosition() + (change));
                long max = syvonexProcessor.getDuration();
                // Keep the target position inside the playable range
                if (currentPosition > max) {
                    // Worked example: with a duration of 60000 and a position of 59000, seeking by
                    // +5000 gives 64000, which is clamped to 59990. A target past the end lands
                    // just before it, and a negative target lands at 0.
                    currentPosition = (int) max - 10;
                } else if (currentPosition < 0)
                    currentPosition = 0;

                syvonexProcessor.jumpToTimestamp(currentPosition);
                updateTime(currentPosition);
                playerControls.getSeekBarWithTimelineTags().setProgress(currentPosition);
            }
        } finally {
            seekLock.unlock();
        }
    }

    @Override
    public void showTags(List<Tag> tags, boolean isLoadedLive) {
        if (!isAdded()) {
            return;
        }

        SeekBarWithTimelineTags seekBarWithTimelineTags = playerControls.getSeekBarWithTimelineTags();
        // Tags that were not loaded live are drawn in TIMELINE style. Live-loaded tags keep the
        // seek bar's current type.
        if (!isLoadedLive) {
            seekBarWithTimelineTags.setTagType(SeekBarWithTimelineTags.TagType.TIMELINE);
        }

        List timelineTags = new ArrayList<>();
        for (Tag tag : tags) {
            timelineTags.add(new TagTimelineTag(tag));
        }

        seekBarWithTimelineTags.addTags(timelineTags);

        // This lookup must follow addTags so that tags delivered in this call are included. A null
        // result means the event has no start tag yet.
        Tag firstTag = seekBarWithTimelineTags.findTagForActionType("general_start");
        bindTimelineTags(playerControls.getSeekBarWithTimelineTags(), this.controlsState);

        boolean isAdmin = currentUser.isAdminOfEvent(event);
        boolean isHighlightMode = syvonexProcessor != null && StreamType.HIGHLIGHT == syvonexProcessor.getMode();
        // Only an event admin outside highlight mode sees the prompt to add a first tag. Everyone
        // else gets INVISIBLE, so the view keeps its layout space.
        if (firstTag == null && !isHighlightMode && isAdmin) {
            playerControls.setControlVisibility(PlayerControls.ViewType.ADD_TAG_NOTIFICATION, View.VISIBLE);
        } else {
            playerControls.setControlVisibility(PlayerControls.ViewType.ADD_TAG_NOTIFICATION, View.INVISIBLE);
        }
        if (EventStore.isTeamLabel(event.getEventLabel())
                || EventStore.isFavoriteLabel(event.getEventLabel())
                || EventStore.isDownloadedLabel(event.getEventLabel())) {
            // The jump to the "general_start" tag happens at most once per fragment instance,
            // because isAutoPlayEnabled is cleared right after it. It applies only to team,
            // favorite or downloaded events, only when not in highlight mode, and only after the
            // tag has been added to the seek bar.
            if (isAutoPlayEnabled && firstTag != null && !isHighlightMode) {
                int tagTimestamp = firstTag.getTime();
                if (playerState != null) {
                    // The start position is stored both as the general position and for the
                    // current mode, with a restore flag, so a later mode switch returns to the
                    // tag.
                    playerState.setPosition((long) tagTimestamp);
                    playerState.setNeedProgressRestore(true);
                    playerState.setPositionForMode(currentMode, (long) tagTimestamp);
                }
                lastUpdateTime = firstTag.getTime();
                playerControls.getSeekBarWithTimelineTags().setProgress(tagTimestamp);
                syvonexProcessor.jumpToTimestamp(tagTimestamp);
                isAutoPlayEnabled = false;
            }
        }
    }

    @Override
    public void onDeleteFailed() {
        onPlaybackReady(getString(R.string.player_annotations_delete_error));
    }

    @Override
    public void onDeleteSuccess(AnnotationTimelineTag tag) {
        playerControls.getSeekBarWithTimelineTags().removeTag(tag);
    }

    @Override
    public void showAnnotations(List<Annotation> annotations) {
        annotationsController2.setAnnotations(annotations);
        // New annotations are stored before resetAnnotations runs, so the reset uses the fresh
        // list.
        resetAnnotations();
    }

    public void switchToPanoramicMode() {
        // prepareModeSwitch runs before the throttle check, so it also runs for taps that are then
        // rejected.
        prepareModeSwitch();

        // Rapid repeated taps are dropped. The controls' play mode is then reset to the mode
        // playerState still holds, so the toggle does not show a switch that never happened.
        if (!clickThrottle.allowClick(System.currentTimeMillis())) {
            controlsState.setPlayMode(playerState.getPlayMode());
            return;
        }

        EventBuilder builder = new EventBuilder(exceptionLogger, analyticsProperties);
        emit("SwitchedPlayerMode",
                builder.put("SportType", event.getSportType().toString())
                        .put("EventType", event.getEventType().toString())
                        .put("StreamType", AnalyticsStreamType.PANO.toString())
                        .putAll(eventTracker.buildProperties(backNavigationStep, event.getEventLabel())).build(), event);

        // The current position is saved only when no restore is already pending. Otherwise a
        // position queued by seekTo or the tag auto-jump would be overwritten by the live one.
        if (syvonexProcessor != null && playerState != null && !playerState.needProgressRestoreValue()) {
            playerState.setPositionForMode(syvonexProcessor.getMode(), syvonexProcessor.getCurrentPosition());
            playerState.setNeedProgressRestore(true);
        }
        changePlaybackMode(StreamType.PANORAMIC);
        operationsView.setInteractionListener(operationsListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);

        setUnbinder(ButterKnife.bind(this, rootView));

        if (savedInstanceState != null) {
            isInitialized = true;
            // On recreation, the saved PlayerState is handed back to the controls. On a first
            // launch, a fresh state is created around the controls.
            playerState = (PlayerState) savedInstanceState.getParcelable("bundle_player_state");
            playerControls.setPlayerState(playerState);
        } else {
            playerState = new PlayerState(playerControls);
        }
        controlsState = new PlayerControlsViewModel(playerControls, playerState, conditionRegistry);
        playerControls.setPlayerControlsViewModel(controlsState);
        playerControls.setInteractionListener(controlsInteractionListener);
        playerControls.setPlayerControlsListener(this);

        clipState.attach(getActivity(), rootView);

        try {
            // The host activity must be a DownloadBaseActivity, an EventSink and a BaseView. Any
            // other host fails fast with IllegalArgumentException instead of a later
            // ClassCastException.
            realm = ((DownloadBaseActivity) getActivity()).getRealm();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implement BaseRealmActivity");
        }

        try {
            eventSink = (EventSink) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implement AnalyticsDelayedLogger");
        }
        eventHelper = new EventStore(realm);
        if (savedInstanceState != null) {
            preRollState = (PlaybackState) savedInstanceState.getSerializable("bundle_pre_roll_state");
            clipSavingState = (PlayerClipSavingState) savedInstanceState.getParcelable("bundle_clip_saving_state");
        }

        SyvonexApplication application = SyvonexApplication.getInstance();
        // The fragment registers itself on the shared event hub while its view is being created.
        EventHub.getDefault().register(this);

        debounceTimer.setTimeChangedListener(timeChangedListener);

        Bundle arguments = getArguments();
        if (arguments != null) {
            backNavigationStep = arguments.getInt("navigation_menu_page", -1);
            event = (Event) arguments.getParcelable("event");
            // A demo or downloaded event is replaced by its stored copy. If no stored copy is
            // found, the event is posted on the hub and an error toast is shown, while the
            // unresolved event is kept.
            if (event != null && event.getEventLabel() != null
                    && EventStore.isDemoEvent(event)) {
                Event storedEvent = EventMapper.INSTANCE.fromModel(
                        eventHelper.findDownloadByKey(EventMapper.INSTANCE.findEventModelKey(event)));
                if (storedEvent != null) {
                    event = storedEvent;
                } else {
                    EventHub.getDefault().post(event);
                    toaster.showMessage(R.string.error_cant_play_video, 1, 0);
                    isEnabled();
                }
            }
            isAlleTorBlocked = arguments.getBoolean("InPreviewExtra", false);
            if (event != null && event.getEventLabel() != null
                    && EventStore.isDownloadedEvent(event)) {
                Event storedEvent = EventMapper.INSTANCE.fromModel(
                        eventHelper.findDownloadByKey(EventMapper.INSTANCE.findEventModelKey(event)));
                if (storedEvent != null) {
                    event = storedEvent;
                } else {
                    EventHub.getDefault().post(event);
                    toaster.showMessage(R.string.error_cant_play_video, 1, 0);
                    isEnabled();
                }
            }
            // With no event there is nothing to play. No view is returned, and the steps below
            // that need the event are skipped.
            if (event == null) {
                Log.w(TAG, "Event is null. Nothing to show - exiting");
                isEnabled();
                return null;
            }
            eventLoader2 = new EventMediaSource(event, useDefaultSources());
            recordingListener = new PanoRetryGuard(this, eventLogoLoader, 10, 5, 20);
            recordingListener.start();

            lastPlayPosition = arguments.getInt("tab_index");

            clubInfoLoader = new ClubInfoPresenter(this, getCommonFactory());
            if (EventStore.isDemoEvent(event)
                    || EventStore.isPersonalContent(event)
                    || EventStore.isPlayerHighlight(event)) {
                if (EventStore.isDemoEvent(event)) {
                    String demoClubLogoUrl = event.getEventLogoUrl();
                    if (ValidationUtils.hasVisibleText(demoClubLogoUrl)) {
                        Picasso.with(getContext().getApplicationContext())
                                .load(demoClubLogoUrl)
                                .resizeDimen(R.dimen.watch_event_club_logo_size, R.dimen.watch_event_club_logo_size)
                                .a()
                                .into(playerControls.eventLogo);
                    }
                    analyticsProperties = ((EventActivity) getActivity()).setClubName(null);
                } else {
                    Log.d(TAG, " Skipping club logo on player");
                    analyticsProperties = ((EventActivity) getActivity()).setClubName(null);
                }
            } else {
                clubInfoLoader.loadClubInfo(event.getClubId(), new ClubTarget(ClubTarget.ClubTargetType.CLUB_INFO_SIGNAL_ERROR));
            }
        }
        modePlayer = new TimestampPresenter(this, getCommonFactory(), event.getUniqueId());
        eventLoader2.handle(event);

        initializeControls();

        // This is posted to the view's queue, so the controls are configured after the current
        // layout pass instead of during inflation.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                controlsState.setPreviewMode(isPreviewEvent());
                controlsState.setShowMenu(!EventStore.isPersonalContent(event) && !EventStore.isPlayerHighlight(event));
                controlsState.setCanShare(EventStore.isPlayerHighlight(event));
                controlsState.setControlsVisible(true);
                controlsState.setApplicationLogoVisible(!isPreviewEvent() && new DefaultAppConfig().applyVisibility(View.VISIBLE) == View.VISIBLE);
                controlsState.setLiveIndicatorVisible(EventStore.isLiveReady(event));

                if (!EventStore.isPersonalContent(event) && !EventStore.isPlayerHighlight(event)) {
                    String sessionClubName = eventLogoLoader.getSessionClubName();
                    // The session club name is applied only when non-empty. The same empty check
                    // decides below whether the ad coordinator starts.
                    if (!sessionClubName.isEmpty()) {
                        applySessionClubName(sessionClubName);
                    }
                }
            }
        });
        adCoordinator = new AdCoordinator(this, "club.syvonex", getCommonFactory());

        if (EventStore.isPersonalContent(event)) {
            // The cast relies on isPersonalContent implying a PersonalClip. Likewise,
            // isPlayerHighlight must imply a PlayerPersonalHighlight.
            String tournamentId = ((PersonalClip) event).getTargetId();
            // Without a target id, no EventPresenter is created for personal content, so
            // adBreakController stays null.
            if (tournamentId != null) {
                Log.d(TAG, "onCreateView: Trying to find for:" + tournamentId);
                adBreakController = new EventPresenter(getCommonFactory(), eventPlayerView, tournamentId, event.getEventLabel());
                adBreakController.start();
            }
        } else if (EventStore.isPlayerHighlight(event)) {
            String tournamentId = ((PlayerPersonalHighlight) event).getUniqueId();
            if (tournamentId != null) {
                Log.d(TAG, "onCreateView: Trying to find for:" + tournamentId);
                adBreakController = new EventPresenter(getCommonFactory(), eventPlayerView, tournamentId, event.getEventLabel());
                adBreakController.start();
            }
        } else {
            adBreakController = new EventPresenter(getCommonFactory(), this, event.getUniqueId(), event.getEventLabel());
            adBreakController.start();
            // Ads are coordinated only for regular events, and only when no session club name is
            // set.
            if (eventLogoLoader.getSessionClubName().isEmpty()) {
                adCoordinator.start();
            }
        }
        try {
            clipController = (BaseView) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implement LoadDataView");
        }

        ClubRepository clubRepository = new ClubRepository(realm);
        dataLoader = new UserPresenter(this, clubRepository);
        dataLoader.start();

        playerMetrics = new PlayerMetrics(getCommonFactory());
        playerMetrics.attachTo(rootView);
        playerMetrics.bind(this, event);
        metricsSource = playerMetrics;

        PreRollDownloader.NotificationProvider notificationFactory = DownloadNotificationFactory.INSTANCE.createNotificationFactory(application, NavigationActivity.class);
        permissionRequester = new DownloadController(getCommonFactory(), this, realm, eventLogoLoader, new DownloadTask.InfoProvider() {
            @Override
            public JSONObject createInfo() {
                return ((EventActivity) getActivity()).getMixpanelData();
            }
        },
                notificationFactory);

        if (appConfig.isLocalAuthEnabled()) {
            callbackManager = CallbackManager.Factory.create();
        }

        isOverlayVisible = false;
        // Adding tags stays disabled until something later enables it.
        playerControls.setControlEnabled(PlayerControls.ViewType.ADD_TAG, false);

        // Playback starts half a second after the view is returned, not inside onCreateView.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryStartPlayback();
            }
        }, 500L);

        return rootView;
    }

    @Override
    public void onClipLoadFailed() {
        Log.e(TAG, " ClippingFailed ");
        ClipRecordingFailedEvent event = new ClipRecordingFailedEvent(this.event, AnalyticsStreamType.HD);
        event.track(analyticsTracker, new EventBuilder(exceptionLogger));

    }

}
