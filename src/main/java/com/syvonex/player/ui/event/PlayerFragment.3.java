package com.syvonex.player.ui.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.q0_2;

import butterknife.BindView;

import ads.AdListener;
import analytics.Analytics;
import analytics.ChangeType;
import analytics.EventBuilder;
import analytics.PlaybackMode;
import annotations.menu.AnnotationsControlMenu;
import annotationplayback.AnnotationsPresenter;
import app.annotations2.AnnotationsDispatcher;
import app.annotations2.AnnotationsView;
import analytics2.ClipButtonClickEvent;
import app.prefs.ClipRecordingPresenter;
import app.prefs.AlleTorPresenter;
import app.prefs.AlleTorView;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubTarget;
import com.syvonex.annotations.data.drawable.ShapeParams;
import com.syvonex.annotations.data.model.Annotation;
import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.Tag;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.menu.AdminOperationsAdapter;
import com.syvonex.player.ui.event.player.PlayerClipSavingState;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.pre_roll.PlaybackState;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;
import com.squareup.picasso.Picasso;
import app.alletor.CreateAlleTorView;
import app.alletor.PlaybackCallbacks;
import app.alletor.PlaybackEventsListener;
import app.alletor.StatusListener;
import deeplink2.SharedHighlightLinkView;
import app.dortatia.DortaTiaDialogFragment;
import events.ClipController;
import app.events.presenter.EventHandler;
import app.events.presenter.EventPlayerView;
import app.events.presenter.PanoStateListener;
import events.StreamSources;
import app.events.presenter.TimestampView;
import highlight.analytics.HighlightFromTagsCreateHighlightClicked;
import highlight.presenter.CreateHighlightView;
import imageloading.ImageLoadCallback;
import lifecycle.ActivityListener;
import media.EventLogoLoader;
import app.events3.PreRollCache;
import monitoring.PlaybackMonitor;
import app.setup.PresenterFragment;
import app.setup.Toggleable;
import annotations.shape.AnnotationShape;
import app.tags.TagsPresenter;
import app.tags.TagsView;
import timeline.TagTimelineTag;
import app.storage.ToastFacade;
import tracking.PlaybackPropertiesBuilder;
import app.userprofile.UserDataView;
import app.util.AppUtils;
import app.util.ClickThrottle;
import app.events3.EventStore;
import app.walkthrough.conditions.ClipClickedCondition;

import io.realm.y_2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Event player screen
 */
public class PlayerFragment extends PresenterFragment implements SyvonexPlayer.SurfaceListener, SeekBarWithTimelineTags.TagInteractionListener,
        ActivityListener, CompoundButton.OnCheckedChangeListener, EventPlayerView,
        UserDataView, Toggleable, ClubInfoView<ClubTarget>, StatusListener, PlaybackCallbacks,
        AdminOperationsAdapter.OnTagAddedListener, TagsView, PanoStateListener, PreRollPlayer.PreRollListener,
        TimestampView, AdListener, PlayerControls.PlayerControlsListener, AlleTorView,
        PlaybackEventsListener, CreateHighlightView, EventSink, CreateAlleTorView, AnnotationsView, SharedHighlightLinkView {


    public static final String LOG_TAG = "PlayerFragment";

    /**
     * 2 seconds in milliseconds, i.e. 2000.
     */
    private static final long DELAY_MILLIS = TimeUnit.SECONDS.toMillis(2L);
    private static final Uri HD_STREAM_URI = Uri.parse("https://media.example/clubs/venue_hls/hd_hls/hd_hls.m3u8");
    private static final Uri SAMPLE_STREAM_URI = Uri.parse("http://media.example/sample/index.m3u8");

    private int backNavigationStep;

    @BindView(R.id.playback_controls)
    PlayerControls playerControls;

    @BindView(R.id.player)
    SyvonexPlayer syvonexPlayer;

    @BindView(R.id.pre_roll_root_layout)
    FrameLayout preRollRootLayout;

    @BindView(R.id.operationView)
    OperationsView operationsView;

    @BindView(R.id.surface_annotations)
    SurfaceAnnotationsView surfaceAnnotations;

    @BindView(R.id.progressBar)
    CustomProgressBar progress;

    @BindView(R.id.highlight_screen_view)
    HighlightScreenView highlightScreenView;

    private com.facebook.e_2 callbackManager;
    private boolean isPaused;

    private ToastFacade toaster;
    private y_2 realm;

    private SyvonexPlayerController sdkPlayer;

    /**
     * FIFO of ads waiting to be played.
     */
    private final Queue<Ad> adQueue = new LinkedList<>();

    private PlaybackPropertiesBuilder playbackProperties;
    private PreRollPlayer preRollPlayer;
    private Event event;
    private EventLogoLoader eventLogoLoader;
    private JSONObject analyticsProperties = new JSONObject();

    private boolean isAlleTorBlocked = false;
    private AlleTorPresenter alleTorPresenter;
    private TagsPresenter playbackController;

    private User currentUser;

    private boolean hasLoadedTags;
    private ClubEntity club;

    private List<q0_2> tagMenus = new ArrayList<>();

    private EventHandler<Event> eventLoader;
    private PlaybackState preRollState;

    private DortaTiaDialogFragment castController;
    /**
     * Starts from the app config. createProcessor may replace it with HD or PANORAMIC, depending
     * on the streams the event has.
     */
    private StreamType defaultQuality = appConfig.getDefaultQuality();
    private int lastPlayPosition;
    private ClickThrottle clickThrottle = new ClickThrottle();
    private ShapeParams shapeParams;
    private EventStore eventHelper;
    private PlayerControlsViewModel controlsState;
    private boolean ignorePlayOnDisconnect;
    private Runnable pendingRunnable;
    private AlertDialog alertDialog;
    private AnnotationsDispatcher annotationsController2;
    private ClipController clipController;
    /**
     * Starts with no clip. It holds the clip being recorded, plus any clips still to be saved,
     * keyed in clipsByKey.
     */
    private PlayerClipSavingState clipSavingState = new PlayerClipSavingState(null);
    private boolean isAnnotationsLocked = false;
    private ClipState clipState = new ClipState();

    private final PlayerControls.InteractionListener controlsInteractionListener = new PlayerControls.InteractionListener() {
        @Override
        public void onControlClicked(View view, PlayerControls.ViewType viewType) {
            switch (viewType) {
                case CUT_CLIP:
                    // The throttle drops rapid repeat taps. A clip is started only when a clip
                    // controller exists and no clip is already in progress.
                    if (PlayerFragment.accessClickThrottle(PlayerFragment.this).isAllowed(System.currentTimeMillis())
                            && PlayerFragment.accessClipController(PlayerFragment.this) != null
                            && !PlayerFragment.accessClipController(PlayerFragment.this).isClipInProgress()) {
                        PlayerFragment fragment = PlayerFragment.this;
                        // Syncs the player to the position the seek bar shows, so the clip starts
                        // where the user sees the playhead.
                        PlayerFragment.accessSeekToPosition(fragment, fragment.playerControls.getSeekBarWithTimelineTags().getProgress());
                        PlayerFragment.accessStartAlleTor(PlayerFragment.this);
                        ((ClipClickedCondition) PlayerFragment.accessConditionRegistry(PlayerFragment.this)
                                .getCondition("ClipClickedCondition")).fulfil();

                        final PlaybackMode playbackMode =
                                Analytics.INSTANCE.getPlaybackMode(PlayerFragment.accessSdkPlayer(PlayerFragment.this), PlayerFragment.this.analyticsContext);

                        //track clip button clicked
                        new ClipButtonClickEvent(PlayerFragment.accessEvent(PlayerFragment.this), playbackMode)
                                .send(PlayerFragment.accessMixpanel(PlayerFragment.this), new EventBuilder(PlayerFragment.this.analyticsContext));

                        PlayerFragment.accessOnAlleTorStarted(PlayerFragment.this);
                    }
                    break;

                case PLAY_PAUSE:
                    togglePlayPause();
                    break;

                case FORWARD_5:

                    // Relative seek in milliseconds. Forward steps are positive (5 s = 5000 ms)
                    // and backward steps are negative (-5000 ms).
                    seekBy(TimeUnit.SECONDS.toMillis(5));

                    break;

                case FORWARD_30:

                    seekBy(TimeUnit.SECONDS.toMillis(30));
                    break;

                case BACKWARD_5:
                    seekBy(-TimeUnit.SECONDS.toMillis(5));

                    break;

                case BACKWARD_30:

                    seekBy(-TimeUnit.SECONDS.toMillis(30));
                    break;

                case MENU:
                    // Closing the menu path tears down transient UI in this order: tag menus,
                    // annotations, then the player UI.
                    if (PlayerFragment.accessClickThrottle(PlayerFragment.this).isAllowed(System.currentTimeMillis())) {

                        PlayerFragment.accessDismissTagMenus(PlayerFragment.this);
                        PlayerFragment.accessHideAnnotations(PlayerFragment.this);
                        PlayerFragment.accessResetPlayerUi(PlayerFragment.this);

                        // Only a cut clip that is still preparing is reset here. A recording in
                        // progress is left running.
                        if (PlayerFragment.accessAlleTorPresenter(PlayerFragment.this) != null
                                && PlayerFragment.accessAlleTorPresenter(PlayerFragment.this).isPreparing()) {
                            PlayerFragment.accessAlleTorPresenter(PlayerFragment.this).reset();
                        }

                        if (highlightScreenView.getVisibility() == View.VISIBLE) {
                            highlightScreenView.setVisibility(View.GONE);
                        }
                    }
                    break;

                case ADD_TAG:
                    PlayerFragment.accessUpdateRecording(PlayerFragment.this, true);

                    //Disable the button until the added tag button is hidden
                    playerControls.setControlEnabled(PlayerControls.ViewType.ADD_TAG, false);

                    resetAnnotationsOnTap();

                    break;

                case MIN_MAX:

                    toggleMinMax();

                    break;

                case HD:
                    // Each stream switch is prepared before the mode changes.
                    PlayerFragment.accessPrepareStreamSwitch(PlayerFragment.this);
                    switchToHdMode();
                    break;

                case PANO:
                    PlayerFragment.accessPrepareStreamSwitch(PlayerFragment.this);
                    switchToPanoramicMode();
                    break;

                case HIGHLIGHT:
                    PlayerFragment.accessPrepareStreamSwitch(PlayerFragment.this);
                    switchToHighlightMode();
                    break;

                case SHARE:
                    PlayerFragment.accessShareEvent(PlayerFragment.this);
                    break;

                case CREATE_HIGHLIGHT_BUTTON:
                    // Throttled so a double tap cannot open highlight creation twice or send the
                    // analytics event twice.
                    if (PlayerFragment.accessClickThrottle(PlayerFragment.this).isAllowed(System.currentTimeMillis())) {
                        PlayerFragment.accessOpenHighlightCreation(PlayerFragment.this);

                        new HighlightFromTagsCreateHighlightClicked(PlayerFragment.accessEvent(PlayerFragment.this))
                                .send(PlayerFragment.accessMixpanel(PlayerFragment.this), new EventBuilder(PlayerFragment.this.analyticsContext));
                    }
                    break;

                default:
                    break;
            }
        }

    };

    private EventPlayerView eventPlayerListener = new EventPlayerView() {

        @Override
        public void showError(final String errorMessage) {
            PlayerFragment.this.showError(errorMessage);
        }

        @Override
        public void showLoading() {

        }

        @Override
        public void onEventLoaded(final Event event) {
            // A null event is ignored. Otherwise only the main back-end id is copied onto the
            // event already held, before the update is handled.
            if (event != null) {
                PlayerFragment.accessPlayerProcessor(PlayerFragment.this);

                PlayerFragment.accessEvent(PlayerFragment.this).setMainBackEndId(event.getMainBackEndId());
                PlayerFragment.accessHandleEventUpdate(PlayerFragment.this, event);
            }
        }

        @Override
        public void onEventUnavailable() {
            PlayerFragment.this.onEventUnavailable();
        }

        @Override
        public void hideLoading() {

        }
    };

    private AnnotationsPresenter.PlayingStatesListener playingStatesListener = new AnnotationsPresenter.PlayingStatesListener() {
        @Override
        public void onStarted() {
            onAnnotationPlaybackStarted();
        }

        @Override
        public void onFinished() {
            onAnnotationPlaybackFinished();
        }
    };

    private final AnnotationsControlMenu.Listener annotationsMenuListener = new AnnotationsControlMenu.Listener() {
        @Override
        public void onDurationSelected(long duration) {
            PlayerFragment.accessAnnotationsEditor(PlayerFragment.this).setDuration(duration);
        }

        @Override
        public void onSaveClicked() {
            PlayerFragment.accessAnnotationsEditor(PlayerFragment.this).saveShapes(surfaceAnnotations.getShapeLayers());
        }

        @Override
        public void onLineSizeChanged(float size) {
            AnnotationShape selectedShape = surfaceAnnotations.getSelectedShape();
            // Line size and color apply only to the selected shape. With none selected, the change
            // is logged and dropped.
            if (selectedShape == null) {
                Log.w(LOG_TAG, "No selected shape. Can't change line size.");
            } else {
                selectedShape.setLineWidth(size);
            }
        }

        @Override
        public void onClearClicked() {
            // Clearing an empty surface is a no-op apart from the log line.
            if (surfaceAnnotations.getShapeLayers().isEmpty()) {
                Log.w(LOG_TAG, "No added shapes. Nothing to clear.");
            } else {
                PlayerFragment.accessClearAnnotations(PlayerFragment.this);
            }
        }

        @Override
        public void onLineColorChanged(int color) {
            AnnotationShape selectedShape = surfaceAnnotations.getSelectedShape();
            if (selectedShape == null) {
                Log.w(LOG_TAG, "No selected shape. Can't change line color.");
            } else {
                selectedShape.setLineColor(color);
            }
        }

        @Override
        public void onCloseClicked() {
            if (surfaceAnnotations.getShapeLayers().isEmpty()) {
                PlayerFragment.accessResetAnnotations(PlayerFragment.this);
                PlayerFragment.accessHideAnnotationAndResume(PlayerFragment.this);
            } else {
                // unsaved shapes need a confirmation before they are dropped
                PlayerFragment.accessShowDiscardDialog(PlayerFragment.this);
            }
        }
    };

    /**
     * Static accessors give the anonymous listeners in this class access to private fields and
     * methods.
     */
    static PreRollPlayer accessPreRollPlayer(PlayerFragment fragment) {
        return fragment.preRollPlayer;
    }

    static void accessSeekToPosition(PlayerFragment fragment, long position) {
        fragment.seekToPosition(position);
    }

    /**
     * Rebuilds the player controller for the current event. The old controller's surface is
     * deactivated first, so only one controller renders into the player view at a time. sdkPlayer
     * is reassigned only after a successful build. If building fails, it still holds the previous
     * controller, or null.
     */
    private void createProcessor() {
        if (sdkPlayer != null) {
            sdkPlayer.setSurfaceActive(false);
        }

        SyvonexPlayerController.Builder builder = new SyvonexPlayerController.Builder(SyvonexApplication.getInstance());
        try {
            eventLoader.setEvent(event);
            boolean hasHd = eventLoader.hasStream(StreamType.HD);
            boolean hasHighlight = eventLoader.hasStream(StreamType.HIGHLIGHT);

            if (hasHighlight) {
                builder.addStream(StreamType.HIGHLIGHT, StreamSources.toSource(eventLoader.getStream(StreamType.HIGHLIGHT)));
            } else if (defaultQuality.equals(StreamType.HIGHLIGHT)) {
                defaultQuality = StreamType.HD;
            }

            if (hasHd) {
                builder.addStream(StreamType.HD, StreamSources.toSource(eventLoader.getStream(StreamType.HD)));
            }

            if (eventLoader.hasStream(StreamType.PANORAMIC)) {
                builder.addStream(StreamType.PANORAMIC, StreamSources.toSource(eventLoader.getStream(StreamType.PANORAMIC)));

                // panoramic is the only stream, so it becomes the default one
                if (!hasHighlight && !hasHd) {
                    defaultQuality = StreamType.PANORAMIC;
                    if (!isAlleTorBlocked) {
                        clipState.setMode(0);
                    }
                }

                if (isAdded()) {
                    // Min/max only makes sense when HD is there to switch to. It is hidden when
                    // cut clips are blocked.
                    playerControls.setControlVisibility(PlayerControls.ViewType.MIN_MAX,
                            hasHd && !isAlleTorBlocked ? View.VISIBLE : View.GONE);
                    applyMinMaxVisibility(hasHd ? View.VISIBLE : View.GONE);
                }
            }

            sdkPlayer = builder.setPlayerView(syvonexPlayer).setDefaultStream(defaultQuality)
                    .setOption("VerboseLogAnalytics", Boolean.TRUE)
                    .setOption("DisableAnalytics", Boolean.TRUE)
                    .setListener(playerListener)
                    .build();
            sdkPlayer.setOnClickListener(clickListener);

            annotationsController2 = new AnnotationsDispatcher(sdkPlayer, playingStatesListener);
            annotationsController2.setShapeParams(shapeParams);
        } catch (Exception e) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }

            if (event != null) {
                Log.i(LOG_TAG, "createProcessor failed. Event: " + event.getUniqueId() + ". Name: " + event.getName());
            }

            PlaybackMonitor.INSTANCE.reset();
            getExceptionLogger().logException(new IllegalStateException("createProcessor failed. Event: " + event, e));

            EventBuilder eventBuilder = new EventBuilder(analyticsContext, analyticsProperties);
            JSONObject playerProperties;
            if (sdkPlayer != null) {
                playerProperties = Analytics.INSTANCE.getPlayerProperties(sdkPlayer, eventBuilder, analyticsContext);
            } else {
                playerProperties = null;
            }

            // Without a controller there are no player properties. The failure event then carries
            // only the requested StreamType.
            JSONObject failureProperties = playerProperties == null
                    ? eventBuilder.put("StreamType", defaultQuality.toString()).toJson()
                    : playerProperties;

            reportAnalyticsEvent("PlaybackFailed",
                    playbackProperties.build(backNavigationStep, event.getEventLabel(), failureProperties), event);
            onPlayerCreationFailed();

            toaster.show(R.string.error_create_player, 1, 0);
            Log.e(LOG_TAG, e.getMessage());
        }

        // Runs on both the success and failure paths, so the stream buttons and controls always
        // match whatever controller exists now.
        refreshStreamButtons();
        refreshControlsState();
    }

    static EventStore accessEventHelper(PlayerFragment fragment) {
        return fragment.eventHelper;
    }

    static void accessShareEvent(PlayerFragment fragment) {
        fragment.shareEvent();
    }

    private void restoreAlleTorState() {
        String clipId;

        // Only the recording presenter keeps the clip in clipSavingState. For any other presenter,
        // removeClip gets null.
        if (alleTorPresenter instanceof ClipRecordingPresenter) {
            if (clipSavingState.getClip() != null) {
                clipId = clipSavingState.getClip().getClipId();
            } else {
                getExceptionLogger()
                    .logException(
                        new IllegalStateException("Can't proceed; Missing PersonalClip in playerClipSavingState"));
                clipId = null;
            }
        } else {
            Log.d(LOG_TAG, " alleTorPresenter NOT instanceof RemoteAlleTorPresenter; clipId == null");
            clipId = null;
        }

        removeClip(clipId);

        // restart recording of the first clip left in the saving state
        if (alleTorPresenter instanceof ClipRecordingPresenter && clipSavingState.clipsByKey.size() > 0) {
            final PersonalClip clip = clipSavingState.clipsByKey.values().iterator().next();

            clipSavingState.setClip(clip);
            alleTorPresenter.startRecording(clip);
        }
    }

    /**
     * Synchronized so two callers cannot both pass the idle check and start two recordings.
     * Recording starts only when nothing is preparing or recording, no cast controller exists, the
     * screen is landscape and the highlight screen is hidden. Returns true only when recording was
     * started.
     */
    private synchronized boolean startAlleTorIfIdle(final PersonalClip personalClip) {
        if (!alleTorPresenter.isPreparing() && !alleTorPresenter.isRecording() && castController == null
                && AppUtils.isLandscape(s3()) && highlightScreenView.getVisibility() != View.VISIBLE) {
            // The saving state must point at the clip before recording begins. restoreAlleTorState
            // reads the clip id from it.
            clipSavingState.setClip(personalClip);

            alleTorPresenter.startRecording(personalClip);

            return true;
        }

        return false;
    }

    static Runnable accessPendingRunnable(PlayerFragment fragment) {
        return fragment.pendingRunnable;
    }

    static boolean accessIsAlleTorMode(PlayerFragment fragment) {
        return fragment.isAlleTorMode();
    }

    private void removeTimelineTag(TagTimelineTag timelineTag) {
        Tag tag = timelineTag.getTag();
        EventBuilder eventBuilder = new EventBuilder(analyticsContext, analyticsProperties)
                .put("TagChangeAction", ChangeType.REMOVED.toString())
                .put("SportType", tag.getSportType().toString())
                .put("SelectedTagName", tag.getType().key)
                .put("TagTime", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(tag.getTime())))
                .put("IsSynced", String.valueOf(tag.isSynced()));

        // Timestamp is added only for tags that have a server timestamp.
        if (tag.getServerTimestamp() != null) {
            eventBuilder.put("Timestamp", tag.getServerTimestamp());
        }

        reportAnalyticsEvent("TagsChanged", eventBuilder.toJson(), event);

        // The timeline is updated only while the fragment is attached. The tag is deleted through
        // the controller either way.
        if (isAdded()) {
            playerControls.getSeekBarWithTimelineTags().removeTag(timelineTag);
            refreshTimelineTags(playerControls.getSeekBarWithTimelineTags(), controlsState);
        }

        playbackController.deleteTag(tag);
    }

    private void showDiscardAnnotationsDialog() {
        // Building the dialog needs an attached fragment. When detached, the discard prompt is
        // skipped and nothing changes.
        if (!isAdded()) {
            Log.w(LOG_TAG, "Fragment is not added. Can't show Discard Annotation dialog");
            return;
        }

        alertDialog = new AlertDialog.Builder(R2())
                .setTitle(R.string.player_annotations_discard_dialog_title)
                .setMessage(R.string.player_annotations_discard_dialog_message)
                .setPositiveButton(R.string.player_annotations_discard_dialog_discard,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Both buttons restore interactive clip state in landscape.
                                // Discard also drops the shapes and resumes playback. Cancel keeps
                                // them.
                                if (AppUtils.isLandscape(PlayerFragment.this.s3())) {
                                    PlayerFragment.accessClipState(PlayerFragment.this).setInteractive(true);
                                }

                                PlayerFragment.accessResetAnnotations(PlayerFragment.this);
                                PlayerFragment.accessHideAnnotationAndResume(PlayerFragment.this);
                            }
                        })
                .setNegativeButton(R.string.player_annotations_discard_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (AppUtils.isLandscape(PlayerFragment.this.s3())) {
                                    PlayerFragment.accessClipState(PlayerFragment.this).setInteractive(true);
                                }
                            }
                        })
                .setCancelable(false)
                .create();
        alertDialog.show();
    }

    static boolean accessIsPaused(PlayerFragment fragment) {
        return fragment.isPaused;
    }

    static boolean accessIsFeatureEnabled(PlayerFragment fragment) {
        return fragment.isFeatureEnabled();
    }

    private void updatePlayerLayout() {}

    private void loadEventLogo() {
        if (isAdded() && !isAlleTorBlocked) {
            // Logo visibility follows the event's flag. When the flag is off, no image is
            // requested.
            controlsState.setLogoVisible(event.shouldShowLogo());

            if (event.shouldShowLogo()) {
                String logoUrl = EventLogoLoader.getLogoUrl(event, event.getEventLabel());

                // fall back to the club logo when the event has none
                if (logoUrl == null && club != null) {
                    logoUrl = club.getAttributes().getLogo();
                }

                Picasso.with(Y2()).load(logoUrl)
                        .i(R.dimen.watch_event_club_logo_size, R.dimen.watch_event_club_logo_size).a()
                        .into(playerControls.eventLogo, new ImageLoadCallback() {
                            @Override
                            public void onError() {
                                // A failed load hides the logo slot instead of leaving it empty.
                                PlayerFragment.accessControlsViewModel(PlayerFragment.this).setLogoVisible(false);
                            }

                            @Override
                            public void onSuccess() {
                                // On success, visibility is checked again against the event, which
                                // may have changed while the image was loading.
                                PlayerFragment.accessControlsViewModel(PlayerFragment.this)
                                        .setLogoVisible(PlayerFragment.accessEvent(PlayerFragment.this).shouldShowLogo());
                            }
                        });
            }
        }
    }

    static boolean accessIgnorePlayOnDisconnect(PlayerFragment fragment) {
        return fragment.ignorePlayOnDisconnect;
    }

    static void accessClearAnnotations(PlayerFragment fragment) {
        fragment.clearAnnotations();
    }

    private void showAnnotationOnSurface(final Annotation annotation) {
        // Posted to the view's message queue, so it runs on the main thread after pending view
        // work. It does nothing if no player exists by then.
        surfaceAnnotations.post(new Runnable() {
            @Override
            public void run() {
                if (PlayerFragment.accessSdkPlayer(PlayerFragment.this) != null) {
                    // Pausing before the seek keeps the player on the annotation's appear time
                    // while the annotation is shown.
                    PlayerFragment.accessPausePlayer(PlayerFragment.this);
                    PlayerFragment.accessSdkPlayer(PlayerFragment.this).seekTo(annotation.getAppearTime());

                    PlayerFragment.accessAnnotationsDispatcher(PlayerFragment.this).dispatchAnnotation(annotation);
                }
            }
        });
    }

    private void showOperations() {
        // Operations are shown only once a player controller exists.
        if (sdkPlayer != null && operationsView.getVisibility() != View.VISIBLE) {
            operationsView.setVisibility(View.VISIBLE);
        }
    }

    static ClickThrottle accessClickThrottle(PlayerFragment fragment) {
        return fragment.clickThrottle;
    }

    static boolean accessIsControlAvailable(PlayerFragment fragment, int control) {
        return fragment.isControlAvailable(control);
    }

    private void setupPreRoll(final Event event) {
        if (isAdded()) {
            String url = PreRollCache.findPreRollUrl(event, event.getEventLabel());

            // Without a pre-roll URL, no pre-roll player is created and the field keeps its
            // previous value.
            if (url != null) {
                String localPath = new PreRollCache(realm).resolveLocalPath(url);
                // The pre-roll player is created and stored even when it will not start.
                PreRollPlayer player = preRollPlayer = new PreRollPlayer(R2(), getActivityManagerWrapper(),
                    preRollRootLayout, this, localPath, event);

                // A pre-roll that already reached ENDED is not played again.
                if (preRollState != null && preRollState == PlaybackState.ENDED) {
                    Log.i(LOG_TAG, " PreRollPlayer has ended playing; Skipping ");
                } else {
                    player.start();
                }
            }
        }
    }

    static ClipController accessClipController(PlayerFragment fragment) {
        return fragment.clipController;
    }

    static void accessHideAnnotationAndResume(PlayerFragment fragment) {
        fragment.hideAnnotationAndResume();
    }
}
