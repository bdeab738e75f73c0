package com.syvonex.player.ui.event;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import butterknife.BindView;

import activity.ActivityListener;
import ads.AdPresenter;
import ads.AdView;
import analytics.EventBuilder;
import analytics.TimeTracker;
import background.BackgroundPlayer;
import app.setup.PresenterFragment;
import app.setup.Toggleable;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubTarget;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.api.model.events.AlleTorData;
import com.syvonex.player.core.api.model.events.HighlightData;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.Tag;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.menu.AdminOperationsAdapter;
import com.syvonex.player.ui.event.player.PlaybackState;
import com.syvonex.player.ui.event.player.PlayerClipSavingState;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerEndState;
import com.syvonex.player.ui.event.player.PlayerRecordingState;
import com.syvonex.player.ui.event.player.PlayerState;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;
import com.syvonex.player.ui.event.pre_roll.PreRollState;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;
import config.AppConfig;
import alletor.ClipPullView;
import alletor.ClipPuller;
import app.alletor.CreateAlleTorPresenter;
import app.alletor.CreateAlleTorView;
import app.alletor.PlaybackCallbacks;
import app.alletor.StatusListener;
import deeplink2.SharedHighlightLinkView;
import dialogs.ClipNameDialog;
import eventplayer.EventLoader;
import app.events.presenter.EventPlayerView;
import eventplayer.EventPresenter;
import eventplayer.PlaybackStateView;
import app.events.presenter.TimestampView;
import app.events3.EventStore;
import features.RecordingSupport;
import highlight.presenter.CreateHighlightPresenter;
import highlight.presenter.CreateHighlightView;
import app.ui.AnnotationMenuLayouter;
import logging.TaggedLogger;
import overlay.OverlayMode;
import overlay.OverlayPresenter;
import overlay.OverlayRenderer;
import overlay.OverlayView;
import app.prefs.ClipRecorder;
import recording.ClipRecorderListener;
import recording.LocalClipRecorder;
import recording.StreamClipRecorder;
import session.SessionManager;
import sidemenu.SideMenuController;
import storage.LocalStore;
import app.tagedit.controller.EditTagPresenter;
import app.tags.TagsPresenter;
import app.tags.TagsView;
import highlight.analytics.HighlightFromTagsBackClicked;
import highlight.analytics.HighlightFromTagsCreateConfirmed;
import app.userprofile.UserDataView;
import util.ClipNameUtils;
import util.KeyboardUtils;
import util.PlaybackUtils;
import vast.ReplayController;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fragment that hosts event playback together with pre-roll ads, tag editing, highlight and
 * cut-clip creation, clip recording and overlays. The static "...Of" methods give the anonymous
 * listeners below access to private fields and methods through the fragment instance.
 */
public class PlayerFragment extends PresenterFragment implements SyvonexPlayer.SurfaceListener,
        SeekBarWithTimelineTags.TagInteractionListener, ActivityListener,
        CompoundButton.OnCheckedChangeListener, EventPlayerView, UserDataView,
        Toggleable, ClubInfoView<ClubTarget>, StatusListener,
        PlaybackCallbacks, AdminOperationsAdapter.OnTagAddedListener, TagsView, PlaybackStateView,
        PreRollPlayer.PreRollListener, TimestampView, AdView,
        PlayerControls.PlayerControlsListener, ClipRecorderListener, ClipPullView,
        CreateHighlightView, EventSink, CreateAlleTorView, OverlayView,
        SharedHighlightLinkView {

    public static final String LOG_TAG = PlayerFragment.class.getSimpleName();

    private OperationsView.OperationsListener operationsListener;
    private OperationsView.OperationsListener adminOperationsListener;
    private ClipPuller clipPuller;

    private PreRollPlayer preRollPlayer;

    // metrics
    private MixpanelAPI analyticsTracker;

    private SyvonexPlayerController syvonexProcessor;

    // region States
    private PlayerState playerState;
    private ReplayController adController;
    private SideMenuController sideMenuController;
    private boolean isPlayerStarted;
    private TagsPresenter tagsPresenter;
    private OverlayPresenter overlayPresenter;
    private OverlayRenderer overlayRenderer;

    private Handler handler;
    private Runnable delayedUpdate;
    private Event event;

    // pre roll
    @BindView(R.id.adPlayer)
    SyvonexPlayer adSyvonexPlayer;

    private EventPresenter eventPresenter;
    private User currentUser;
    private LocalStore localStore;

    @BindView(R.id.highlight_screen_view)
    HighlightScreenView highlightScreenView;

    private int seekPosition;
    private ClubEntity club;

    // clip editing
    private PlayerControlsViewModel controlsState;

    private boolean isSeeking;
    private AdPresenter adPresenter;
    private SessionManager sessionManager;
    private EventLoader<Event> eventLoader;
    private ClipNameDialog clipNameDialog;

    // player controls & operations
    @BindView(R.id.operationView)
    OperationsView operationsView;

    private EditTagPresenter editTagPresenter;

    @BindView(R.id.player)
    SyvonexPlayer syvonexPlayer;

    @BindView(R.id.playback_controls)
    PlayerControls playerControls;

    @BindView(R.id.root)
    public FrameLayout root;

    private com.facebook.CallbackManager callbackManager;
    private EventStore eventStore;

    @BindView(R.id.surface_annotations)
    SurfaceAnnotationsView surfaceAnnotations;

    private ClipRecorder clipRecorder;
    private long playbackStartTime;
    /**
     * Ads are peeked and removed only once they play, in FIFO order.
     */
    private final Queue<Ad> adQueue = new LinkedList<>();
    private boolean isStopped = false;
    private JSONObject analyticsProperties = new JSONObject();
    private PlayerClipSavingState clipSavingState = new PlayerClipSavingState(null);
    /**
     * The interval of 5000 ms is used for debouncing.
     */
    private TimeTracker debounceTimer = new TimeTracker(5000L);
    /**
     * A value of -1 means no seek is pending. restoreFullScreenLayout consumes the value.
     */
    private int pendingSeekMs = -1;
    private long lastUpdateTime = 0L;
    private OrientationHelper orientationHelper = new OrientationHelper();
    private boolean hasStartedPlayback = false;

    /**
     * Show create Highlight screen view
     */
    private void showHighlightScreen() {
        setControlsVisibility(View.GONE);
        // Playback is paused while the highlight screen is open. Back and create resume it only if
        // it is not already running.
        if (isPlayerStarted) {
            togglePlayPause();
        }
        highlightScreenView.getHighlightSettingsView().nameInput.setText(event.getName());
        // The cursor is placed at the end of the prefilled event name.
        highlightScreenView.getHighlightSettingsView().nameInput.setSelection(event.getName().length());
        highlightScreenView.getHighlightSettingsView().setEnableErrorIndicator(false);
        highlightScreenView.setOnHighlightScreenInteractionListener(new HighlightScreenView.HighlightScreenInteractionListener() {
            @Override
            public void onImmersiveChanged(boolean isImmersive) {
                orientationHelperOf(PlayerFragment.this).setImmersive(isImmersive);
            }

            @Override
            public void onBackClicked() {
                setControlsVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboard(highlightScreenView);
                highlightScreenView.setVisibility(View.GONE);
                if (!isPlayerStartedOf(PlayerFragment.this)) {
                    togglePlayPause();
                }
                // After the screen closes, the first saved clip is applied again, if there is one.
                if (!clipSavingStateOf(PlayerFragment.this).clipsByKey.isEmpty()) {
                    applyClipOf(PlayerFragment.this, clipSavingStateOf(PlayerFragment.this).clipsByKey.values().iterator().next());
                }
                new HighlightFromTagsBackClicked(eventOf(PlayerFragment.this)).send(analyticsTrackerOf(PlayerFragment.this), new EventBuilder(errorReporter));
            }

            @Override
            public void onCreateClicked(HighlightScreenView.HighlightSettings highlightSettings) {
                HighlightData highlightData = new HighlightData(highlightSettings.getName(),highlightSettings.getUseMusic(),highlightSettings.getAddGraphics(),eventOf(PlayerFragment.this).getUniqueId(),"cloud", "highlight");
                // The presenter is created once and reused. Later confirmations only replace its
                // highlight data.
                if (createHighlightPresenterOf(PlayerFragment.this) == null) {
                    setCreateHighlightPresenterOf(PlayerFragment.this, CreateHighlightPresenter.Companion.create(presenterFactory, PlayerFragment.this, highlightData));
                } else {
                    createHighlightPresenterOf(PlayerFragment.this).setHighlightData(highlightData);
                }
                createHighlightPresenterOf(PlayerFragment.this).start();
                highlightScreenView.setVisibility(View.GONE);
                setControlsVisibility(View.VISIBLE);
                if (!isPlayerStartedOf(PlayerFragment.this)) {
                    togglePlayPause();
                }
                KeyboardUtils.hideKeyboard(highlightScreenView);

                if (!clipSavingStateOf(PlayerFragment.this).clipsByKey.isEmpty()) {
                    applyClipOf(PlayerFragment.this, clipSavingStateOf(PlayerFragment.this).clipsByKey.values().iterator().next());
                }
                // The name counts as edited whenever the confirmed name differs from the event
                // name.
                final boolean isNameEdited = !eventOf(PlayerFragment.this).getName().equals(highlightSettings.getName());
                // The confirmation analytics event is not sent for player highlights.
                if (!EventStore.isPlayerHighlight(eventOf(PlayerFragment.this))) {
                    new HighlightFromTagsCreateConfirmed(eventOf(PlayerFragment.this), isNameEdited, highlightSettings.getUseMusic())
                            .send(analyticsTrackerOf(PlayerFragment.this), new EventBuilder(errorReporter));
                }
            }
        });
        highlightScreenView.setVisibility(View.VISIBLE);

        // The operations view is hidden so it does not remain visible over the highlight screen.
        if (operationsView != null && operationsView.getVisibility() == View.VISIBLE) {
            operationsView.setVisibility(View.GONE);
        }
    }

    /**
     * Show Ad
     */
    private boolean playVastAd(Ad ad) {

        if (adSyvonexPlayer == null) {
            Log.d(LOG_TAG, "showVastAdvertisement: ad is skipped.. Player is null...");
            return false;
        }

        // Ads are never played over highlight streams.
        if (syvonexProcessor.getMode() == StreamType.HIGHLIGHT) {
            Log.d(LOG_TAG, "showVastAdvertisement: ad is skipped.. Playmode is highlight...");
            return false;
        }

        // If the ad controller cannot be built, the ad is skipped. The controller is built once
        // and reused for later ads.
        try {

            if (adController == null) {

                adController = new ReplayController(getContext(), adSyvonexPlayer,
                        adSyvonexPlayer.getTextureView(), new ReplayController.ViewCallbacks() {
                });

                adController.setReplayListener(new ReplayController.ReplayListener() {
                });
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        Log.d("prerollstarted", "showVastAdvertisement: url = " + ad.url);
        adController.load(ad.url);
        // A failure to start returns false. showPreRollAds then keeps the ad queued and falls back
        // to normal playback.
        try {
            adController.play();
            return true;
        } catch (IllegalArgumentException e) {
            // the ad could not be started
        }

        return false;
    }

    static boolean hasStartedPlaybackOf(PlayerFragment playerFragment) {
        return playerFragment.hasStartedPlayback;
    }

    static boolean applyClipOf(PlayerFragment playerFragment, PersonalClip clip) {
        return playerFragment.applyClip(clip);
    }

    private void recreatePlaybackController() {
        if (syvonexProcessor != null) {
            // The recorder is replaced and prepared before the pause, so the new recorder sees the
            // pause.
            clipRecorder = createPlaybackController();
            clipRecorder.prepareRecording();

            if (isPlayerStarted) {
                togglePlayPause();
            }
        }

        if (operationsView != null && operationsView.getVisibility() == View.VISIBLE) {
            operationsView.setVisibility(View.GONE);
        }
    }

    private void showPreRollAds() {
        Log.d("prerollstarted", "showVastPreRollAdvertisements: prerollplayer =" + (preRollPlayer == null));
        if (preRollPlayer != null) {
            PreRollState state = preRollPlayer.getState();
            // No queued ad is started while a pre-roll is starting or playing, so two ad players
            // never run at once.
            if (state == PreRollState.STARTING || state == PreRollState.STARTED) {
                Log.d(LOG_TAG, "Skip ad.. pre Roll is playing right now...");
                return;
            }
        }

        // Show Vast Advertisement
        Ad adv = adQueue.peek();
        // The ad is removed from the queue only after it actually starts. A failed ad stays at the
        // head and playback starts instead.
        if (adv != null && playVastAd(adv)) {
            adQueue.remove();
            return;
        }

        // otherwise start playback
        if (isPlayerStarted) return;

        togglePlayPause();
    }

    static TagsPresenter tagsPresenterOf(PlayerFragment playerFragment) {
        return playerFragment.tagsPresenter;
    }

    static void restoreUiOf(PlayerFragment playerFragment) {
        playerFragment.restoreUi();
    }

    private void hideOverlayUi() {
        controlsState.setControlsVisible(false);
        resetControlsState();
    }

    private void startPlaybackSync(String syncId) {
        // The puller is created once, on the first sync, and then reused.
        if (clipPuller == null) {
            synchronized (this) {
                if (clipPuller == null) {
                    clipPuller = new ClipPuller(getCommonFactory(), this, handler);
                }
            }
        }

        clipPuller.pull(syncId);
        // After a pull, the first saved clip is applied again, if there is one.
        if (!clipSavingState.clipsByKey.isEmpty()) {
            applyClip(clipSavingState.clipsByKey.values().iterator().next());
        }

    }

    static long lastUpdateTimeOf(PlayerFragment playerFragment) {
        return playerFragment.lastUpdateTime;
    }

    static void hideUiOf(PlayerFragment playerFragment) {
        playerFragment.hideUi();
    }

    // region Annotations

    private void restoreFullScreenLayout() {
        overlayPresenter.reset();
        overlayRenderer.clear();
        sideMenuController.reset();
        AnnotationMenuLayouter annotationMenuLayouter = AnnotationMenuLayouter.INSTANCE;
        AnnotationMenuLayouter.AnnotationMenuSize menuSize = AnnotationMenuLayouter.AnnotationMenuSize.FULL;
        // The player and the annotation surface both return to the full-size layout.
        annotationMenuLayouter.applyToView(menuSize, syvonexPlayer);
        annotationMenuLayouter.applyToView(menuSize, surfaceAnnotations);

        // Seek back to the saved position, if any
        if(syvonexProcessor != null) {
            if (pendingSeekMs != -1) {
                syvonexProcessor.jumpToTimestamp(pendingSeekMs);
            }
        }
        // This is reset even when there is no processor, so a stale position is never applied on a
        // later restore.
        pendingSeekMs = -1;

        // Restore the player's click listener
        syvonexPlayer.setOnClickListener(playerClickListener);

    }

    //endregion

    private void openTagEditor(Tag tagEvent) {
        if (syvonexProcessor == null) {
            Log.w(LOG_TAG, "Can not get Syvonex processor");
            return;
        }
        // A negative duration would make the end-time default below negative, so the editor is not
        // opened.
        if (syvonexProcessor.getDuration() < 0) {
            Log.w(LOG_TAG, "Can not show edit tag screen. Duration is < 0");
            return;
        }

        resetControlsState();
        controlsState.setEditTagScreenOpened(true);

            // Default start is the tag time capped by the sport's interval. With a 10 s interval,
            // a tag at 4000 ms gets 4000 and a tag at 30000 ms gets 10000, so the window never
            // reaches before the start of the stream.
            if (tagEvent.getStartTime() == null) {
                tagEvent.setStartTime(
                        Math.min(
                                tagEvent.getTime(),
                                (int) TimeUnit.SECONDS.toMillis(tagEvent.getSportType().timeInterval)));
            }

            // Default end is the time left after the tag, capped by the same interval. With a
            // 60000 ms duration, a tag at 55000 ms and a 10 s interval, it gets 5000. The result
            // is cast to int.
            if (tagEvent.getEndTime() == null) {
                tagEvent.setEndTime(
                        (int) Math.min(
                                syvonexProcessor.getDuration() - tagEvent.getTime(),
                                TimeUnit.SECONDS.toMillis(tagEvent.getSportType().timeInterval)));
            }

        try {

            // The editor works on a copy. The caller's tagEvent changes only in onTagSaved. Both
            // bounds are clamped to 0 or more, since the end default goes negative when the tag
            // time is past the duration.
            Tag tag = new Tag(  tagEvent);
            tag.setStartTime(Math.max(tagEvent.getStartTime(), 0));
            tag.setEndTime(Math.max(tagEvent.getEndTime(), 0));
            editTagPresenter = new EditTagPresenter(
                    orientationHelper,
                    root,
                    tag,
                    requireActivity().getRequestedOrientation(),
                    event,
                    analyticsTracker,
                    new EventBuilder(errorReporter),
                    new EditTagPresenter.EditTagListener() {

                        // Shared by save and close. It clears the editor flag, releases and drops
                        // the presenter, and resets annotation and seeking state.
                        private void cleanUp() {
                            controlsStateOf(PlayerFragment.this).setEditTagScreenOpened(false);

                            if (editTagPresenterOf(PlayerFragment.this) != null) {
                                editTagPresenterOf(PlayerFragment.this).release();
                            }

                            setEditTagPresenterOf(PlayerFragment.this, null);
                            resetAnnotationStateOf(PlayerFragment.this);
                            setSeekingOf(PlayerFragment.this, false);
                        }

                        @Override
                        public void onPauseRequested() {
                            if (isPlayerStartedOf(PlayerFragment.this)) {
                                pausePlaybackOf(PlayerFragment.this);
                            }
                        }


                        @Override
                        public void onResumeRequested() {
                            // A stopped player has to be started again from scratch. A paused one
                            // is resumed and its progress updates are rescheduled.
                            if (isStoppedOf(PlayerFragment.this)) {
                                Log.d(LOG_TAG, "startPlaying. playPause. isStopped");
                                startPlaying();
                            } else if (!isPlayerStartedOf(PlayerFragment.this)) {
                                resumePlaybackOf(PlayerFragment.this);
                                scheduleProgressUpdateOf(PlayerFragment.this);
                            }
                        }

                        @Override
                        public void onTagSaved(Tag tag) {
                            tagsPresenterOf(PlayerFragment.this).updateTag(tag);

                            tagEvent.setStartTime(tag.getStartTime());
                            tagEvent.setEndTime(tag.getEndTime());
                            tagEvent.setTime(tag.getTime());

                            cleanUp();
                        }

                        @Override
                        public void onAlleTorRequested(int startTime, int endTime) {
                            if (createAlleTorPresenterOf(PlayerFragment.this) == null) {
                                setCreateAlleTorPresenterOf(PlayerFragment.this, new CreateAlleTorPresenter(PlayerFragment.this, presenterFactory));
                            }

                            // The clip mode comes from the live processor first, then from the
                            // saved player state. If neither is there, it is reported and falls
                            // back to HD.
                            StreamType clipMode = null;
                            if (syvonexProcessorOf(PlayerFragment.this) != null) {
                                clipMode = syvonexProcessorOf(PlayerFragment.this).getMode();
                            } else if (playerStateOf(PlayerFragment.this) != null) {
                                clipMode = playerStateOf(PlayerFragment.this).getPlayMode();
                            } else {
                                errorReporter.reportNonFatal(new IllegalStateException(" Undefined PlayMode during clipping"));
                                clipMode = StreamType.HD;
                            }
                            // Millisecond bounds are truncated to whole seconds. For example,
                            // 12500 ms becomes 12 s.
                            AlleTorData data = new AlleTorData(
                                    ClipNameUtils.buildClipName(eventOf(PlayerFragment.this), (long) startTime, (long) endTime),
                                    eventOf(PlayerFragment.this).getUniqueId(),
                                    TimeUnit.MILLISECONDS.toSeconds(startTime), TimeUnit.MILLISECONDS.toSeconds(endTime),
                                    "hd", PlaybackUtils.getStreamSource(eventOf(PlayerFragment.this), clipMode));

                            createAlleTorPresenterOf(PlayerFragment.this).setAlleTorData(data);
                            createAlleTorPresenterOf(PlayerFragment.this).start();

                            if (clipRecorderOf(PlayerFragment.this) == null) {
                                setClipRecorderOf(PlayerFragment.this, createClipRecorderOf(PlayerFragment.this));
                            }
                        }

                        @Override
                        public void onClosed() {
                            cleanUp();
                        }

                        @Override
                        public long getCurrentPosition() {
                            // -1 signals that there is no processor. seekTo ignores -1.
                            return syvonexProcessorOf(PlayerFragment.this) != null ? syvonexProcessorOf(PlayerFragment.this).getCurrentPosition() : -1;
                        }

                        @Override
                        public void seekTo(long timestamp) {
                            if (timestamp != -1 && syvonexProcessorOf(PlayerFragment.this) != null) {
                                syvonexProcessorOf(PlayerFragment.this).jumpToTimestamp(timestamp);
                                SeekBarWithTimelineTags seekBarWithTimelineTags = playerControls.getSeekBarWithTimelineTags();
                                seekBarWithTimelineTags.setProgress((int) timestamp);
                                // The seek bar and seeking flag are updated here along with the
                                // player, so progress updates reflect the chosen position.
                                setSeekingOf(PlayerFragment.this, true);
                                setSeekPositionOf(PlayerFragment.this, (int) timestamp);
                            }
                        }
                    }
            );

            // The current position, duration and mode are pushed before show, so the editor opens
            // in sync with playback.
            editTagPresenter.onPlaybackProgress(
                    syvonexProcessor.getCurrentPosition(),
                    (int) syvonexProcessor.getDuration(),
                    syvonexProcessor.getMode());

            editTagPresenter.show();

        } catch (Exception ex) {
            errorReporter.reportException(ex);
        }
    }

    static TimeTracker debounceTimerOf(PlayerFragment playerFragment) {
        return playerFragment.debounceTimer;
    }

    static void bindEventOf(PlayerFragment playerFragment, Event event) {
        playerFragment.bindEvent(event);
    }

    private void stopAndHideUi() {
        startPlaying();
        togglePlayPause();
    }

    static ReplayController adControllerOf(PlayerFragment playerFragment) {
        return playerFragment.adController;
    }

    static LocalStore localStoreOf(PlayerFragment playerFragment) {
        return playerFragment.localStore;
    }

    static boolean playVastAdOf(PlayerFragment playerFragment, Ad ad) {
        return playerFragment.playVastAd(ad);
    }

    // Replaces any pending progress update with a new one
    private void scheduleProgressUpdate() {
        // Only one progress update is ever pending. The previous one is dropped before the new one
        // is posted to run on the handler's thread.
        if (delayedUpdate != null) {
            handler.removeCallbacks(delayedUpdate);
        }
        delayedUpdate = new Runnable() {
            @Override
            public void run() {
                updateProgressOf(PlayerFragment.this);
            }
        };
        handler.post(delayedUpdate);
    }

    static OperationsView.OperationsListener adminOperationsListenerOf(PlayerFragment playerFragment) {
        return playerFragment.adminOperationsListener;
    }

    static EventLoader eventLoaderOf(PlayerFragment playerFragment) {
        return playerFragment.eventLoader;
    }

    static void showPreRollAdsOf(PlayerFragment playerFragment) {
        playerFragment.showPreRollAds();
    }

    private ClipRecorder createPlaybackController() {
        TaggedLogger logger = new TaggedLogger(AppConfig.INSTANCE.getLogLevel(), LOG_TAG);
        if (RecordingSupport.INSTANCE.isLocalRecordingSupported(syvonexProcessor.getMode(), event.getEventLabel())) {
            PlayerRecordingState recordingState = playerState != null && playerState.getRecordingState() != null
                    ? playerState.getRecordingState() : new PlayerRecordingState();
            return new LocalClipRecorder(event, this, syvonexProcessor, this, this, controlsState, logger,
                    getCommonFactory(), analyticsProperties, recordingState);
        }
        return new StreamClipRecorder(getContext(), getCommonFactory(), syvonexProcessor, event, this, this,
                controlsState, this, logger);
    }

    private void stopPlayback(PlayerEndState endState) {
        Log.d(LOG_TAG, "stop:" + endState);

        // The stop work runs only on the first call. The flags, progress reset and end-state
        // handling below run on every call.
        if (!isStopped) {
            if (syvonexProcessor != null) {
                syvonexProcessor.stop();
            }

            handler.removeCallbacks(delayedUpdate);

            if (playerControls != null) {
                playerControls.cancelAutoHide();
            } else {
                Log.e(LOG_TAG, " Can't update PlayerControls state; PlayerControls == null");
            }
        }

        isStopped = true;
        isPlayerStarted = false;

        if (playerControls != null) {
            playerControls.getSeekBarWithTimelineTags().setProgress(0);
            updateTime(0);
        }

        // Only CLOSED clears the playback state. Other end states keep it.
        if (endState == PlayerEndState.CLOSED) {
            controlsState.setPlaybackState(PlaybackState.UNDEFINED);
        }

        // This blocks the calling thread for 100 ms on every call, including repeated ones.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    static OverlayRenderer overlayRendererOf(PlayerFragment playerFragment) {
        return playerFragment.overlayRenderer;
    }

    static User currentUserOf(PlayerFragment playerFragment) {
        return playerFragment.currentUser;
    }

    static void openTagEditorOf(PlayerFragment playerFragment, Tag tag) {
        playerFragment.openTagEditor(tag);
    }

    private ClipRecorder createPlaybackControllerForClip(PersonalClip clip) {
        TaggedLogger logger = new TaggedLogger(AppConfig.INSTANCE.getLogLevel(), LOG_TAG);
        if (RecordingSupport.INSTANCE.isLocalRecordingSupported(syvonexProcessor.getMode(), event.getEventLabel())) {
            PlayerRecordingState recordingState = playerState != null && playerState.getRecordingState() != null
                    ? playerState.getRecordingState() : new PlayerRecordingState();
            // Fall back to the clip's file when the saved state has none
            if (clip != null && recordingState.getFilePath() == null) {
                recordingState.setFilePath(clip.getHdUrl());
                errorReporter.reportNonFatal(new IllegalStateException("Missing filePath. playerState = "
                        + (playerState != null) + " getPlayerRecordingState = "
                        + (playerState != null ? playerState.getRecordingState() : null)));
            }
            LocalClipRecorder recorder = new LocalClipRecorder(event, this, syvonexProcessor, this, this,
                    controlsState, logger, getCommonFactory(), analyticsProperties, recordingState);
            recorder.setRecordingState(recordingState);
            return recorder;
        }
        return new StreamClipRecorder(getContext(), getCommonFactory(), syvonexProcessor, event, this, this,
                controlsState, this, logger);
    }

    private void refreshOverlay() {
        // The overlay renderer starts only while playing, with the feature enabled and the overlay
        // in SHOW mode.
        if (isPlayerStarted && isFeatureEnabled() && overlayPresenter.getOverlayMode() == OverlayMode.SHOW) {
            overlayRenderer.start(syvonexProcessor.getMode());
        }
    }

    static SideMenuController sideMenuControllerOf(PlayerFragment playerFragment) {
        return playerFragment.sideMenuController;
    }

    static SessionManager sessionManagerOf(PlayerFragment playerFragment) {
        return playerFragment.sessionManager;
    }

    static void scheduleProgressUpdateOf(PlayerFragment playerFragment) {
        playerFragment.scheduleProgressUpdate();
    }

    static OverlayPresenter overlayPresenterOf(PlayerFragment playerFragment) {
        return playerFragment.overlayPresenter;
    }

    static EventPresenter eventPresenterOf(PlayerFragment playerFragment) {
        return playerFragment.eventPresenter;
    }

    static void stopPlaybackOf(PlayerFragment playerFragment, PlayerEndState endState) {
        playerFragment.stopPlayback(endState);
    }

    /**
     * Requires playerState to be non-null. A live recorder's state takes precedence over the saved
     * one.
     */
    private PlayerRecordingState updateAndGetRecordingState() {
        PlayerRecordingState state = playerState.getRecordingState();
        if (clipRecorder != null) {
            state = clipRecorder.getRecordingState();
            if (state != null) {
                switch (state.getStatus()) {
                    case PREPARE:
                        // While preparing, the current position is captured, or 0 when there is no
                        // processor.
                        state.setPosition(syvonexProcessor == null ? 0L : syvonexProcessor.getCurrentPosition());
                        break;
                    case SAVING:
                        // While saving, the typed clip name is captured. It is never null, only
                        // empty.
                        String clipName = clipNameDialog == null ? "" : clipNameDialog.getClipName();
                        state.setClipName(clipName != null ? clipName : "");
                        break;
                    default:
                        break;
                }
            }
        }
        Log.d(LOG_TAG, "updateAndGetRecordingState:" + state);
        return state;
    }

    static OperationsView.OperationsListener operationsListenerOf(PlayerFragment playerFragment) {
        return playerFragment.operationsListener;
    }

    static BackgroundPlayer backgroundPlayerOf(PlayerFragment playerFragment) {
        return null;
    }
}
