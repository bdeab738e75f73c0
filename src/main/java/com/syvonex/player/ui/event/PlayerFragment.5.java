package com.syvonex.player.ui.event;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.q0_2;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.syvonex.player.R;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.presentation.model.ActionType;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.core.presentation.model.Tag;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.menu.AdminOperationsAdapter;
import com.syvonex.player.ui.event.player.PlaybackState;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerRecordingState;
import com.syvonex.player.ui.event.player.PlayerState;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;

import ads.AdListener;
import analytics.Analytics;
import analytics.EventBuilder;
import app.annotations2.AnnotationMode;
import app.annotations2.AnnotationsDispatcher;
import app.annotations2.AnnotationsView;
import app.setup.PresenterFragment;
import app.setup.Toggleable;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubTarget;
import conditions.CompositeCondition;
import highlight.presenter.CreateHighlightPresenter;
import highlight.presenter.CreateHighlightView;
import app.alletor.CreateAlleTorPresenter;
import app.alletor.CreateAlleTorView;
import com.syvonex.player.ui.event.EventSink;
import app.alletor.PlaybackCallbacks;
import app.alletor.StatusListener;
import deeplink2.SharedHighlightLinkView;
import app.download3.DownloadController;
import app.events.presenter.EventHandler;
import app.events.presenter.EventPlayerView;
import app.events.presenter.PanoStateListener;
import app.events.presenter.TimestampView;
import helpers.EventHelper;
import highlights.HighlightItem;
import app.walkthrough.conditions.ClipClickedCondition;
import app.walkthrough.conditions.ConditionRegistry;
import app.walkthrough.conditions.TagClickedCondition;
import hints.UserRoleCondition;
import hints.WalkthroughFactory;
import lifecycle.ActivityListener;
import logging.PlaybackSessionInfo;
import app.userprofile.UserDataView;
import progress.ProgressObserver;
import app.prefs.AlleTorPresenter;
import app.prefs.AlleTorView;
import tagging.ActionTypes;
import app.tags.TagsView;
import analytics.tagging.AddTagListClosedEvent;
import walkthrough.DefaultWalkthroughManager;
import walkthrough.Walkthrough;
import walkthrough.WalkthroughManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PlayerFragment extends PresenterFragment implements SyvonexPlayer.SurfaceListener,
        SeekBarWithTimelineTags.TagInteractionListener, ActivityListener, CompoundButton.OnCheckedChangeListener,
        EventPlayerView, UserDataView, Toggleable, ClubInfoView<ClubTarget>, StatusListener, PlaybackCallbacks,
        AdminOperationsAdapter.OnTagAddedListener, TagsView, PanoStateListener, PreRollPlayer.PreRollListener,
        TimestampView, AdListener, PlayerControls.PlayerControlsListener, AlleTorView, EventSink,
        CreateHighlightView, EventScreen, CreateAlleTorView, AnnotationsView, SharedHighlightLinkView {

    public static final String LOG_TAG;

    private boolean isPreviewMode;
    private boolean isAddingTag;
    private OperationsView.InteractionListener operationsListener;
    private OperationsView.InteractionListener defaultInteractionListener;
    private ConditionRegistry conditionRegistry;
    private PreRollPlayer preRollPlayer;
    private CreateHighlightPresenter timelineController;
    private SyvonexPlayerController sdkPlayer;
    private PlayerState playerState;
    private PlaybackSessionInfo sessionInfo;
    private boolean isPlayerStarted;
    private long durationMs;
    private double progressRatio;
    private AnnotationsDispatcher annotationsController2;
    private Handler handler;
    private Runnable progressUpdater;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private Event event;
    private Runnable delayedUpdate;

    @BindView(R.id.cut_clip_pano_view)
    FrameLayout alleTorPano;

    @BindView(R.id.cut_close)
    ImageView cutClose;

    private AlertDialog alertDialog;
    private User currentUser;

    @BindView(R.id.highlight_screen_view)
    HighlightScreenView highlightScreenView;

    private int lastPlayPosition;
    private ClubEntity club;
    private PlayerControlsViewModel controlsState;
    private boolean hasLoadedTags;

    @BindView(R.id.label_cut_clip)
    TextView labelAlleTor;

    private EventHandler<Event> eventLoader;
    private DownloadController downloadController;

    @BindView(R.id.operationView)
    OperationsView operationsView;

    private ProgressObserver progressObserver;

    @BindView(R.id.player)
    SyvonexPlayer syvonexPlayer;

    @BindView(R.id.playback_controls)
    PlayerControls playerControls;

    private EventHelper eventHelper;

    @BindView(R.id.start_stop_recording)
    Button startStopRecording;

    private AlleTorPresenter adController2;
    private CreateAlleTorPresenter fragmentController;
    private boolean isPaused2;
    private long lastPositionMs;
    /**
     * Iterators on this list see a snapshot, so ads can be added while the list is being iterated.
     */
    private final List<Ad> ads = new CopyOnWriteArrayList<>();
    private final WalkthroughManager walkthroughManager = new DefaultWalkthroughManager();
    private List<HighlightItem> highlightItems = new LinkedList<>();
    private boolean isStopped = false;
    private boolean isPreview = false;
    private boolean inBackground = true;
    private boolean isAlleTorBlocked = false;
    private List<q0_2> tagMenus = new ArrayList<>();
    /**
     * The starting mode is read from appConfig when the fragment is constructed. applyPlaybackMode
     * replaces it later.
     */
    private StreamType currentMode = appConfig.getDefaultMode();
    private long lastUpdateTimeMs = 0L;
    private ClipState clipState = new ClipState();
    private boolean hasStartedPlayback = false;
    private boolean isInitialized = false;
    private int displayMode = 1;

    static void callUpdateProgress(PlayerFragment fragment) {
        fragment.updateProgress();
    }

    private void hidePlayerControls() {
        playerControls.setControlsVisible(View.GONE, true);
    }

    private void updateCreateHighlightButton(SeekBarWithTimelineTags seekBarWithTimelineTags, PlayerControlsViewModel toUpdate) {
        // Showing 'Create Highlight' button on event player
        int countTags = seekBarWithTimelineTags.countTimelineTagsExcluding(Arrays.asList(new String[]{"general_start", "general_end"}));
        Log.d(LOG_TAG, "updateCreateHighlightButton" + countTags);

        // Set from the tag count, not from playback: it is true only when the timeline has at
        // least one tag other than the general start/end markers.
        this.hasStartedPlayback = countTags > 0;
        this.highlightScreenView.updateTipMessage(countTags);
        // All four must hold for the button to be on: a real tag exists, the event is not labelled
        // upcoming, the player state is active for displayMode, and the event is not a demo.
        toUpdate.setHighlightEnabled(hasStartedPlayback && !EventHelper.isUpcomingLabel(event.getEventLabel()) && isPlayerStateActive(displayMode) && !EventHelper.isDemoEvent(event));
    }

    static ConditionRegistry conditionRegistryOf(PlayerFragment fragment) {
        return fragment.conditionRegistry;
    }

    static void setFragmentController(PlayerFragment fragment, CreateAlleTorPresenter fragmentController) {
        fragment.fragmentController = fragmentController;
    }

    private void dismissTagMenus() {
        // Each tracked menu gets a() before the list is emptied, so no menu is handled twice on a
        // later call.
        for (q0_2 menu : tagMenus) {
            menu.a();
        }
        tagMenus.clear();
    }

    // Refreshes the seek bar and time labels; re-schedules itself every second while playing
    private void updateProgress() {
        SyvonexPlayerController player = sdkPlayer;
        if (player != null) {
            int position = player.getCurrentPosition();
            // The live edge moves only for live-ready events that are not locked to a cut clip.
            if (EventHelper.isLiveReady(event) && !isAlleTorBlocked) {
                int liveDuration = (int) sdkPlayer.getDuration();
                // This only logs the overrun. The live progress below still receives the larger
                // value.
                if (liveDuration > durationMs) {
                    Log.w(LOG_TAG,
                            String.format("startUpdatingProgress: position: %d > duration: %d ", Integer.valueOf(liveDuration),
                            Long.valueOf(durationMs)));
                }
                playerControls.getSeekBarWithTimelineTags().setLiveProgress(liveDuration);
            }
            // Both the seek bar and the time label are gated on H3(), so neither one moves while
            // it is false.
            if (H3()) {
                playerControls.getSeekBarWithTimelineTags().setProgress(position);
            }
            if (H3()) {
                updateTime(position);
            }
            ProgressObserver progressObserver = this.progressObserver;
            if (progressObserver != null) {
                progressObserver.onProgress(position);
            }
            // The chain stops when a tick finds isPlayerStarted false or sdkPlayer null. Something
            // must post progressUpdater again to restart it. The handler is created in
            // setupPlayerListeners, so that must run first.
            if (isPlayerStarted) {
                handler.postDelayed(progressUpdater, 1000L);
            }
        }
    }

    static CreateAlleTorPresenter fragmentControllerOf(PlayerFragment fragment) {
        return fragment.fragmentController;
    }

    static void setTimelineController(PlayerFragment fragment, CreateHighlightPresenter timelineController) {
        fragment.timelineController = timelineController;
    }

    private void updatePlayerState() {
        final PlayerRecordingState recordingState = updateAndGetRecordingState();
        if (sdkPlayer != null) {
            // Started wins over stopped, and stopped wins over paused.
            playerState.setPlaybackState(isPlayerStarted ? PlaybackState.PLAYING
                    : isStopped ? PlaybackState.UNDEFINED
                    : PlaybackState.PAUSED);
            playerState.setUseAccelerometer(sdkPlayer.isMotionActive());
            playerState.setPlayMode(sdkPlayer.getMode());
            // The position is stored per mode, and setNeedProgressRestore(true) marks it for
            // restoring when the player comes back.
            playerState.setPositionForMode(sdkPlayer.getMode(), sdkPlayer.getCurrentPosition());
            playerState.setNeedProgressRestore(true);
        } else {
            playerState.setPlayMode(currentMode);
            // Without a player, a fresh UNDEFINED state at position 0 is built once. isInitialized
            // then stays true, so later calls keep the existing state.
            if (!isInitialized) {
                playerState = new PlayerState(playerControls, PlaybackState.UNDEFINED, true, 0L);
                isInitialized = !isInitialized;
            }
        }
        // The recording state is applied on both branches, after any replacement of playerState
        // above.
        playerState.setPlayerRecordingState(recordingState);
    }

    static CreateHighlightPresenter timelineControllerOf(PlayerFragment fragment) {
        return fragment.timelineController;
    }

    static void setAdController(PlayerFragment fragment, AlleTorPresenter adController2) {
        fragment.adController2 = adController2;
    }

    private void applyFullscreenState(int orientation) {
        ActionBar actionBar = R2().getActionBar();
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        clipState.onOrientationChanged(orientation);
        // Portrait leaves fullscreen and shows the action bar. Any other orientation enters it and
        // hides the bar.
        if (isPortrait) {
            applyPlaybackMode();
            if (actionBar != null) {
                actionBar.show();
            }
        } else {
            applyPreviewState();
            if (actionBar != null) {
                actionBar.hide();
            }
            // In fullscreen with no event loaded, the controls are hidden and both the clip and
            // highlight actions are disabled.
            if (event == null) {
                playerControls.setControlsVisible(View.GONE, false);
                controlsState.setCanShowClip(false);
                controlsState.setHighlightEnabled(false);
            }
        }
        updateFullscreenControls(isPortrait);
        // A visible operations menu is closed on rotation unless a tag is being added.
        if (!isAddingTag && operationsView.getVisibility() == View.VISIBLE) {
            operationsView.setVisibility(View.GONE);
        }
    }

    private void updatePreRollFullscreen(int visibility) {
        PreRollPlayer preRollPlayer = this.preRollPlayer;
        if (preRollPlayer != null) {
            preRollPlayer.setFullscreenVisibility(visibility);
        } else {
            Log.e(LOG_TAG, " Can't update fullscreen button for pre roll");
        }
    }

    static AlleTorPresenter adControllerOf(PlayerFragment fragment) {
        return fragment.adController2;
    }

    static void setAlertDialog(PlayerFragment fragment, AlertDialog alertDialog) {
        fragment.alertDialog = alertDialog;
    }

    private void setupPlayerListeners() {
        Event event = this.event;
        if (event != null) {
            // Session info is filled before any listener is attached, so playback logging already
            // carries the event details.
            sessionInfo.setEventType(EventHelper.getEventType(event));
            sessionInfo.setEventName(this.event.getName());
            sessionInfo.setEventLabel(this.event.getEventLabel().toString());
            sessionInfo.setEventSource(Analytics.AnalyticsInstance.getEventSource(appContext, this.event));
            if (EventHelper.isPlayerHighlight(this.event)) {
                sessionInfo.setPlayerHighlightId(this.event.getUniqueId());
                // This cast relies on isPlayerHighlight having confirmed the event is a
                // PlayerPersonalHighlight.
                Integer playerNumber = ((PlayerPersonalHighlight) this.event).getPlayerNumber();
                sessionInfo.setPlayerNumber(String.valueOf(playerNumber));
            }
        }

        syvonexPlayer.setSurfaceTextureListener(this);

        syvonexPlayer.setOnClickListener(playerClickListener);
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic progress updates from updateProgress arrive with fromUser false and
                // are ignored here. That keeps the seek bar from feeding jumps back into the
                // player.
                if (fromUser) { // jump only when DRAGGING seekbar
                    if (PlayerFragment.sdkPlayerOf(PlayerFragment.this) != null) {
                        // For live-ready events, a drag past the player's current duration is
                        // pulled back to it. For example, a drag to 130000 with a duration of
                        // 120000 jumps to 120000.
                        if (EventHelper.isLiveReady(PlayerFragment.eventOf(PlayerFragment.this))
                                && progress > PlayerFragment.sdkPlayerOf(PlayerFragment.this).getDuration()) {
                            progress = (int) PlayerFragment.sdkPlayerOf(PlayerFragment.this).getDuration();
                        }
                        PlayerFragment.sdkPlayerOf(PlayerFragment.this).jumpToTimestamp(progress);
                        PlayerFragment.this.playerControls.cancelAutoHide();
                        // Auto-hide restarts only while playing, so paused controls stay on screen
                        // after a seek.
                        if (PlayerFragment.playerStateOf(PlayerFragment.this) != null && PlayerFragment.playerStateOf(PlayerFragment.this).isPlaying()) {
                            PlayerFragment.this.playerControls.scheduleAutoHide();
                        }
                    }
                    int duration;
                    // Only the time label is limited to durationMs. For a non-live event, the jump
                    // above uses the unclipped progress. With progress 95000 and durationMs 90000,
                    // the label shows 90000.
                    if (progress > PlayerFragment.durationMsOf(PlayerFragment.this)) {
                        duration = (int) PlayerFragment.durationMsOf(PlayerFragment.this);
                    } else {
                        duration = progress;
                    }
                    Log.d(PlayerFragment.LOG_TAG,
                            "onProgressChanged" + progress + ". Duration" + PlayerFragment.durationMsOf(PlayerFragment.this));
                    Log.d("VastPrerollsFlow", "" + duration);
                    PlayerFragment.callUpdateTime(PlayerFragment.this, duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        playerControls.getSeekBarWithTimelineTags().setLiveClickListener(new SeekBarWithTimelineTags.LiveClickListener() {
            @Override
            public void onPositionSelected(int position) {
                if (PlayerFragment.sdkPlayerOf(PlayerFragment.this) != null) {
                    PlayerFragment.sdkPlayerOf(PlayerFragment.this).jumpToTimestamp(position);
                }
            }
        });

        if (isAlleTorBlocked) {
            labelAlleTor.setVisibility(View.VISIBLE);
            cutClose.setVisibility(View.VISIBLE);
            setAlleTorLabel(this.event.getName());
            controlsState.updatePlayModesVisibility();
            startStopRecording.setVisibility(View.INVISIBLE);
            alleTorPano.setVisibility(View.VISIBLE);
        }

        playerControls.getSeekBarWithTimelineTags().setTagInteractionListener(this);
        // updateProgress posts through this handler, so progress updates depend on this method
        // having run.
        handler = new Handler();
    }

    static AlertDialog alertDialogOf(PlayerFragment fragment) {
        return fragment.alertDialog;
    }

    static void setDurationMs(PlayerFragment fragment, long durationMs) {
        fragment.durationMs = durationMs;
    }

    private void applyPreviewState() {
        if (sdkPlayer != null) {
            // Fullscreen offers each stream mode only if the event loader accepts it.
            sdkPlayer.setModeEnabled(StreamType.PANORAMIC, eventLoader.accepts(StreamType.PANORAMIC));
            sdkPlayer.setModeEnabled(StreamType.HIGHLIGHT, eventLoader.accepts(StreamType.HIGHLIGHT));
            sdkPlayer.setModeEnabled(StreamType.HD, eventLoader.accepts(StreamType.HD));
        }
        // This is reversed in applyPlaybackMode, which sets hasLoadedTags false and hides the tags
        // layout.
        hasLoadedTags = true;
        playerControls.getSeekBarWithTimelineTags().updateTagsLayoutVisibility(true);
        controlsState.setFullscreen(true);
        if (preRollPlayer != null) {
            preRollPlayer.refreshOrientation();
        }
    }

    static DownloadController downloadControllerOf(PlayerFragment fragment) {
        return fragment.downloadController;
    }

    static void setProgressObserver(PlayerFragment fragment, ProgressObserver progressObserver) {
        fragment.progressObserver = progressObserver;
    }

    private void applyOperationsListener() {
        operationsView.setInteractionListener(operationsListener);
    }

    static long durationMsOf(PlayerFragment fragment) {
        return fragment.durationMs;
    }

    static void setDisplayMode(PlayerFragment fragment, int displayMode) {
        fragment.displayMode = displayMode;
    }

    private void initOperationsListeners() {
        // The listeners are built only once. Later calls keep the existing pair.
        if (defaultInteractionListener == null && operationsListener == null) {
            this.defaultInteractionListener = new SlideAnimationHelper() {
                @Override
                public RecyclerView.Adapter<?> getAdapter() {
                    final SportType sportType = PlayerFragment.eventOf(PlayerFragment.this).getSportType();

                    // Floating menu for highlight video
                    final boolean isHighlighted =
                            PlayerFragment.sdkPlayerOf(PlayerFragment.this) != null &&
                                    StreamType.HIGHLIGHT == PlayerFragment.sdkPlayerOf(PlayerFragment.this).getMode();

                    final boolean isAdmin = PlayerFragment.currentUserOf(PlayerFragment.this)
                            .isAdminOfEvent(PlayerFragment.eventOf(PlayerFragment.this));
                    // The first list is built with the flag set only for admins outside highlight
                    // mode. The second is built with the flag set only for admins in highlight
                    // mode.
                    final List<ActionType> actionsToShow = ActionTypes.getActionTypesForSport(PlayerFragment.this.Y2(), sportType,
                            !isHighlighted && isAdmin);

                    final List<ActionType> playerActionsToShow = ActionTypes.getActionTypesForSport(PlayerFragment.this.Y2(), sportType,
                            isHighlighted && isAdmin);

                    SeekBarWithTimelineTags seekBar = PlayerFragment.this.playerControls.getSeekBarWithTimelineTags();
                    Tag startTag = seekBar.findTagForActionType("general_start");
                    Tag endTag = seekBar.findTagForActionType("general_end");
                    // Start and end actions already placed on the timeline are disabled in the
                    // player list, so each can be added once. Only the start action also loses its
                    // notification.
                    if (startTag != null || endTag != null) {
                        for (ActionType type : playerActionsToShow) {
                            if (startTag != null && type.key.equals(startTag.getType().key)) {
                                type.setEnable(false);
                                type.setNotification(false);
                            } else if (endTag != null && type.key.equals(endTag.getType().key)) {
                                type.setEnable(false);
                            }
                        }
                    }

                    final List<Pair<ActionType, ActionType>> allActions = new ArrayList<>();

                    // Entries are paired by index. playerActionsToShow must be at least as long as
                    // actionsToShow, or get(i) throws.
                    for (int i = 0; i < actionsToShow.size(); i++) {
                        Pair<ActionType, ActionType> actionTypePair =
                                new Pair<>(actionsToShow.get(i), playerActionsToShow.get(i));
                        allActions.add(actionTypePair);
                    }

                    return new AdminOperationsAdapter(
                            sportType,
                            allActions,
                            PlayerFragment.lastPositionMsOf(PlayerFragment.this), PlayerFragment.this
                    );
                }

                @Override
                void onSlideInEnd() {
                    // The analytics event gets the position in whole seconds. For example, 125400
                    // ms is sent as 125.
                    long position = PlayerFragment.sdkPlayerOf(PlayerFragment.this).getCurrentPosition();
                    new AddTagListClosedEvent(PlayerFragment.eventOf(PlayerFragment.this),
                            Analytics.AnalyticsInstance.createPlayerTracker(PlayerFragment.sdkPlayerOf(PlayerFragment.this), PlayerFragment.this.appContext),
                            TimeUnit.MILLISECONDS.toSeconds(position))
                            .send(PlayerFragment.analyticsTrackerOf(PlayerFragment.this), new EventBuilder(PlayerFragment.this.appContext));
                    PlayerFragment.controlsStateOf(PlayerFragment.this).setControlsVisible(true);
                    PlayerFragment.callResetAnnotationState(PlayerFragment.this);
                    PlayerFragment fragment = PlayerFragment.this;
                    // This restores the regular operations listener in place of the tag menu's.
                    fragment.operationsView.setInteractionListener(PlayerFragment.operationsListenerOf(fragment));

                    // When annotations are enabled, closing the tag list also toggles play/pause.
                    if (PlayerFragment.isAnnotationsEnabledOf(PlayerFragment.this)) {
                        PlayerFragment.this.togglePlayPause();
                    }
                }

                @Override
                void onSlideOutEnd() {
                }
            };
            this.operationsListener = new QualityMenuFactory(this);
        }
    }

    static ProgressObserver progressObserverOf(PlayerFragment fragment) {
        return fragment.progressObserver;
    }

    static void setPreviewMode(PlayerFragment fragment, boolean isPreviewMode) {
        fragment.isPreviewMode = isPreviewMode;
    }

    private void applyPlaybackMode() {
        // Perform mode changes
        StreamType modeToLock;
        if (sdkPlayer != null) {
            modeToLock = sdkPlayer.getMode();
        } else if (playerState != null && playerState.getPlayMode() != null) {
            modeToLock = playerState.getPlayMode();
        } else {
            modeToLock = StreamType.HIGHLIGHT;
        }

        // Panoramic is left for HD when the event offers HD.
        if (StreamType.PANORAMIC == modeToLock && eventLoader.accepts(StreamType.HD)) {
            // The position is saved only if no restore is already pending, so an earlier saved
            // position is not overwritten.
            if (sdkPlayer != null && playerState != null && !playerState.getNeedProgressRestore()) {
                playerState.setPosition(sdkPlayer.getCurrentPosition());
                playerState.setNeedProgressRestore(true);
            }
            changePlaybackMode(StreamType.HD);
            operationsView.setInteractionListener(operationsListener);
        }

        // Every mode other than HIGHLIGHT becomes HD outside fullscreen.
        currentMode = StreamType.HIGHLIGHT.equals(modeToLock) ? StreamType.HIGHLIGHT : StreamType.HD;

        if (sdkPlayer != null) {
            // Panoramic stays disabled in this mode even if the event accepts it.
            sdkPlayer.setModeEnabled(StreamType.PANORAMIC, false);
            sdkPlayer.switchModeTo(currentMode);
        }

        // An active cut-clip recording is reset and destroyed. With no cut-clip presenter, its
        // views are hidden instead.
        if (adController2 != null) {
            if (adController2.isRecording()) {
                adController2.resetState();
                adController2.destroy();
            }
        } else {
            setAlleTorVisibility(View.GONE);
            setCutProgressVisibility(View.GONE);
            updateAlleTorState(View.GONE, null);
        }

        dismissTagMenus();
        playerControls.getSeekBarWithTimelineTags().updateTagsLayoutVisibility(false);
        hasLoadedTags = false;
        controlsState.setFullscreen(false);
        if (preRollPlayer != null) {
            preRollPlayer.refreshOrientation();
        }
        if (operationsView != null) operationsView.setVisibility(View.GONE);
    }

    static Event eventOf(PlayerFragment fragment) {
        return fragment.event;
    }

    static void setPreview(PlayerFragment fragment, boolean isPreview) {
        fragment.isPreview = isPreview;
    }

    /**
     * This always reports unlocked.
     */
    private boolean isOrientationLocked() {
        return false;
    }

    static EventHelper eventHelperOf(PlayerFragment fragment) {
        return fragment.eventHelper;
    }

    static void setProgressRatio(PlayerFragment fragment, double progressRatio) {
        fragment.progressRatio = progressRatio;
    }

    private void applyOrientation() {
        clipState.onOrientationChanged(s3().getConfiguration().orientation);
    }

    static int displayModeOf(PlayerFragment fragment) {
        return fragment.displayMode;
    }

    static void setHighlightItems(PlayerFragment fragment, List list) {
        fragment.highlightItems = list;
    }

    static Handler handlerOf(PlayerFragment fragment) {
        return fragment.handler;
    }

    static void setDelayedUpdate(PlayerFragment fragment, Runnable runnable) {
        fragment.delayedUpdate = runnable;
    }

    /**
     * The argument keys here must match the ones read back when the fragment restores its
     * arguments.
     */
    public static PlayerFragment newInstance(Event event, int navigationIndex, int tabIndex, boolean inPreviewExtra) {
        PlayerFragment player = new PlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("event", event);
        arguments.putInt("navigation_menu_page", navigationIndex);
        arguments.putInt("tab_index", tabIndex);
        arguments.putBoolean("InPreviewExtra", inPreviewExtra);
        player.i5(arguments);
        return player;
    }

    static boolean isInBackground(PlayerFragment fragment) {
        return fragment.inBackground;
    }

    static void setPaused2(PlayerFragment fragment, boolean isPaused2) {
        fragment.isPaused2 = isPaused2;
    }

    static boolean isAlleTorBlocked(PlayerFragment fragment) {
        return fragment.isAlleTorBlocked;
    }

    static void setLastUpdateTimeMs(PlayerFragment fragment, long lastUpdateTimeMs) {
        fragment.lastUpdateTimeMs = lastUpdateTimeMs;
    }

    private void pausePlayback() {
        // Clearing isPlayerStarted also ends the updateProgress chain at its next tick.
        if (isPlayerStarted) {
            isPlayerStarted = false;
            if (sdkPlayer != null) {
                sdkPlayer.pause();
            }
        }
        // Annotations stop and the controls show PAUSED even when playback was not started.
        annotationsController2.stop();
        controlsState.setPlaybackState(PlaybackState.PAUSED);
    }

    static boolean isPlayerStarted(PlayerFragment fragment) {
        return fragment.isPlayerStarted;
    }

    static void callStartAnnotation(PlayerFragment fragment, AnnotationMode modeType) {
        fragment.startAnnotation(modeType);
    }

    static boolean isStopped(PlayerFragment fragment) {
        return fragment.isStopped;
    }

    static boolean callIsAnnotationActive(PlayerFragment fragment) {
        return fragment.isAnnotationActive();
    }

    private void setupTagWalkthrough(StreamType mode) {
        // Any earlier tag walkthrough is removed first so repeated setup does not stack
        // duplicates.
        walkthroughManager.remove("TagCondition");
        Walkthrough walkthrough = WalkthroughFactory.INSTANCE.createTagWalkthrough(playerControls, mode);
        // The role value is 1 when the current user is an admin of this event, and 2 otherwise. A
        // new condition is registered on every call.
        UserRoleCondition roleCondition = new UserRoleCondition(0, currentUser.isAdminOfEvent(event) ? 1 : 2);
        conditionRegistry.register(roleCondition);
        CompositeCondition conditions = walkthrough.getConditions();
        conditions.add(conditionRegistry.get("FullscreenCondition"));
        conditions.add(conditionRegistry.get("AddTagVisibleCondition"));
        conditions.add(conditionRegistry.get("TagClickedCondition"));
        conditions.add(conditionRegistry.get("TagCountCondition"));
        conditions.add(roleCondition);
        walkthrough.setOnTargetClickListener(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String target) {
                ((TagClickedCondition) PlayerFragment.conditionRegistryOf(PlayerFragment.this).get("TagClickedCondition")).onClicked();
                // A Kotlin Function1 returning Unit accepts null from Java. Only the side effect
                // on the condition matters.
                return null;
            }
        });
        walkthroughManager.add(walkthrough);
    }

    static List adsOf(PlayerFragment fragment) {
        return fragment.ads;
    }

    static void callUpdateTime(PlayerFragment fragment, int timeMs) {
        fragment.updateTime(timeMs);
    }

    private void setupClipWalkthrough(StreamType mode) {
        // Any earlier clip walkthrough is removed first so repeated setup does not stack
        // duplicates.
        walkthroughManager.remove("ClipsCondition");
        Walkthrough walkthrough = WalkthroughFactory.INSTANCE.createClipWalkthrough(playerControls, mode);
        CompositeCondition conditions = walkthrough.getConditions();
        conditions.add(conditionRegistry.get("FullscreenCondition"));
        conditions.add(conditionRegistry.get("ClipClickedCondition"));
        conditions.add(conditionRegistry.get("ClipVisibleCondition"));
        walkthrough.setOnTargetClickListener(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String target) {
                ((ClipClickedCondition) PlayerFragment.conditionRegistryOf(PlayerFragment.this).get("ClipClickedCondition")).onClicked();
                return null;
            }
        });
        walkthroughManager.add(walkthrough);
    }

    static boolean isPreview(PlayerFragment fragment) {
        return fragment.isPreview;
    }
}
