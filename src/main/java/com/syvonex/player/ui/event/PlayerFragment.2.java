package com.syvonex.player.ui.event;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.y0_2;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.PlayerListener;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.sdk.exception.DroppedFramesException;
import com.syvonex.player.ui.event.menu.AdminOperationsAdapter;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.event.player.PlayerEndState;
import com.syvonex.player.ui.event.player.PlayerRecordingState;
import com.syvonex.player.ui.event.player.PlaybackState;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;

import activity.ActivityListener;
import adloading.AdLoadCallback;
import ads.AdListener;
import analytics.Analytics;
import analytics.EventBuilder;
import app.annotations2.AnnotationsView;
import app.alletor.CreateAlleTorView;
import app.alletor.PlaybackCallbacks;
import app.alletor.PlaybackEventsListener;
import app.alletor.PlayerBridge;
import app.alletor.StatusListener;
import deeplink2.SharedHighlightLinkView;
import app.error.PlaybackErrorHandler;
import errorhandling.ExceptionProcessor;
import app.events.presenter.EventPlayerView;
import app.events.presenter.PanoStateListener;
import app.events.presenter.TimestampPresenter;
import app.events.presenter.TimestampView;
import app.events3.EventStore;
import highlight.presenter.CreateHighlightView;
import app.highlights.presenter.ClubInfoPresenter;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubTarget;
import app.prefs.AlleTorView;
import app.setup.PresenterFragment;
import app.setup.Toggleable;
import app.tags.TagsView;
import app.userprofile.UserDataView;
import app.util.AppUtils;
import app.util.ClipEventPrefs;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PlayerFragment extends PresenterFragment
        implements SyvonexPlayer.SurfaceListener,
        SeekBarWithTimelineTags.TagInteractionListener,
        ActivityListener, CompoundButton.OnCheckedChangeListener, EventPlayerView,
        UserDataView, Toggleable, ClubInfoView<ClubTarget>, StatusListener, PlaybackCallbacks,
        AdminOperationsAdapter.OnTagAddedListener, TagsView, PanoStateListener, PreRollPlayer.PreRollListener,
        TimestampView, AdListener, PlayerControls.PlayerControlsListener, AlleTorView,
        PlaybackEventsListener, CreateHighlightView, EventSink, CreateAlleTorView, AnnotationsView, SharedHighlightLinkView {
    public static final String LOG_TAG;
    private PlayerBridge clipPuller;
    private User currentUser;
    private ClubInfoPresenter clubInfoLoader;
    private TimestampPresenter modePlayer;
    private int savedProgress;
    private boolean hasLoadedTags;
    @BindView(R.id.playback_controls) PlayerControls playerControls;
    @BindView(R.id.progressBar) CustomProgressBar progress;
    private com.facebook.e_2 callbackManager;
    private long lastActionTime;
    /**
     * Pre-roll ads are kept in the order they were loaded.
     */
    private final Queue<Ad> preRollAds = new LinkedList<>();
    boolean forceLandscape = false;
    private JSONObject analyticsProperties = new JSONObject();
    private Boolean pendingAnnotationSeek = null;


    /**
     * Reacts to player errors, readiness and state changes and keeps the controls, seek bar,
     * recording and analytics in step with them.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onError(Exception error) {
            controlsState.setControlsVisible(true);
            // Dropped frames only bring the controls back; no dialog, analytics event or playback
            // stop follows for them.
            if (error instanceof DroppedFramesException) return;
            JSONObject eventData = null;
            if (error != null) {
                if (error.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
                    recordingListener.onConfigurationFailed();
                } else {
                    if (H3()) {
                        ClipEventPrefs clipEventPrefs = ClipEventPrefs.from(Y2());
                        if (clipEventPrefs.isErrorDialogEnabled()) {
                            String errorMessage = ExceptionProcessor.Companion.getErrorMessage(error);
                            alertDialog = new AlertDialog.Builder(R2())
                                    .setTitle(R.string.error_title)
                                    .setMessage(errorMessage)
                                    .setPositiveButton("OK", null)
                                    .show();
                        } else {
                            new PlaybackErrorHandler(getCommonFactory().getServiceProvider(), getCommonFactory().getConfigProvider()).handleException(error, PlayerFragment.this, LOG_TAG, false);
                        }
                    }
                }
            }
            // Any reported error, except dropped frames, ends an ongoing cut-clip recording and
            // tells the user why.
            if (alleTorPresenter != null && alleTorPresenter.isRecording()) {
                alleTorPresenter.stopRecording();
                cloudSync.showMessage(R.string.error_cut_clipping, 1, 0);
            }
            if (progress != null) {
                // Hiding is posted to the view's queue; progress is checked again inside because
                // it may be cleared before the runnable runs.
                progress.post(new Runnable() {
                    @Override public void run() {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                });
            }

            EventBuilder builder = new EventBuilder(appContext, analyticsProperties);
            // For personal content and player highlights eventData stays null and is passed as
            // such to buildProperties.
            if (!EventStore.isPersonalContent(event) && !EventStore.isPlayerHighlight(event)) {
                eventData =
                        playerProcessor != null ? Analytics.instance.getPlayerProperties(playerProcessor, builder, appContext) : null;
                // Without a player, or when no player properties are returned, only the current
                // stream type is reported.
                if (eventData == null) {
                    eventData = builder.put("StreamType", currentMode.toString()).build();
                }
            }
            JSONObject eventProperties = mixpanelEventHelper.buildProperties(selectedIndex, event.getEventLabel(), eventData);
            emit("PlaybackFailed", eventProperties, PlayerFragment.this.event);

            // Stopping and the release check run on the UI thread, in that order.
            if (H3()) {
                R2().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        stopPlaybackInternal(PlayerEndState.ERROR);
                        checkReleased();
                    }
                });
            }
        }

        @Override
        public void onPlayerInitialized(y0_2 player) {
            Log.d(LOG_TAG, "onPlayerCreated: ");
        }

        @Override
        public void onPlay() {
            Log.d(LOG_TAG, "onPlayer Ready");
            // Checked first so a released player exits before any view is touched.
            if (checkReleased()) {
                return;
            }
            if (!H3()) {
                Log.d(LOG_TAG, "onPlayer Ready. Fragment is not attached to Activity. Exiting..");
                return;
            }

            if (playerProcessor != null) {
                StreamType mode = playerProcessor.getMode();
                currentMode = mode;
                applyStreamType(mode);
                // Tagging is offered only for regular events watched outside highlight mode.
                controlsState.setAddTagEnabled(!EventStore.isPersonalContent(event) && !EventStore.isPlayerHighlight(event) && mode != StreamType.HIGHLIGHT);

                if (playerState.getRecording() != null
                        && playerState.getRecording().getRecordingProcessState() != PlayerRecordingState.RecordingProcessState.IDLE) {
                    // controls are left as they are while a recording is in progress
                } else {
                    controlsState.setControlsVisible(true);
                }
                tagsPresenter.setPlayMode(playerProcessor.getMode());

                // Tags are attached only for regular, unfinished events outside highlight mode.
                if (!EventStore.isPersonalContent(event) && !isFinished && playerProcessor.getMode() != StreamType.HIGHLIGHT && !EventStore.isPlayerHighlight(event)) {
                    attachPresenter(tagsPresenter);
                }
                duration = playerProcessor.getDuration();
                // The progress ratio is taken from the player's own duration, before the live
                // override below replaces it.
                progressRatio = replayState.getProgressRatio(duration);
                boolean islive = EventStore.isLiveReady(event) && !isFinished;
                if (islive) {
                    // Live events use the scheduled span instead of the player's duration, e.g. a
                    // 18:00 to 20:00 event gives 7,200,000 ms.
                    duration = event.getEndDate().getTime() - event.getStartDate().getTime();
                    Log.d(LOG_TAG,
                            String.format("Event should be live: Start: %s. End: %s. Duration: %d", event.getStartDate(),
                                    event.getEndDate(), duration));
                }
                // With a non-positive duration the seek bar keeps its previous listener and
                // maximum but is still made visible.
                if (duration > 0) {

                    playerControls.getSeekBarWithTimelineTags().setProgressListener(seekBarListener);
                    playerControls.getSeekBarWithTimelineTags().setLiveIndicatorVisibility(islive);
                    // The int cast holds durations up to Integer.MAX_VALUE ms, about 24.8 days.
                    playerControls.getSeekBarWithTimelineTags().setMaxProgress((int) duration);
                }
                playerControls.getSeekBarWithTimelineTags().setVisibility(View.VISIBLE);

                if (playerState != null) {
                    refreshPlaybackView();
                }

                // for live events, move the player to the restored or last known position
                if (islive) {
                    Log.d(LOG_TAG, "onPlayerReady: LogoData " + lastUpdateTime);
                    // A lastUpdateTime of 0 means no position is kept, so the restore position is
                    // used; the seek bar is clamped to the duration, e.g. a restore of 9,000,000
                    // ms against a 7,200,000 ms duration shows 7,200,000.
                    if (lastUpdateTime == 0) {
                        int progress = getRestoreProgress();
                        playerControls.getSeekBarWithTimelineTags()
                                .setProgress(progress > duration ? (int) duration : progress);
                        playerProcessor.jumpToTimestamp(progress);
                    } else {
                        // A kept position is capped at the player's current duration and then
                        // cleared, so the next ready callback falls back to the restore path.
                        long updateTime = playerProcessor.getDuration();
                        playerProcessor.jumpToTimestamp(lastUpdateTime <= updateTime ? lastUpdateTime : updateTime);
                        lastUpdateTime = 0;
                    }
                }
                // Returning here when nothing is playing also skips postDelayedUpdate, enabling
                // PLAY_MODES and ADD_TAG, and updateTagView below.
                if (canAlleTor()) {
                    if (!isPlayingNow) {
                        return;
                    }
                    togglePlayPause();
                }
                postDelayedUpdate();
                playerControls.setControlEnabled(PlayerControls.ViewType.PLAY_MODES, true);
            }
            if (headScoresRecorder != highlightRecorder) {
                updateTagView();
            }
            playerControls.setControlEnabled(PlayerControls.ViewType.ADD_TAG, true);
            Log.d("adplayer", "onPlayerReady: ad nada playitu");
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // playback states: 2 buffering, 3 ready, 4 ended
            if (progress != null) {
                // The spinner shows only while buffering and hides for every other state.
                if (playbackState == 2) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.GONE);
                }
            }

            // The debounce timer runs only while the state is ready (3), playback is on and a
            // player exists; any other state stops it, so the per-mode seconds read below count
            // only time spent actually playing.
            if (playbackState == 3 && isPlayingNow
                    && playerProcessor != null) {

                debounceTimer.start(playerProcessor.getMode());
            } else {
                debounceTimer.stop();
            }
            if (H3()) {
                controlsState.setCanShowClip(canSeekTo(playbackState));
            }
            if (playerControls != null) {
                // Seeking is allowed only in the ready state.
                playerControls.getSeekBarWithTimelineTags().setEnabled(playbackState == 3);
            }
            if (playbackState == 4 && H3()) {
                controlsState.setPlaybackState(PlaybackState.UNDEFINED);
                if (alleTorPresenter != null && alleTorPresenter.isRecording()) {
                    alleTorPresenter.stopRecording();
                }
                if (event != null) {
                    // The elapsed times must be read before debounceTimer.reset() further down, or
                    // the tracked playback would report zero seconds.
                    long hdTime = debounceTimer.getElapsedSeconds(StreamType.HD);
                    long panTime = debounceTimer.getElapsedSeconds(StreamType.PANORAMIC);
                    long hlTime = debounceTimer.getElapsedSeconds(StreamType.HIGHLIGHT);
                    if (event.getEventLabel() == EventLabel.PLAYER_PERSONAL_HIGHLIGHTS) {
                        // The cast depends on the PLAYER_PERSONAL_HIGHLIGHTS label; the player
                        // number is sent as text, or null when absent.
                        String playernum = ((PlayerPersonalHighlight) event).getPlayerNumber() != null ? ((PlayerPersonalHighlight) event).getPlayerNumber().toString() : null;
                        Analytics.instance.trackPlayback(analyticsTracker, hdTime, panTime, hlTime, sessionHelper,
                                event.getName(), Analytics.instance.getCategory(appContext, event),
                                EventStore.streamTypeName(event), appContext, event.getEventLabel(), event.getUniqueId(),
                                playernum);
                    } else {
                        Analytics.instance.trackPlayback(analyticsTracker, hdTime, panTime, hlTime, sessionHelper,
                                event.getName(), Analytics.instance.getCategory(appContext, event),
                                EventStore.streamTypeName(event), appContext, event.getEventLabel(), null, null);

                    }
                    // Cleared after tracking so the next playback's times start at zero.
                    debounceTimer.reset();
                    tracer.clear();
                }
                stopPlaybackInternal(PlayerEndState.FINISHED);
                if (playerState != null) {
                    playerState.setRecordingActive(false);
                    playerState.setPlaybackState(PlaybackState.UNDEFINED);
                    playerState.setPosition(0L);
                }
                clearPlaybackState();
                // Leaving the screen is delayed by one second; the runnable checks again because
                // the fragment may detach or playback may stop during the wait.
                if (isFinished && H3()) {
                    sg.c_2.c().k(new PlayerEventStub());
                    // In portrait the progress is reset to 0 and landscape is forced.
                    if (AppUtils.isPortrait(s3())) {
                        onPlayerProgressChanged(0);
                        forceLandscape = true;
                    }
                    pendingRunnable = new Runnable() {
                        @Override public void run() {

                            if (!H3() || isPlaybackStopped) {
                                return;
                            }
                            onBackPressed();
                        }
                    };

                    handler.postDelayed(pendingRunnable, TimeUnit.SECONDS.toMillis(1L));
                }
                if (vastAdPlayer != null) {
                    vastAdPlayer.release();
                }

            }
            Log.d(LOG_TAG, "State changed:" + playbackState);
            // Stores the raw state number on every call, not only when playback ends.
            displayMode = playbackState;
            controlsState.setHighlightEnabled(
                    hasStartedPlayback && !EventStore.isUpcomingLabel(event.getEventLabel()) && canSeekTo(
                            lastPlayPosition) && !EventStore.isDemoEvent(event));
        }


    };

    /**
     * Sorts loaded ads into pre-roll, mid-roll and timed lists, and resumes playback when loading
     * fails.
     */
    private final AdLoadCallback adLoadListener = new AdLoadCallback() {
        @Override public void onAdsLoaded(List<Ad> ads) {
            midRollAds.clear();
            timedAds.clear();
            preRollAds.clear();
            // Earlier lists are cleared first so each load replaces the previous set; when this
            // condition is false all lists stay empty but pre-roll display is still attempted.
            if (AppUtils.isReleaseBuild("release") || sessionHelper.isDebugEnabled()) {
                for (Ad ad : ads) {
                    // Offset 0.0 marks mid-roll ads, -1.0 pre-roll ads, any other offset a timed
                    // ad.
                    if (ad.timeOffset == 0.0) {
                        midRollAds.add(ad);
                    } else if (ad.timeOffset == -1.0) {
                        preRollAds.add(ad);
                    } else {
                        timedAds.add(ad);
                    }
                }
                // Timed ads are kept in ascending order of offset.
                Collections.sort(timedAds, new Comparator<Ad>() {
                    @Override public int compare(Ad o1, Ad o2) {
                        return (int) (o1.timeOffset - o2.timeOffset);
                    }
                });
            }
            showPreRollAdsNow();
        }

        @Override public void onAdLoadFailed(String error) {
            if (preRollPlayer != null) {
                // A pre-roll that is starting or running is left alone; after it ends or fails, or
                // when none exists, playback is toggled unless it is already playing.
                switch (preRollPlayer.getPlaybackState()) {
                    case STARTING:
                    case STARTED:
                        break;
                    case ENDED:
                    case ERROR:
                        if (isPlayingNow) {
                            return;
                        }
                        togglePlayPause();
                        break;
                    default:
                        Log.e(LOG_TAG, "Error happens; PreRollPlayer state = " + preRollPlayer.getPlaybackState());
                        break;
                }
            } else {
                if (isPlayingNow) {
                    return;
                }
                togglePlayPause();
                Log.e(LOG_TAG, "Error happens; PreRollPlayer = null");
            }

        }
    };
}
