package com.syvonex.player.ui.event;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import ads.AdListener;
import advertising.AdPresenter;
import analytics.AnalyticsStreamType;
import analytics.EventBuilder;
import app.annotations2.AnnotationMode;
import app.annotations2.AnnotationsDispatcher;
import app.annotations2.AnnotationsPresenter;
import app.annotations2.AnnotationsView;
import annotations.menu.AnnotationsControlMenu;
import casting.CastController;
import app.prefs.AlleTorPresenter;
import app.prefs.AlleTorView;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubTarget;
import conditions.ValueCondition;
import app.alletor.CreateAlleTorView;
import app.alletor.PlaybackCallbacks;
import app.alletor.PlaybackEventsListener;
import app.alletor.PlayerBridge;
import app.alletor.StatusListener;
import deeplink2.SharedHighlightLinkView;
import app.events.presenter.EventHandler;
import app.events.presenter.EventPlayerView;
import app.events.presenter.PanoStateListener;
import app.events.presenter.TimestampView;
import highlight.presenter.CreateHighlightView;
import lifecycle.ActivityListener;
import metrics.PlayerMetrics;
import app.model.EventModel2;
import analytics2.ClipRecordingFailedEvent;
import app.setup.DefaultAppConfig;
import app.setup.PresenterFragment;
import app.setup.Toggleable;
import app.events3.EventStore;
import app.events3.StreamRealmStore;
import app.tagedit.controller.EditTagPresenter;
import analytics.tagging.TagOnTimelineSelectedEvent;
import app.tags.TagsPresenter;
import app.tags.TagsView;
import timeline.TagTimelineTag;
import app.storage.ToastFacade;
import app.analytics.MixpanelEventHelper;
import app.userprofile.UserDataView;
import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.ValidationUtils;
import app.walkthrough.conditions.ConditionRegistry;
import app.walkthrough.conditions.TagCountCondition;
import app.walkthrough.conditions.TagsRequestRequiredCondition;
import walkthrough.WalkthroughManager;
import walkthrough.WalkthroughSessionManager;

import com.facebook.CallbackManager;
import com.google.android.exoplayer2.y0_2;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.annotations.data.drawable.ShapeParams;
import com.syvonex.annotations.data.model.Annotation;
import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.presentation.model.AlleTorStatus;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.Tag;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.menu.AdminOperationsAdapter;
import com.syvonex.player.ui.event.player.PlaybackState;
import com.syvonex.player.ui.event.player.PlayerClipSavingState;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerEndState;
import com.syvonex.player.ui.event.player.PlayerState;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;
import com.syvonex.player.ui.event.pre_roll.PreRollState;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;
import com.squareup.picasso.Picasso;

import io.realm.y_2;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PlayerFragment extends PresenterFragment implements SyvonexPlayer.SurfaceListener,
        SeekBarWithTimelineTags.TagInteractionListener,
        ActivityListener, CompoundButton.OnCheckedChangeListener, EventPlayerView,
        UserDataView, Toggleable,
        ClubInfoView<ClubTarget>, StatusListener,
        PlaybackCallbacks, AdminOperationsAdapter.OnTagAddedListener, TagsView, PanoStateListener,
        PreRollPlayer.PreRollListener, TimestampView, AdListener,
        PlayerControls.PlayerControlsListener, AlleTorView, PlaybackEventsListener, CreateHighlightView, EventSink, CreateAlleTorView, AnnotationsView, SharedHighlightLinkView {

    public static final String TAG = PlayerFragment.class.getSimpleName();


    /**
     * Ads are kept in arrival order (FIFO).
     */
    private final Queue<Ad> adQueue = new LinkedList<>();
    private final WalkthroughManager compositeDisposable = new WalkthroughSessionManager();
    DefaultAppConfig appConfig = new DefaultAppConfig();
    @BindView(R.id.start_stop_recording)
    Button startStopRecording;
    @BindView(R.id.record_countdown)
    TextView recordCountdown;
    @BindView(R.id.player)
    SyvonexPlayer syvonexPlayer;
    @BindView(R.id.cut_clip_pano_view)
    FrameLayout alleTorPano;
    @BindView(R.id.cutProgressBar)
    ProgressBar cutProgressBar;
    @BindView(R.id.progressBar)
    CustomProgressBar progress;
    @BindView(R.id.playback_controls)
    PlayerControls playerControls;
    @BindView(R.id.operationView)
    OperationsView operationsView;
    private OperationsView.InteractionListener operationsListener;
    private OperationsView.InteractionListener defaultInteractionListener;
    private ConditionRegistry conditionRegistry;
    private PlayerBridge clipPuller;
    private SyvonexPlayerController syvonexProcessor;
    private boolean isPreviewMode;
    private boolean isOrientationChangeRequested;
    private EventHandler<Event> eventLoader;
    private JSONObject analyticsProperties = new JSONObject();
    private int backNavigationStep;
    private int currentOrientation;
    private MixpanelAPI analyticsTracker;
    private EventSink analyticsDelegate;
    private MixpanelEventHelper eventTracker;
    private AlleTorPresenter adController2;
    private boolean isClipping;
    private boolean hasRecording = false;
    private TagsPresenter playbackController;
    private EditTagPresenter clipEditor;
    private y_2 realm;
    private CastController castController;

    private PreRollPlayer preRollPlayer;
    private PreRollState preRollState;

    private AdPresenter adPresenter;
    private boolean isPlayerStarted;
    private boolean isStopped = false;
    private boolean isFirstStart = true;
    private boolean isFirstResume = true;
    private boolean isAnnotationsLocked = false;
    /**
     * null means no landscape state has been recorded yet.
     */
    private Boolean lastLandscapeState = null;
    private ClubEntity club;
    private Event event;
    private User currentUser;

    private ToastFacade toaster;
    private ClickThrottle clickThrottle = new ClickThrottle();
    private PlayerClipSavingState clipSavingState = new PlayerClipSavingState(null);
    private ScreenModeController clipState = new ScreenModeController();
    private PlayerMetrics eventMenuController;
    private AnnotationsPresenter annotationsController;
    private AnnotationsDispatcher annotationsController2;
    private PlayerControlsViewModel controlsState;
    private AnnotationsControlMenu annotationModeController;
    @BindView(R.id.surface_annotations)
    SurfaceAnnotationsView surfaceAnnotations;
    private ShapeParams shapeParams;

    private Handler handler;

    private PlayerState playerState;

    private ProgressDialog progressDialog;

    private boolean isPaused;

    @Override
    public void onStateChanged(PreRollState state) {
        Log.d(TAG, " onPreRollStateChanged state == " + state);
        // togglePlayPause is reached from STARTING or STARTED only once the main player has
        // started. Before that there is no main playback to toggle, so the pre-roll events are
        // ignored.
        switch (state) {
            case STARTING:
                if (!isPlayerStarted) {
                    return;
                }
                togglePlayPause();
                break;
            case STARTED:
                if (!isPlayerStarted) {
                    return;
                }
                togglePlayPause();
                break;
            case ERROR:
            case ENDED:
                // The terminal pre-roll state is recorded before any early return, so it is kept
                // even when more ads are queued.
                preRollState = state;
                // An ad presenter that is not ready yet gets another pre-roll pass, and the main
                // playback is not touched until that finishes.
                if (adPresenter != null && !adPresenter.isReady()) {
                    showPreRollAds();
                    return;
                }
                // If the main player is already running, returning here keeps a second toggle from
                // flipping it back.
                if (isPlayerStarted) {
                    return;
                }
                togglePlayPause();
                break;
            case STOPPED:
                isEnabled();
                break;
            default:
                Log.e(TAG, "Undefined PreRollState state == " + state);
        }
    }

    @Override
    public void emit(String action, JSONObject data, Event event) {
        // Without the delegate, the event still goes straight to the tracker, and the missing
        // delegate is reported as an error.
        if (analyticsDelegate != null) {
            analyticsDelegate.emit(action, data, event);
        } else {
            analyticsTracker.track(action, data);
            exceptionLogger.log(new IllegalStateException(
                    "Can't handle analytic logging properly. AnalyticsDelayedLogger = null"));
        }
    }

    @Override
    public void onAlleTorReceiveFailed(String clipId) {
        Log.d(TAG, " AlleTor receive failed; clipId = " + clipId);
    }

    private CallbackManager callbackManager;

    @Override
    public void resumePlaybackIfStarted() {
        if (isPlayerStarted) {
            togglePlayPause();
        }
    }

    /**
     * Every call counts one more tags request. The tag-count condition is fed the total shown on
     * the timeline, not the count passed in, which is only logged.
     */
    @Override
    public void showTagCount(int count) {
        ((TagsRequestRequiredCondition) (conditionRegistry.getCondition("TagsRequestRequired"))).increment();
        ValueCondition condition = ((TagCountCondition) (conditionRegistry.getCondition("TagCountCondition")));
        int totalTagCount = playerControls.getSeekBarWithTimelineTags().getTagCount();
        condition.setValue(totalTagCount);
        Log.d(TAG, "tagsReceivedFromServer: size:" + count + "All tags:" + totalTagCount);
    }

    @Override
    public void onAlleTorUpdated(String clipId, PersonalClip clip) {
        // Any cast controller is dropped whenever a cut clip changes.
        castController = null;

        if (adController2 != null) {
            adController2.updateClip(clipId, clip);
        } else {
            // The cut-clip presenter is created lazily from the first updated clip.
            adController2 = createPlaybackControllerForClip(clip);
            adController2.updateClip(clipId, clip);
        }

    }

    @Override
    public void onPlaybackReady(String toastMessage) {
        if (ValidationUtils.hasVisibleText(toastMessage)) {
            toaster.showText(toastMessage, 1, 0);
        }

        // getActivity is non-null only while the fragment is added. The progress bar is hidden on
        // the UI thread, because this callback may arrive from another thread.
        if (isAdded()) {
            final Activity a = getActivity();

            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onTimelineTagClicked(TagTimelineTag tag) {
        Tag tag1 = tag.getTag();

        if (syvonexProcessor == null) {
            return;
        }
        // A tag without its own start time falls back to its sport's interval, converted from
        // seconds to milliseconds. For example, an interval of 10 gives 10000 ms, so a tag at
        // 65000 ms jumps to 55000. A tag at 4000 ms would give -6000, which Math.max clamps to 0.
        int startTime = tag1.getStartTime() == null ? (int) TimeUnit.SECONDS.toMillis(tag1.getSportType().timeInterval) : tag1.getStartTime().intValue();

        int position = Math.max(0, tag1.getTime() - startTime);

        syvonexProcessor.jumpToTimestamp(position);
        playerControls.getSeekBarWithTimelineTags().setProgress(position);
        updateTime(position);

        emit("TagSelected",
                new EventBuilder(exceptionLogger, analyticsProperties).put("SelectedTagName", tag1.getType().key)
                        .put("TagTime", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(tag1.getTime()))).build(),
                event);
        new TagOnTimelineSelectedEvent(event, tag1).send(analyticsTracker, new EventBuilder(exceptionLogger));

    }

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    @Override
    public void onPlayerProgressChanged(int newOrientation) {
        clipState.setOrientation(newOrientation);
    }

    @Override
    public void onClubInfoLoaded(ClubEntity clubEntity, ClubTarget target) {
        ClubTarget.ClubTargetType clubTargetType = target.type;
        // Only CLUB_INFO_SIGNAL_ERROR results are handled. Every other target type leaves the logo
        // and club name untouched.
        if (clubTargetType == ClubTarget.ClubTargetType.CLUB_INFO_SIGNAL_ERROR) {
            FragmentActivity activity = getActivity();
            // The club is stored before the null checks, so a null entity also clears the previous
            // club.
            this.club = clubEntity;
            if (activity != null) {
                // This assumes the host activity is an EventActivity. The club name returned there
                // replaces the analytics properties used by later emits.
                EventActivity eventActivity = (EventActivity) activity;
                if (clubEntity != null) {
                    analyticsProperties = eventActivity.setClubName(clubEntity.getAttributes().getName());
                } else {

                    analyticsProperties = eventActivity.setClubName(null);
                    return;
                }
            }

            if (clubEntity.getAttributes() != null) {
                if (preRollPlayer != null) {
                    preRollPlayer.setEventName(clubEntity.getAttributes().getName());
                }
                // The club logo is loaded only when the club does not hide it and the event label
                // has no logo of its own. Every other case shows the default logo.
                if (!clubEntity.getAttributes().isPlayerLogoHidden() && EventStore.logoForLabel(event, event.getEventLabel()) == null) {
                    Picasso.with(getContext())
                            .load(clubEntity.getAttributes().getLogo())
                            .i(R.dimen.watch_event_club_logo_size, R.dimen.watch_event_club_logo_size)
                            .a()
                            .into((ImageView) playerControls.getControlView(PlayerControls.ViewType.EVENT_LOGO));
                } else {
                    showDefaultEventLogo();
                }
            } else {
                showDefaultEventLogo();
            }
        }
    }

    @Override
    public void showUserData(EventModel2 eventModel) {
        User user = UserInfoMapper.fromModel(eventModel);
        this.currentUser = user;
        if (preRollPlayer != null) {
            preRollPlayer.setUser(user);
        }

        TagsPresenter clipController = playbackController;
        if (clipController != null) {
            // The previous tags presenter is destroyed before a new one is built for the new user,
            // so two never run at once.
            clipController.destroy();
        }
        StreamRealmStore tagRealm = new StreamRealmStore(realm);
        this.playbackController = new TagsPresenter(event, tagRealm, this, user, getCommonFactory());
        if (syvonexProcessor != null) {
            playbackController.setPlayMode(syvonexProcessor.getMode());
            // Tags are attached only for regular events. Personal content, preview mode and player
            // highlights keep the presenter unattached.
            boolean enableTagsController = !EventStore.isPersonalContent(event) && !isPreviewMode &&
                    !EventStore.isPlayerHighlight(event);
            if (enableTagsController) {
                attachPresenter(playbackController);
            }
        }
    }

    @Override
    public void onNoAnnotations() {
        annotationsController2.stop();
    }

    @Override
    public void onPlaybackMetadata(y0_2 playbackMetadata) {
        EventStore.isPlayerHighlight(event);
    }

    @Override
    public void onShowRequested() {
        onPlaybackReady(getString(R.string.player_annotations_create_error));
    }

    /**
     * Starts playback once the source is readable and the surface is available, creating the player if needed.
     */
    public void startPlaying() {
        if (!eventMenuController.isReady() || eventMenuController.isLoading()) {
            // No permission for file or file not found
            Log.w(TAG, "Permission for read file denied or file not found");
            return;
        }
        if (!isClipping) {
            // Surface is not available for playing
            Log.w(TAG, "Surface is not yet available. Exiting...");
            return;
        }
        // The player is rebuilt when it is missing or was stopped. The cut-clip presenter is then
        // re-attached so it drives the new controller rather than the old one.
        if (syvonexProcessor == null || isStopped) {
            initPlayer();

            if (adController2 != null) {
                adController2.attachController(syvonexProcessor);
            }
        }
        applyOrientation(getResources().getConfiguration().orientation);
        controlsState.setPlaybackState(PlaybackState.PLAYING);
        syvonexPlayer.setVisibility(View.VISIBLE);
        Log.d(TAG, "startPlaying. start processor.");
        if (syvonexProcessor != null) {
            syvonexProcessor.startTimestampSync();
            // A saved position is applied only when the previous state was playing. If the jump
            // fails, the restore flag stays set for a later attempt. -1 means no position was
            // saved, and no restore is requested for it.
            if (playerState != null && playerState.isPlaying()) {
                if (!syvonexProcessor.jumpToTimestamp(playerState.getPosition())) {
                    if (playerState.getPosition() != -1L) {
                        playerState.setNeedProgressRestore(true);
                    }
                }
            }
            isPlayerStarted = true;
            isStopped = false;
            updateControls();
        } else {
            // Without a controller the screen cannot play anything. Playback is ended with ERROR,
            // any pending toast is cancelled so the error toast shows at once, and the hosting
            // activity is closed.
            Log.e(TAG, "Can't start syvonexProcessor. syvonexProcessor == null");
            getExceptionLogger().log(new IllegalStateException("Can't start syvonexProcessor. syvonexProcessor == null" + event));
            stopPlayback(PlayerEndState.ERROR);
            Activity activity = getActivity();
            toaster.cancel();
            Toast toast = toaster.makeToast(R.string.error_create_player, 1, 1, 0.18f);
            if (toast != null) {
                toast.show();
            }
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void setAlleTorVisibility(int visibility) {
        if (alleTorPano != null) {
            // In preview mode the cut-clip panel keeps its current visibility.
            if (isPreviewMode) {
                return;
            }
            alleTorPano.setVisibility(visibility);
        }
    }

    void updateQualityOptions() {
        // Throttled clicks are dropped before the orientation-change flag is set.
        if (!clickThrottle.isAllowed(System.currentTimeMillis())) {
            return;
        }
        isOrientationChangeRequested = true;

        boolean hasHD = eventLoader.accepts(StreamType.HD);
        boolean hasHighlight = eventLoader.accepts(StreamType.HIGHLIGHT);
        // Portrait always selects 0. Landscape selects 1 only when an HD or highlight stream is
        // accepted, and otherwise leaves the orientation as it was.
        if (AppUtils.isPortrait(getResources())) {
            clipState.setOrientation(0);
        } else if (hasHD || hasHighlight) {
            clipState.setOrientation(1);
        }
    }

    @Override
    public void setRecordButtonText(String text) {
        if (startStopRecording != null) {
            startStopRecording.setText(text);
        }
    }

    @Override
    public void showHighlightLinkError(PlayerPersonalHighlight sharedHighlight) {
        toaster.setGravity(R.string.sharing_failed, 1, 1);
        Log.e(TAG, "Sharing failed. Cant generate link for sharing");
    }

    /**
     * Switches playback to the HD stream.
     */
    public void switchToHdMode() {
        if (isFeatureEnabled()) {
            annotationsController.loadAnnotations();
        }
        // When a click is throttled, the controls are set back to the mode actually playing, so
        // the toggle never shows a mode that was not applied. Annotation loading above runs even
        // for throttled clicks.
        if (!clickThrottle.isAllowed(System.currentTimeMillis())) {
            controlsState.setPlayMode(playerState.getPlayMode());
            return;
        }
        emit("SwitchedPlayerMode",
                new EventBuilder(exceptionLogger, analyticsProperties)
                        .put("SportType", event.getSportType().toString())
                        .put("EventType", event.getEventType().toString())
                        .put("StreamType", AnalyticsStreamType.HD.toString())
                        .merge(eventTracker.buildProperties(backNavigationStep, event.getEventLabel())).build(), event);
        // The current mode's position is saved only when no restore is already pending. Otherwise
        // rapid switching would overwrite the position still waiting to be restored.
        if (syvonexProcessor != null && playerState != null && !playerState.getNeedProgressRestore()) {
            playerState.setPositionForMode(syvonexProcessor.getMode(), syvonexProcessor.getCurrentPosition());
            playerState.setNeedProgressRestore(true);
        }

        changePlaybackMode(StreamType.HD);
        operationsView.setInteractionListener(operationsListener);
    }

    public void switchToPanoramicMode() {
        if (syvonexProcessor != null) {
            // The panoramic mode is disabled on the controller before handing over to
            // switchToHdMode. This does nothing when no controller exists.
            syvonexProcessor.setModeEnabled(StreamType.PANORAMIC, false);
            switchToHdMode();
            togglePlayPause();
        }
    }

    @Override
    public void showLoading() {
        annotationModeController.setInteractionAllowed(false);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClipStatusChanged(PersonalClip clip, Bundle clipidList) {
        // Only clips whose ids are in clipKeys are handled. Any other clip has its pulling stopped
        // below and is otherwise ignored.
        if (clipSavingState.clipKeys.contains(clip.getClipId())) {


            // CREATED is stored only once per clip id. A repeated CREATED status for an id already
            // in clipsByKey falls through to the stop-pulling branch further down.
            if (!clipSavingState.clipsByKey.containsKey(clip.getClipId()) && clip.getStatus().equals(AlleTorStatus.CREATED)) {
                addPersonalClip(clip);
            } else if (clip.getStatus().equals(AlleTorStatus.FAILED)) {
                clipPuller.stopPulling(clip.getClipId());
                removeClip(clip.getClipId());
                toaster.setGravityOffset(R.string.push_cloud_clipping_failed, 1, 1, 0.75f);
                new ClipRecordingFailedEvent(event, AnalyticsStreamType.Companion.fromValue(clip.getStreamName())).send(analyticsTracker, new EventBuilder(exceptionLogger));
            } else if (clipSavingState.clipsByKey.containsKey(clip.getClipId())) {
                clipPuller.stopPulling(clip.getClipId());
            } else if (clip.getStatus().equals(AlleTorStatus.CREATING)) {
            } else {
                // Any other status for a tracked, not-yet-stored clip is treated as impossible and
                // throws.
                throw new IllegalStateException(" Stop  pulling: Error occures; = " + clip.getClipId());
            }

        } else {
            clipPuller.stopPulling(clip.getClipId());
            Log.d(TAG, "Current clip already processed; clipId = " + clip.getClipId());
        }
    }

    public void hideAnnotationAndResume() {
        Log.d(TAG, "hideAnnotationAndResume");
        if (isAdded()) {
            surfaceAnnotations.setVisibility(View.INVISIBLE);
            surfaceAnnotations.setLocked(false);
            resumePlayback2();
            controlsState.setControlsVisible(true);
            showControls();
            scheduleDelayedUpdate();
        }

    }

    @Override
    public void setRecordCountdownText(String text) {
        if (recordCountdown != null) {
            recordCountdown.setText(text);
        }
    }

    @Override
    public void showUpdatedTag(Tag tag) {
    }

    @Override
    public void onClipUpdateFailed(String clipId) {
        Log.e(TAG, "clipUpdateFailed: " + clipId);

    }

    public void switchToHighlightMode() {
        // A throttled click resets the controls to the mode actually in use and changes nothing
        // else.
        if (!clickThrottle.isAllowed(System.currentTimeMillis())) {
            controlsState.setPlayMode(playerState.getPlayMode());
            return;
        }
        resetAnnotations();
        emit("SwitchedPlayerMode",
                new EventBuilder(exceptionLogger, analyticsProperties)
                        .put("SportType", event.getSportType().toString())
                        .put("EventType", event.getEventType().toString())
                        .put("StreamType", AnalyticsStreamType.HIGHLIGHT.toString())
                        .merge(eventTracker.buildProperties(backNavigationStep, event.getEventLabel())).build(), event);
        // Highlight mode always restarts at 0 instead of carrying over the current position.
        if (syvonexProcessor != null && playerState != null && !playerState.getNeedProgressRestore()) {
            playerState.setPositionForMode(StreamType.HIGHLIGHT, 0L);
            playerState.setNeedProgressRestore(true);
        }
        changePlaybackMode(StreamType.HIGHLIGHT);
        operationsView.setInteractionListener(operationsListener);
    }

    @Override
    public void showProgressDialog(String title, String message, boolean indeterminate) {
        if (isAdded()) {
            Activity a = getActivity();

            if (progressDialog != null) {
                if (progressDialog.isIndeterminate() == indeterminate) {
                    dismissProgressDialog();
                    progressDialog = new ProgressDialog(a);
                }
            } else {
                progressDialog = new ProgressDialog(a);
            }
            // FLAG_NOT_FOCUSABLE is set while the dialog is shown and cleared after the immersive
            // flags are copied to its decor view. This keeps the dialog's window from taking focus
            // and bringing the system bars back.
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(indeterminate);
            // Back cancels the dialog, but a touch outside it does not.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getAlleTorPresenter(PlayerFragment.this) != null) {
                        getAlleTorPresenter(PlayerFragment.this).cancel();
                    }
                    clearPlayerStateOf(PlayerFragment.this);
                    if (AppUtils.isLandscape(PlayerFragment.this.getResources())) {
                        getEventReporter(PlayerFragment.this).setImmersiveDelayed(true);
                    }
                }
            });
            progressDialog.setMax(100);
            progressDialog.show();

            clipState.setImmersiveFlags(true, progressDialog.getWindow().getDecorView());
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }

    @Override
    public void onAnnotationLoaded(final Annotation annotation) {
        // This is posted to the annotations view so it runs on the UI thread. The controller is
        // checked when the runnable executes, because it can be gone by then.
        surfaceAnnotations.post(new Runnable() {
            @Override
            public void run() {
                if (getPlayerProcessor(PlayerFragment.this) != null) {
                    getSideMenuController(PlayerFragment.this).showMode(AnnotationMode.SHOW);
                    getPlayerProcessor(PlayerFragment.this).jumpToTimestamp(annotation.getAppearTime());
                    // The annotation is dispatched before the overlay is cleared and reset, and
                    // the local shapes are removed and hidden afterwards.
                    getOverlayPresenter(PlayerFragment.this).dispatchAnnotation(annotation);
                    getOverlayPresenter(PlayerFragment.this).clear();
                    getOverlayController(PlayerFragment.this).reset();
                    surfaceAnnotations.clearShapes();
                    surfaceAnnotations.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void setCutProgressVisibility(int visibility) {
        if (cutProgressBar != null) {
            cutProgressBar.setVisibility(visibility);
        }
        // hasRecording follows the cut progress bar: true only while it is VISIBLE.
        hasRecording = (visibility == View.VISIBLE);
    }

    @Override
    public void onPlayerPaused() {
        if (controlsState != null) {
            controlsState.setExecutionInProgress(false);
        }
        if (clipEditor != null) {
            clipEditor.clearExecutingClips();
        }
    }

    @Override
    public void onPlayerStopped() {
        // Stopping drops the cast controller, cancels any cut in progress, and restores immersive
        // mode in landscape before clearing state.
        castController = null;
        if (adController2 != null) {
            adController2.cancel();
        }
        if (AppUtils.isLandscape(getResources())) {
            clipState.setImmersiveDelayed(true);
        }
        clearPlayerState();
    }

    @Override
    public void resumePlayback() {
        // Without a clip editor, playback resumes only if it is not already started. With one, the
        // editor's seekBack takes over instead.
        if (clipEditor == null) {
            if (!isPlayerStarted) {
                togglePlayPause();
            }
        } else {
            clipEditor.seekBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Facebook CallbackManager so its login or share flows can
        // finish.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
