/*
 * Runs an event video player screen that can switch between HD, panoramic and highlight streams,
 * and adds pre-roll and VAST ads, timeline tags, drawn annotations, clip cutting and highlight
 * creation around it. onCreateView reads the event from the arguments, builds the presenters and
 * posts startPlaying after 500 ms. Playback only really starts once onSurfaceTextureAvailable has
 * set isClipping and the metrics source is ready. startPlaying builds the processor through
 * createProcessor, and playerListener.onPlay then sizes the seek bar, restores the saved
 * PlayerState and starts the once-a-second updateProgress loop. The flags isPlayerStarted and
 * isStopped, plus playerState and clipSavingState, are shared by nearly every method and survive
 * rotation through onSaveInstanceState and onCreateView.
 */
package com.syvonex.player.ui.event;


import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import butterknife.BindView;
import butterknife.OnClick;
import permissions.ActivityListener;
import ads.AdManager;
import ads.AdListener;
import advertising.AdPresenter;
import analytics.TimeTracker;
import app.annotations2.AnnotationsDispatcher;
import app.annotations2.AnnotationsPresenter;
import app.annotations2.AnnotationsView;
import buffer.PlaybackBuffer;
import cardboard.CardboardViewCoordinator;
import app.highlights.presenter.ClubInfoPresenter;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubTarget;
import app.walkthrough.conditions.ConditionRegistry;
import app.alletor.CreateCutClipPresenter;
import app.alletor.CreateCutClipView;
import app.alletor.FinalCutClipView;
import app.alletor.PlaybackCallbacks;
import app.alletor.PlaybackEventsListener;
import app.alletor.PlayerBridge;
import app.alletor.StatusListener;
import app.util.LocalStore;
import deeplink2.SharedHighlightLinkPresenter;
import deeplink2.SharedHighlightLinkView;
import app.download3.DownloadController;
import app.events.presenter.EventHandler;
import app.events.presenter.EventPlayerView;
import app.events.presenter.EventPresenter;
import app.events.presenter.PanoRetryGuard;
import app.events.presenter.PanoStateListener;
import app.events.presenter.TimestampPresenter;
import app.events.presenter.TimestampView;
import highlight.presenter.CreateHighlightPresenter;
import highlight.presenter.CreateHighlightView;
import indicator.DeeplinkIndicator;
import input.InputRouter;
import items.HighlightItem;
import metrics.PlayerMetrics;
import app.prefs.CutClipPresenter;
import app.prefs.CutClipView;
import replay.ReplayController;
import replay.ReplayState;
import app.setup.DefaultAppConfig;
import app.setup.PresenterFragment;
import app.setup.Toggleable;
import app.events3.EventStore;
import app.tagedit.controller.EditTagPresenter;
import app.tags.TagsPresenter;
import app.tags.TagsView;
import app.storage.ToastFacade;
import app.userprofile.UserDataView;
import app.userprofile.UserPresenter;
import app.util.ClickThrottle;
import utils.PhoneCallListener;
import app.util.Preferences;
import walkthrough.WalkthroughManager;
import walkthrough.WalkthroughSessionManager;
import com.syvonex.annotations.data.drawable.ShapeParams;
import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.menu.AdminOperationsAdapter;
import com.syvonex.player.ui.event.player.PlayerClipSavingState;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerState;
import com.syvonex.player.ui.event.player.PlaybackState;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;
import com.syvonex.player.view.InterceptableConstraintLayout;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONObject;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight;
import com.syvonex.player.sdk.PlayerListener;
import com.syvonex.player.sdk.exception.DroppedFramesException;
import com.syvonex.player.ui.event.player.PlayerEndState;
import com.syvonex.player.ui.event.player.PlayerRecordingState;
import adloading.AdLoadCallback;
import analytics.Analytics;
import analytics.EventBuilder;
import app.error.PlaybackErrorHandler;
import errorhandling.ExceptionProcessor;
import app.util.AppUtils;
import app.util.CameraTypeUtils;
import app.util.ClipEventPrefs;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import android.content.DialogInterface;
import analytics.ChangeType;
import annotations.menu.AnnotationsControlMenu;
import analytics2.ClipButtonClickEvent;
import app.prefs.ClipRecordingPresenter;
import com.syvonex.annotations.data.model.Annotation;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.Tag;
import com.squareup.picasso.Picasso;
import app.dortatia.EditClipDialogFragment;
import events.ClipController;
import app.events.presenter.MediaSource;
import highlight.analytics.HighlightFromTagsCreateHighlightClicked;
import com.squareup.picasso.Callback;
import app.events3.PreRollCache;
import annotations.shape.AnnotationShape;
import timeline.TagTimelineTag;
import app.walkthrough.conditions.ClipClickedCondition;
import background.BackgroundPlayer;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.core.api.model.events.CutClipData;
import com.syvonex.player.core.api.model.events.HighlightData;
import app.ui.AnnotationMenuLayouter;
import app.core.RealmProvider;
import app.realm.RealmDbHelper;
import app.prefs.ClipRecorder;
import api.TokenStore;
import highlight.analytics.HighlightFromTagsBackClicked;
import highlight.analytics.HighlightFromTagsCreateConfirmed;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import com.syvonex.player.core.presentation.model.ActionType;
import com.syvonex.player.core.presentation.model.SportType;
import app.annotations2.AnnotationMode;
import conditions.CompositeCondition;
import com.syvonex.player.ui.event.EventSink;
import app.event2.EventHelper;
import app.walkthrough.conditions.TagClickedCondition;
import hints.UserRoleCondition;
import logging.PlaybackSessionInfo;
import progress.ProgressObserver;
import tagging.ActionTypes;
import analytics.tagging.AddTagListClosedEvent;
import walkthrough.Walkthrough;
import java.util.Arrays;
import kotlin.Unit;
import app.sharing.ShareUtils;
import com.syvonex.player.core.api.model.share.ShareLinkEntity;
import kotlin.jvm.functions.Function1;
import android.app.Activity;
import android.text.format.DateUtils;
import app.analytics.MixpanelEventHelper;
import app.event.gson.EventGsonProvider;
import api.AdService;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import conditions.ValueCondition;
import app.model.EventModel2;
import analytics2.ClipRecordingFailedEvent;
import app.events3.StreamRealmStore;
import analytics.tagging.TagOnTimelineSelectedEvent;
import analytics.tagging.TagOnTimelineLongPressedEvent;
import analytics.tagging.TagMenuEditEvent;
import analytics.tagging.TagMenuDeleteEvent;
import app.util.ValidationUtils;
import app.walkthrough.conditions.TagCountCondition;
import app.walkthrough.conditions.TagsRequestRequiredCondition;
import com.facebook.CallbackManager;
import com.syvonex.player.core.presentation.model.CutClipStatus;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import androidx.preference.PreferenceManager;
import analytics.AnalyticsEventType;
import app.setup.DownloadBaseActivity;
import app.events3.ClubRepository;
import app.download3.DownloadTask;
import app.download3.PreRollDownloader;
import org.greenrobot.eventbus.EventBus;
import highlight.analytics.HighlightGenerationFailure;
import app.download.notification.DownloadNotificationFactory;
import app.events.presenter.EventMediaSource;
import timeline.AnnotationTimelineTag;
import app.walkthrough.conditions.PlayerHintFactory;
import app.walkthrough.conditions.SharedPreferencesWalkthroughCounter;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.ui.main.NavigationActivity;
import io.realm.Realm;
import butterknife.ButterKnife;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import com.syvonex.annotations.data.api.AnnotationsServiceWrapper;
import com.syvonex.player.core.api.model.application.AppInfoEntity;
import app.annotations.AnnotationsDownloader;
import analytics.tagging.AddTagButtonClickedEvent;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment itself implements every view and listener interface its presenters, the seek bar,
 * the pre-roll player and the surface call back into, so one instance receives all playback, tag,
 * clip, ad and annotation callbacks.
 */
public class PlayerFragment extends PresenterFragment implements SyvonexPlayer.SurfaceListener,
        SeekBarWithTimelineTags.TagInteractionListener, ActivityListener, CompoundButton.OnCheckedChangeListener,
        EventPlayerView, UserDataView, Toggleable, ClubInfoView<ClubTarget>, StatusListener, PlaybackCallbacks,
        AdminOperationsAdapter.OnTagAddedListener, TagsView, PanoStateListener, PreRollPlayer.PreRollListener,
        TimestampView, AdListener, PlayerControls.PlayerControlsListener, CutClipView, PlaybackEventsListener,
        CreateHighlightView, EventSink, CreateCutClipView, AnnotationsView, SharedHighlightLinkView, FinalCutClipView {

    public static final String LOG_TAG = "PlayerFragment";

    private static final long DELAY_MILLIS = TimeUnit.SECONDS.toMillis(2L);
    private static final Uri HD_STREAM_URI = Uri.parse("https://media.example/clubs/venue_hls/hd_hls/hd_hls.m3u8");
    private static final Uri SAMPLE_STREAM_URI = Uri.parse("http://media.example/sample/index.m3u8");

    /**
     * Set to true on every consumePendingResume call, whether or not that call ends the screen.
     */
    private boolean canExit;
    /**
     * Despite its name, set by updateCreateHighlightButton to true only when the seek bar holds at
     * least one timeline tag other than general_start and general_end; it gates whether the
     * create-highlight control is enabled.
     */
    private boolean hasStartedPlayback;

    private OperationsView.InteractionListener defaultInteractionListener;
    private OperationsView.InteractionListener operationsListener;

    private ConditionRegistry conditionRegistry;

    private CreateCutClipPresenter createCutClipPresenter;

    /**
     * Taken from the navigation_menu_page argument (default -1) and passed into every analytics
     * property set built through eventTracker.buildProperties.
     */
    private int backNavigationStep;

    private PreRollPlayer preRollPlayer;

    private CreateHighlightPresenter createHighlightPresenter;

    /**
     * Holds the pre-roll player's last ERROR or ENDED state; it is saved in the bundle so
     * setupPreRoll does not replay an already finished pre-roll after recreation.
     */
    private com.syvonex.player.ui.event.pre_roll.PlaybackState preRollState;

    private SharedHighlightLinkPresenter shareHighlightController;

    private MixpanelAPI analyticsTracker;

    private SyvonexPlayerController syvonexProcessor;

    private ToastFacade toaster;

    /**
     * Parcelable snapshot of mode, positions, play/pause state and recording state; written in
     * onSaveInstanceState and read back in onCreateView and onViewStateRestored.
     */
    private PlayerState playerState;

    private Preferences preferences;

    /**
     * Plays VAST ads on adSyvonexPlayer; created lazily on the first playVastAd call and released
     * when the main stream reaches its ended state.
     */
    private ReplayController adController;

    private EventStore eventStore;

    private Realm realm;

    /**
     * Set by seekToTaggedPosition to whether playback was running when a tag was started, and
     * forced true by onPositionChanged when no tag is being added.
     */
    private boolean isPaused;

    private TagsPresenter tagsPresenter;

    private long seekPosition;

    private AdPresenter adPresenter;

    /**
     * Ratio from replayState.getProgressRatio for the current duration; changeTime passes it back
     * to replayState on every position update to decide mid-roll ads.
     */
    private double progressRatio;

    /**
     * True while in landscape (applyPreviewState) and false in portrait (applyPlaybackMode);
     * changeTime only pins the time-label widths while it is true.
     */
    private boolean hasLoadedTags;

    private AnnotationsDispatcher annotationsDispatcher;
    private AnnotationsPresenter annotationsPresenter;

    private ShapeParams shapeParams;

    private Handler handler;

    /**
     * The single progress runnable; scheduleProgressUpdate replaces it, updateProgress re-posts it
     * every second, and stopPlayback and stopUpdates remove it from the handler.
     */
    private Runnable delayedUpdate;

    private SeekBar.OnSeekBarChangeListener seekBarListener;

    private Event event;

    private UserPresenter userController;

    /**
     * Delayed exit posted when a preview clip finishes; onStop and onSurfaceTextureDestroyed
     * cancel it and set isAnnotationsLocked so the exit happens on the next start instead.
     */
    private Runnable pendingRunnable;

    @BindView(R.id.adPlayer)
    SyvonexPlayer adSyvonexPlayer;

    @BindView(R.id.annotation_menu_root)
    InterceptableConstraintLayout annotationsMenuRoot;

    private PanoRetryGuard panoRetryGuard;

    @BindView(R.id.cut_clip_pano_view)
    FrameLayout cutClipPano;

    @BindView(R.id.cut_close)
    ImageView cutClose;

    @BindView(R.id.cutProgressBar)
    ProgressBar cutProgressBar;

    private DownloadController downloadController;

    private AlertDialog alertDialog;

    private User currentUser;

    private LocalStore localStore;

    private EventPresenter eventController;

    private ClubInfoPresenter clubInfoLoader;

    private TimestampPresenter timestampPresenter;

    @BindView(R.id.highlight_screen_view)
    HighlightScreenView highlightScreenView;

    /**
     * Widest progress label seen so far; changeTime applies it as a minimum width so the label
     * never shrinks when the text changes, for example from 10:00 back to 9:59.
     */
    private int progressLabelWidth;

    private ClubEntity club;

    private int durationLabelWidth;

    private PlayerControlsViewModel controlsState;

    /**
     * Stores the tab_index argument.
     */
    private int lastPlayPosition;

    /**
     * Set by seekToTaggedPosition just before onPositionChanged so that call opens the tag list
     * instead of hiding the operations view.
     */
    private boolean isAddingTag;

    private AdManager adShower;

    @BindView(R.id.label_cut_clip)
    TextView labelCutClip;

    @BindView(R.id.live)
    View liveImage;

    private PlayerMetrics eventMetricsSource;

    private EventHandler<Event> eventLoader;

    @BindView(R.id.mocked_view)
    ImageView mocked_view;

    /**
     * Gates startPlaying: playback does not start while this source is not ready or is still
     * loading; the same object is also kept in eventMetricsSource.
     */
    private PlayerMetrics eventMetricsListener;

    @BindView(R.id.name)
    TextView name;

    private InputRouter inputRouter;

    private CardboardViewCoordinator cardboardController;

    @BindView(R.id.operationView)
    OperationsView operationsView;

    private EditTagPresenter editTagManager;

    @BindView(R.id.player)
    SyvonexPlayer syvonexPlayer;

    @BindView(R.id.playback_controls)
    PlayerControls playerControls;

    @BindView(R.id.pre_roll_root_layout)
    FrameLayout preRollRootLayout;

    @BindView(R.id.progressBar)
    CustomProgressBar progress;

    private ProgressDialog progressDialog;

    @BindView(R.id.record_countdown)
    TextView recordCountdown;

    @BindView(R.id.root)
    public FrameLayout root;

    private CallbackManager callbackManager;

    private DeeplinkIndicator deeplinkIndicator;

    @BindView(R.id.start_stop_recording)
    Button startStopRecording;

    @BindView(R.id.surface_annotations)
    SurfaceAnnotationsView surfaceAnnotations;

    private CutClipPresenter cutClipPresenter;

    private EventSink eventSink;

    private PlayerBridge playerBridge;

    /**
     * True while the main stream is playing; togglePlayPause branches on it, and many callbacks
     * use it to decide whether to pause or resume.
     */
    private boolean isPlayerStarted;

    /**
     * Position captured by onPositionChanged when the tag list opens; the admin operations adapter
     * receives it so the new tag is placed at that time.
     */
    private long lastPositionMs;
    private long durationMs;

    private PhoneCallListener phoneCallListener;

    /**
     * Ad slot lists follow. The same ads list instance is handed to replayState, and the
     * copy-on-write list lets the replay callback remove an ad without disturbing an iteration
     * already in progress.
     */
    private PlaybackBuffer playbackBuffer = new PlaybackBuffer();

    private final List<Ad> ads = new CopyOnWriteArrayList<>();
    /**
     * Filled by onAdsLoaded with ads whose timeOffset is -1.0.
     */
    private final Queue<Ad> preRollAds = new LinkedList<>();
    /**
     * Filled by onAdsLoaded with ads whose timeOffset is 0.0; showPreRollAds plays from its head
     * and removes an ad only once it has started.
     */
    private final Queue<Ad> adQueue = new LinkedList<>();

    private final WalkthroughManager walkthroughManager = new WalkthroughSessionManager();

    /**
     * Set when a preview ends while in portrait and the orientation is changed; while true,
     * restorePlayerState and updateModeControls return at once.
     */
    boolean forceLandscape = false;

    DefaultAppConfig appConfig = new DefaultAppConfig();

    private List<HighlightItem> highlights = new LinkedList<>();

    private boolean isPreview = false;
    private boolean isStopped = false;
    private boolean isAutoPlayEnabled = true;
    private boolean inBackground = true;

    private JSONObject analyticsProperties = new JSONObject();

    private boolean isOverlayVisible = false;
    private boolean isInitialized = false;

    private List<PopupMenu> tagMenus = new ArrayList<>();

    /**
     * Current or requested stream mode. createProcessor falls back from it when the event lacks
     * that stream, and onPlay, seekTo, applyPlaybackMode and onViewStateRestored overwrite it.
     */
    private StreamType streamType = appConfig.getDefaultPlayMode();

    /**
     * Position saved when the surface is destroyed or the fragment stops; -1 means nothing is
     * saved, and the value is jumped to again when the surface returns.
     */
    private int savedPosition = -1;

    /**
     * Serialises seekBy so two quick skip taps compute their targets one after the other.
     */
    private Lock seekLock = new ReentrantLock();

    private ClickThrottle clickThrottle = new ClickThrottle();

    /**
     * Comes from the InPreviewExtra argument; while true the cut-clip preview UI is shown, tags
     * and ads are held back, and reaching the end of the stream leads to leaving the screen after
     * one second.
     */
    private boolean isCutClipBlocked = false;

    /**
     * Tracks requested clips in clipKeys and clips already received in clipsByKey, both keyed by
     * clip id; it is parcelled so pending clips survive recreation.
     */
    private PlayerClipSavingState clipSavingState = new PlayerClipSavingState(null);

    // Stores the latest reported position for each stream type
    private final TimeTracker.TimeChangedListener timeUpdateListener = new TimeTracker.TimeChangedListener() {
        @Override
        public void onTimeChanged(StreamType type, long time) {
            if (type == StreamType.HD) {
                preferences.saveHdPosition(time);
            } else if (type == StreamType.PANORAMIC) {
                preferences.savePanoramicPosition(time);
            } else if (type == StreamType.HIGHLIGHT) {
                preferences.saveHighlightPosition(time);
            }
        }
    };

    /**
     * Measures watch time per stream mode. onPlaybackStateChanged starts it in the ready state
     * while playing and stops it otherwise, and the totals are sent to analytics when the stream
     * ends.
     */
    private TimeTracker timeTracker = new TimeTracker(5000L);

    private int lastSelectedIndex = -1;

    /**
     * Set when a pending preview exit was cancelled because the fragment went to the background;
     * onStart and onSurfaceTextureAvailable then leave the screen through isEnabled.
     */
    private boolean isAnnotationsLocked = false;
    /**
     * True only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; startPlaying
     * refuses to run without a surface.
     */
    private boolean isClipping = false;
    private boolean isPreviewMode = false;
    /**
     * When true, consumePendingResume leaves the screen instead of letting onPlay or the error
     * path continue, and then clears it.
     */
    private boolean exitBlocked = false;
    private boolean isPanoramicEnabled = true;

    /**
     * Timestamp chosen by seekTo or by the first-tag auto jump; onPlay's live branch seeks to it,
     * capped at the current duration, and then resets it to 0.
     */
    private long lastUpdateTime = 0L;

    private ImmersiveModeController immersiveModeController = new ImmersiveModeController();

    private Boolean pendingAnnotationSeekFlag = null;

    /**
     * Set while the tag editor has moved playback through its seekTo callback, and cleared when
     * the editor closes.
     */
    private boolean isSeeking = false;
    private boolean isFullscreen = false;

    // Replays an ad picked from the list unless another ad is already playing
    private final ReplayState replayState = new ReplayState(ads, new ReplayState.ReplayCallback() {
        @Override
        public void onAdReplay(Ad ad, List<Ad> ads) {
            if (!isOverlayVisible) {
                // The flag is set before the ad starts, so a replay request that arrives while
                // playVastAd runs is skipped rather than starting a second ad.
                isOverlayVisible = true;
                boolean isCurrentAdRemoved = playVastAd(ad);
                isOverlayVisible = false;
                // The ad is dropped from the list only when playVastAd returns true.
                // Otherwise it stays and can be picked again later.
                if (isCurrentAdRemoved) {
                    ads.remove(ad);
                }
            }
        }
    });

    /**
     * Last playback state number reported by the player (starts at 1); updateCreateHighlightButton
     * reuses it to check whether the player is ready.
     */
    private int displayMode = 1;

    /**
     * Tap on the video: with no tag editor open it hides the operations list and toggles the
     * controls, and with an editor open it cancels the editor's countdown instead.
     */
    private View.OnClickListener editTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(PlayerFragment.LOG_TAG, "onClick editTagManager = " + editTagManager);
            if (editTagManager == null) {
                if (operationsView.getVisibility() == View.VISIBLE) {
                    operationsView.setVisibility(View.GONE);
                }
                playerControls.toggleControls();
            } else {
                editTagManager.onCountdownCancelled();
            }
        }
    };

    private long lastActionTime;



    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onError(Exception error) {
            controlsState.setControlsVisible(true);
            // Dropped-frame errors end here, after the controls are shown, with no dialog,
            // analytics or stop.
            if (error instanceof DroppedFramesException) return;
            JSONObject eventData = null;
            if (error != null) {
                // A decoder-initialisation cause is counted by panoRetryGuard, which may switch
                // away from panoramic via onRetryExhausted, instead of showing an error.
                if (error.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
                    panoRetryGuard.onConfigurationFailed();
                } else {
                    if (isAdded()) {
                        ClipEventPrefs clipEventPrefs = ClipEventPrefs.getInstance(getContext());
                        // The preference decides between a plain dialog with the processed error
                        // message and the shared PlaybackErrorHandler.
                        if (clipEventPrefs.isErrorDialogEnabled()) {
                            String errorMessage = getCommonFactory().getExceptionProcessor().getErrorMessage(error);
                            alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.error_title)
                                    .setMessage(errorMessage)
                                    .setPositiveButton("OK", null)
                                    .show();
                        } else {
                            new PlaybackErrorHandler(getCommonFactory().getStringProvider(), getCommonFactory().getPreferences()).handleException(error, PlayerFragment.this, LOG_TAG, false);
                        }
                    }
                }
            }
            // A recording cannot continue on a failed stream, so it is stopped and a cut-clip
            // error toast is shown.
            if (cutClipPresenter != null && cutClipPresenter.isRecording()) {
                cutClipPresenter.stopRecording();
                toaster.setGravity(R.string.error_cut_clipping, 1, 0);
            }
            // The spinner is hidden through a post on its own view, with a second null check,
            // because this callback may run before or after the view is torn down.
            if (progress != null) {
                progress.post(new Runnable() {
                    @Override public void run() {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                });
            }

            EventBuilder builder = new EventBuilder(exceptionLogger, analyticsProperties);
            // Personal clips and player highlights send no stream data, so eventData stays null
            // for them; other events fall back to a StreamType property when the processor gives
            // no data.
            if (!EventStore.isPersonalContent(event) && !EventStore.isPlayerHighlight(event)) {
                eventData =
                        syvonexProcessor != null ? Analytics.INSTANCE.buildEventData(syvonexProcessor.getMode(), builder) : null;
                if (eventData == null) {
                    eventData = builder.withProperty("StreamType", streamType.toString()).build();
                }
            }
            JSONObject eventProperties = eventTracker.buildProperties(backNavigationStep, event.getEventLabel(), eventData);
            emit("PlaybackFailed", eventProperties, PlayerFragment.this.event);

            // The stop and the pending-exit check run on the UI thread and only while the fragment
            // is attached.
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        stopPlayback(PlayerEndState.ERROR);
                        consumePendingResume();
                    }
                });
            }
        }

        @Override
        public void onPlayerInitialized(SimpleExoPlayer player) {
            Log.d(LOG_TAG, "onPlayerCreated: ");
        }

        @Override
        public void onPlay() {
            Log.d(LOG_TAG, "onPlayer Ready");
            // A pending exit set before readiness wins and nothing else is configured.
            if (consumePendingResume()) {
                return;
            }
            if (!isAdded()) {
                Log.d(LOG_TAG, "onPlayer Ready. Fragment is not attached to Activity. Exiting..");
                return;
            }

            if (syvonexProcessor != null) {
                StreamType mode = syvonexProcessor.getMode();
                streamType = mode;
                setupTagWalkthrough(mode);
                setupClipWalkthrough(mode);
                // Adding tags is allowed only for regular events outside highlight mode, never for
                // personal clips or player highlights.
                controlsState.setAddTagEnabled(!EventStore.isPersonalContent(event) && !EventStore.isPlayerHighlight(event) && mode != StreamType.HIGHLIGHT);

                // The controls are forced visible only when no recording is past IDLE.
                if (playerState.getPlayerRecordingState() != null
                        && playerState.getPlayerRecordingState().getRecordingProcessState() != PlayerRecordingState.RecordingProcessState.IDLE) {
                    // controls are left as they are while a recording is in progress
                } else {
                    controlsState.setControlsVisible(true);
                }
                tagsPresenter.setPlayMode(syvonexProcessor.getMode());

                // Tags are loaded only for regular events outside preview and highlight mode;
                // attachPresenter starts the tags presenter.
                if (!EventStore.isPersonalContent(event) && !isCutClipBlocked && syvonexProcessor.getMode() != StreamType.HIGHLIGHT && !EventStore.isPlayerHighlight(event)) {
                    attachPresenter(tagsPresenter);
                }
                durationMs = syvonexProcessor.getDuration();
                progressRatio = replayState.getProgressRatio(durationMs);
                // Live events take their duration from the scheduled start and end instead of the
                // stream; for example a 90-minute event gives 5,400,000 ms.
                boolean islive = EventStore.isLiveReady(event) && !isCutClipBlocked;
                if (islive) {
                    durationMs = event.getEndDate().getTime() - event.getStartDate().getTime();
                    Log.d(LOG_TAG,
                            String.format("Event should be live: Start: %s. End: %s. Duration: %d", event.getStartDate(),
                                    event.getEndDate(), durationMs));
                }
                // A zero or negative duration leaves the seek bar without its listener and
                // maximum.
                if (durationMs > 0) {

                    playerControls.getSeekBarWithTimelineTags().setProgressListener(seekBarListener);
                    playerControls.getSeekBarWithTimelineTags().setLiveIndicatorVisibility(islive);
                    playerControls.getSeekBarWithTimelineTags().setMaxProgress((int) durationMs);
                }
                playerControls.getSeekBarWithTimelineTags().setVisibility(View.VISIBLE);

                if (playerState != null) {
                    restorePlayerState();
                }

                // for live events, move the player to the restored or last known position
                if (islive) {
                    Log.d(LOG_TAG, "onPlayerReady: LogoData " + lastUpdateTime);
                    // With no remembered time the position comes from computeRestoreProgress; the
                    // seek bar value is capped at durationMs, so a progress of 6,000,000 with
                    // durationMs 5,400,000 shows 5,400,000.
                    if (lastUpdateTime == 0) {
                        int progress = computeRestoreProgress();
                        playerControls.getSeekBarWithTimelineTags()
                                .setProgress(progress > durationMs ? (int) durationMs : progress);
                        syvonexProcessor.jumpToTimestamp(progress);
                    } else {
                        // Otherwise the remembered time is used but capped at the stream's current
                        // duration, and cleared so later onPlay calls do not jump there again.
                        long updateTime = syvonexProcessor.getDuration();
                        syvonexProcessor.jumpToTimestamp(lastUpdateTime <= updateTime ? lastUpdateTime : updateTime);
                        lastUpdateTime = 0;
                    }
                }
                // Returning here when nothing is playing also skips scheduleProgressUpdate, enabling
                // PLAY_MODES and ADD_TAG, and updateTagView below.
                if (shouldShowAdBreak()) {
                    if (!isPlayerStarted) {
                        return;
                    }
                    // During an ad break a running stream is paused by togglePlayPause.
                    togglePlayPause();
                }
                scheduleProgressUpdate();
                playerControls.setControlEnabled(PlayerControls.ViewType.PLAY_MODES, true);
            }
            // The create-highlight control is refreshed for every mode except highlight.
            if (streamType != StreamType.HIGHLIGHT) {
                updateCreateHighlightButton(playerControls.getSeekBarWithTimelineTags(), controlsState);
            }
            playerControls.setControlEnabled(PlayerControls.ViewType.ADD_TAG, true);
            Log.d("adplayer", "onPlayerReady: ad nada playitu");
        }

        @Override
        public void onPause() {

        }

        // Drives the spinner, watch-time tracking, seek-bar enabling and clip availability from
        // each state change; the ended state also triggers analytics, a reset to position 0 and,
        // for previews, the delayed exit.
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // playback states: 2 buffering, 3 ready, 4 ended
            if (progress != null) {
                if (playbackState == 2) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.GONE);
                }
            }

            // Watch time counts only while ready and actually started, so buffering and pauses are
            // excluded.
            if (playbackState == 3 && isPlayerStarted
                    && syvonexProcessor != null) {

                timeTracker.start(syvonexProcessor.getMode());
            } else {
                timeTracker.stop();
            }
            if (isAdded()) {
                controlsState.setCanShowClip(isPlayerStateActive(playbackState));
            }
            if (playerControls != null) {
                playerControls.getSeekBarWithTimelineTags().setEnabled(playbackState == 3);
            }
            // End of stream, handled only while attached.
            if (playbackState == 4 && isAdded()) {
                controlsState.setPlaybackState(PlaybackState.UNDEFINED);
                if (cutClipPresenter != null && cutClipPresenter.isRecording()) {
                    cutClipPresenter.stopRecording();
                }
                if (event != null) {
                    // Seconds watched in each mode since the last reset are reported together;
                    // player highlights also send their id and player number.
                    long hdTime = timeTracker.getElapsedSeconds(StreamType.HD);
                    long panTime = timeTracker.getElapsedSeconds(StreamType.PANORAMIC);
                    long hlTime = timeTracker.getElapsedSeconds(StreamType.HIGHLIGHT);
                    if (event.getEventLabel() == EventLabel.PLAYER_PERSONAL_HIGHLIGHTS) {
                        String playernum = ((PlayerPersonalHighlight) event).getPlayerNumber() != null ? ((PlayerPersonalHighlight) event).getPlayerNumber().toString() : null;
                        Analytics.INSTANCE.trackPlayback(analyticsTracker, hdTime, panTime, hlTime, preferences,
                                event.getName(), Analytics.INSTANCE.getCategory(exceptionLogger, event),
                                EventStore.streamTypeName(event), exceptionLogger, event.getEventLabel(), event.getUniqueId(),
                                playernum);
                    } else {
                        Analytics.INSTANCE.trackPlayback(analyticsTracker, hdTime, panTime, hlTime, preferences,
                                event.getName(), Analytics.INSTANCE.getCategory(exceptionLogger, event),
                                EventStore.streamTypeName(event), exceptionLogger, event.getEventLabel(), null, null);

                    }
                    timeTracker.reset();
                }
                stopPlayback(PlayerEndState.FINISHED);
                // The saved state is rewound to an idle start so a later restore does not jump to
                // the end.
                if (playerState != null) {
                    playerState.setPlayerRecordingState(null);
                    playerState.setPlaybackState(PlaybackState.UNDEFINED);
                    playerState.setPosition(0L);
                }
                updateControls();
                // In preview mode the end posts a PlayerEventStub to the bus, forces landscape if
                // needed and leaves the screen after one second unless the fragment was stopped or
                // detached first.
                if (isCutClipBlocked && isAdded()) {
                    EventBus.getDefault().post(new PlayerEventStub());
                    if (AppUtils.isPortrait(getResources())) {
                        setRequestedOrientation(0);
                        forceLandscape = true;
                    }
                    pendingRunnable = new Runnable() {
                        @Override public void run() {

                            if (!isAdded() || isStopped) {
                                return;
                            }
                            isEnabled();
                        }
                    };

                    handler.postDelayed(pendingRunnable, TimeUnit.SECONDS.toMillis(1L));
                }
                // The ad controller is released because the main stream is over.
                if (adController != null) {
                    adController.release();
                }

            }
            Log.d(LOG_TAG, "State changed:" + playbackState);
            displayMode = playbackState;
            // The highlight control needs a non-trivial tag on the timeline, a ready player with
            // no recording, and an event that is neither upcoming nor a demo.
            controlsState.setHighlightEnabled(
                    hasStartedPlayback && !EventStore.isUpcomingLabel(event.getEventLabel()) && isPlayerStateActive(
                            playbackState) && !EventStore.isDemoEvent(event));
        }


    };


    private final AdLoadCallback adLoadListener = new AdLoadCallback() {
        @Override public void onAdsLoaded(List<Ad> loadedAds) {
            // All three lists are cleared first, so each load replaces the previous ads instead of
            // adding to them.
            adQueue.clear();
            ads.clear();
            preRollAds.clear();
            // Ads are sorted into the lists only for release builds or with debugging enabled;
            // otherwise the lists stay empty and showPreRollAds simply starts playback.
            if (AppUtils.isReleaseBuild(SyvonexApplication.getInstance().getBuildType()) || preferences.isDebugEnabled()) {
                for (Ad ad : loadedAds) {
                    // Offset 0.0 marks pre-roll ads, -1.0 post-roll ads, any other offset a timed
                    // ad.
                    if (ad.timeOffset == 0.0) {
                        adQueue.add(ad);
                    } else if (ad.timeOffset == -1.0) {
                        preRollAds.add(ad);
                    } else {
                        ads.add(ad);
                    }
                }
                // Timed ads are kept in ascending offset order; for example offsets 120.0, 30.0
                // and 600.0 end up as 30.0, 120.0, 600.0.
                Collections.sort(ads, new Comparator<Ad>() {
                    @Override public int compare(Ad o1, Ad o2) {
                        return Double.compare(o1.timeOffset, o2.timeOffset);
                    }
                });
            }
            showPreRollAds();
        }

        // Without ads the main stream still has to start: nothing happens while the pre-roll is
        // starting or playing, and after it ends or fails, or when there is no pre-roll, playback
        // starts unless it is already running.
        @Override public void onAdLoadFailed(String error) {
            if (preRollPlayer != null) {
                switch (preRollPlayer.getPlaybackState()) {
                    case STARTING:
                    case STARTED:
                        break;
                    case ENDED:
                    case ERROR:
                        if (isPlayerStarted) {
                            return;
                        }
                        togglePlayPause();
                        break;
                    default:
                        Log.e(LOG_TAG, "Error happens; PreRollPlayer state = " + preRollPlayer.getPlaybackState());
                        break;
                }
            } else {
                if (isPlayerStarted) {
                    return;
                }
                togglePlayPause();
                Log.e(LOG_TAG, "Error happens; PreRollPlayer = null");
            }

        }
    };


    private MixpanelEventHelper eventTracker;



    private EditClipDialogFragment editClipDialog;

    private boolean ignorePlayOnDisconnect;

    private ClipController clipController;


    /**
     * Routes every control-bar button to its action; cut clip, menu and create highlight go
     * through clickThrottle so a double tap acts once.
     */
    private final PlayerControls.InteractionListener controlsInteractionListener = new PlayerControls.InteractionListener() {
        @Override
        public void onControlClick(View view, PlayerControls.ViewType viewType) {
            switch (viewType) {
                // A clip can start only when the host's clip controller exists and has no clip in
                // progress; playback first jumps to the seek bar's position, then a fresh
                // recording presenter is prepared, which also pauses playback.
                case CUT_CLIP:
                    if (PlayerFragment.accessClickThrottle(PlayerFragment.this).isClickAllowed(System.currentTimeMillis())
                            && PlayerFragment.accessClipController(PlayerFragment.this) != null
                            && !PlayerFragment.accessClipController(PlayerFragment.this).isClipInProgress()) {
                        PlayerFragment fragment = PlayerFragment.this;
                        PlayerFragment.accessSeekToPosition(fragment, fragment.playerControls.getSeekBarWithTimelineTags().getProgress());
                        recreatePlaybackController();
                        ((ClipClickedCondition) conditionRegistry
                                .getCondition("ClipClickedCondition")).increment();

                        final analytics.StreamType playbackMode =
                                Analytics.INSTANCE.streamType(syvonexProcessor.getMode());

                        //track clip button clicked
                        new ClipButtonClickEvent(PlayerFragment.this.event, playbackMode)
                                .sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));

                        hidePlayerControls();
                    }
                    break;

                case PLAY_PAUSE:
                    togglePlayPause();
                    break;

                // The skip buttons move by plus or minus 5 or 30 seconds through seekBy, which
                // keeps the target inside the stream.
                case FORWARD_5:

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

                // Opening the menu first clears tag popups, annotations and the overlay, then
                // shows the operations list, abandons a clip still being prepared, and hides the
                // highlight screen.
                case MENU:
                    if (PlayerFragment.accessClickThrottle(PlayerFragment.this).isClickAllowed(System.currentTimeMillis())) {

                        dismissTagMenus();
                        resetAnnotations();
                        hideOverlayUi();
                        applyOperationsListener();
                        showOperations();

                        if (cutClipPresenter != null
                                && cutClipPresenter.isPreparing()) {
                            cutClipPresenter.resetState();
                        }

                        if (highlightScreenView.getVisibility() == View.VISIBLE) {
                            highlightScreenView.setVisibility(View.GONE);
                        }
                    }
                    break;

                case ADD_TAG:
                    // seekToTaggedPosition runs first and its onPositionChanged re-enables
                    // ADD_TAG, so the disable that follows is the state left behind; onPlay
                    // enables it again.
                    seekToTaggedPosition();

                    //Disable the button until the added tag button is hidden
                    playerControls.setControlEnabled(PlayerControls.ViewType.ADD_TAG, false);

                    resetAnnotations();

                    break;

                case MIN_MAX:

                    updateQualityOptions();

                    break;

                // Tag popups are dismissed before each mode switch so none stays attached to tags
                // from the previous mode.
                case HD:
                    dismissTagMenus();
                    switchToHdMode();
                    break;

                case PANO:
                    dismissTagMenus();
                    switchToPanoramicMode();
                    break;

                case HIGHLIGHT:
                    dismissTagMenus();
                    switchToHighlightMode();
                    break;

                case SHARE:
                    // Builds and starts a share-link presenter for the current event, which must
                    // be a player highlight; the share control is only enabled for those.
                    PlayerFragment.accessShareEvent(PlayerFragment.this);
                    break;

                case CREATE_HIGHLIGHT_BUTTON:
                    if (PlayerFragment.accessClickThrottle(PlayerFragment.this).isClickAllowed(System.currentTimeMillis())) {
                        showHighlightScreen();

                        new HighlightFromTagsCreateHighlightClicked(PlayerFragment.this.event)
                                .sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));
                    }
                    break;

                default:
                    break;
            }
        }

    };


    /**
     * View callback given to the event presenter for personal clips and player highlights; it
     * keeps the fragment's own event and only copies the backend id from the loaded one.
     */
    private EventPlayerView eventPlayerListener = new EventPlayerView() {

        @Override
        public void showError(final String errorMessage) {
            PlayerFragment.this.showError(errorMessage);
        }

        @Override
        public void onPlayerReady() {

        }

        @Override
        public void showEvent(final Event event) {
            if (event != null) {

                PlayerFragment.this.event.setMainBackEndId(event.getMainBackEndId());
                PlayerFragment.this.showEvent(PlayerFragment.this.event);
            }
        }

        @Override
        public void onEventReset() {
            PlayerFragment.this.onEventReset();
        }

        public void hideLoading() {

        }
    };


    /**
     * The annotations dispatcher reports pause and resume here: a pause shows the drawing surface
     * and a resume hides it and continues playback.
     */
    private app.annotations3.AnnotationsPresenter.PlayingStatesListener playingStatesListener = new app.annotations3.AnnotationsPresenter.PlayingStatesListener() {
        @Override
        public void onPause() {
            showAnnotations();
        }

        @Override
        public void onResume() {
            hideAnnotationAndResume();
        }
    };


    /**
     * Annotation menu callbacks; line width and colour changes apply only to the selected shape
     * and are logged and ignored when none is selected.
     */
    private final AnnotationsControlMenu.AnnotationMenuListener annotationsMenuListener = new AnnotationsControlMenu.AnnotationMenuListener() {
        @Override
        public void onDurationChanged(long duration) {
            annotationsPresenter.setTimestamp(duration);
        }

        @Override
        public void onSaveRequested() {
            annotationsPresenter.saveShapes(surfaceAnnotations.getShapeLayers());
        }

        @Override
        public void onLineSizeChanged(float size) {
            AnnotationShape selectedShape = surfaceAnnotations.getSelectedShape();
            if (selectedShape == null) {
                Log.w(LOG_TAG, "No selected shape. Can't change line size.");
            } else {
                selectedShape.setLineWidth(size);
            }
        }

        @Override
        public void onClearRequested() {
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
        public void onCloseRequested() {
            // With nothing drawn, closing resets annotations and resumes at once.
            if (surfaceAnnotations.getShapeLayers().isEmpty()) {
                resetAnnotations();
                PlayerFragment.accessHideAnnotationAndResume(PlayerFragment.this);
            } else {
                // unsaved shapes need a confirmation before they are dropped
                showDiscardAnnotationsDialog();
            }
        }
    };


    static PreRollPlayer accessPreRollPlayer(PlayerFragment fragment) {
        return fragment.preRollPlayer;
    }


    /**
     * Package-level accessors follow for code outside this class; this one does nothing when there
     * is no processor.
     */
    static void accessSeekToPosition(PlayerFragment fragment, long position) {
        if (fragment.syvonexProcessor != null) fragment.syvonexProcessor.jumpToTimestamp(position);
    }


    /**
     * Builds a new player controller with every stream the event offers, picks a valid starting
     * mode, and hooks up the listener, tap handling and annotations; any failure is tracked, stops
     * playback and shows a toast.
     */
    private void createProcessor() {
        // The previous controller's surface is deactivated first, so two controllers never draw to
        // the same surface.
        if (syvonexProcessor != null) {
            syvonexProcessor.setSurfaceActive(false);
        }

        SyvonexPlayerController.Builder builder = new SyvonexPlayerController.Builder(SyvonexApplication.getInstance());
        try {
            eventLoader.handle(event);
            boolean hasHd = eventLoader.accepts(StreamType.HD);
            boolean hasHighlight = eventLoader.accepts(StreamType.HIGHLIGHT);

            // Highlight is added when available; otherwise a requested highlight mode falls back
            // to HD, for example streamType HIGHLIGHT on an event with only HD and panoramic
            // becomes HD.
            if (hasHighlight) {
                builder.addMode(StreamType.HIGHLIGHT, MediaSource.toUri(eventLoader.createItem(StreamType.HIGHLIGHT)));
            } else if (streamType.equals(StreamType.HIGHLIGHT)) {
                streamType = StreamType.HD;
            }

            if (hasHd) {
                builder.addMode(StreamType.HD, MediaSource.toUri(eventLoader.createItem(StreamType.HD)));
            }

            if (eventLoader.accepts(StreamType.PANORAMIC)) {
                builder.addMode(StreamType.PANORAMIC, MediaSource.toUri(eventLoader.createItem(StreamType.PANORAMIC)));

                // panoramic is the only stream, so it becomes the default one
                if (!hasHighlight && !hasHd) {
                    streamType = StreamType.PANORAMIC;
                    if (!isCutClipBlocked) {
                        immersiveModeController.setMode(0);
                    }
                }

                // The min/max control is shown only when HD exists and this is not a preview.
                if (isAdded()) {
                    playerControls.setControlVisibility(PlayerControls.ViewType.MIN_MAX,
                            hasHd && !isCutClipBlocked ? View.VISIBLE : View.GONE);
                    updatePreRollFullscreen(hasHd ? View.VISIBLE : View.GONE);
                }
            }

            syvonexProcessor = builder.setPlayer(syvonexPlayer).setMode(streamType)
                    .setOption("VerboseLogAnalytics", Boolean.TRUE)
                    .setOption("DisableAnalytics", Boolean.TRUE)
                    .setListener(playerListener)
                    .build();
            syvonexProcessor.setOnClickListener(editTagClickListener);

            // A new dispatcher is made for each controller so annotations follow the current
            // player; annotations load only after it exists.
            annotationsDispatcher = new AnnotationsDispatcher(syvonexProcessor, playingStatesListener);
            annotationsDispatcher.createPresenter(shapeParams);
            if (isFeatureEnabled()) {
                annotationsPresenter.loadAnnotations();
            }
        } catch (Exception e) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }

            if (event != null) {
                Log.i(LOG_TAG, "createProcessor failed. Event: " + event.getUniqueId() + ". Name: " + event.getName());
            }

            SyvonexApplication.getInstance().getMemoryMonitor().evictAll();
            getExceptionLogger().logToCrashlytics(new IllegalStateException("createProcessor failed. Event: " + event, e));

            EventBuilder eventBuilder = new EventBuilder(exceptionLogger, analyticsProperties);
            JSONObject playerProperties;
            if (syvonexProcessor != null) {
                playerProperties = Analytics.INSTANCE.buildEventData(syvonexProcessor.getMode(), eventBuilder);
            } else {
                playerProperties = null;
            }

            JSONObject failureProperties = playerProperties == null
                    ? eventBuilder.withProperty("StreamType", streamType.toString()).build()
                    : playerProperties;

            emit("PlaybackFailed",
                    eventTracker.buildProperties(backNavigationStep, event.getEventLabel(), failureProperties), event);
            stopPlayback(PlayerEndState.ERROR);

            toaster.setGravity(R.string.error_create_player, 1, 0);
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        }

        // Mode controls and the control bar are refreshed whether or not the build succeeded.
        updateModeControls(AppUtils.isPortrait(getResources()));
        updateControls();
    }


    static EventStore accessEventHelper(PlayerFragment fragment) {
        return fragment.eventStore;
    }


    static void accessShareEvent(PlayerFragment fragment) {
        fragment.startHighlight();
    }


    /**
     * Called when a clip finishes: the clip currently shown is dropped from the saving state and
     * the next ready clip, if any, is shown.
     */
    private void restoreCutClipState() {
        String clipId;

        // Only the recording presenter that uses the saving state supplies a clip id; with any
        // other presenter, or no current clip, removeClip gets null and only re-checks whether
        // work remains.
        if (cutClipPresenter instanceof ClipRecordingPresenter) {
            if (clipSavingState.getClip() != null) {
                clipId = clipSavingState.getClip().getClipId();
            } else {
                getExceptionLogger()
                    .logToCrashlytics(
                        new IllegalStateException("Can't proceed; Missing PersonalClip in playerClipSavingState"));
                clipId = null;
            }
        } else {
            Log.d(LOG_TAG, " alleTorPresenter NOT instanceof RemoteAlleTorPresenter; clipId == null");
            clipId = null;
        }

        removeClip(clipId);

        // show the first clip left in the saving state
        if (cutClipPresenter instanceof ClipRecordingPresenter && clipSavingState.clipsByKey.size() > 0) {
            final PersonalClip clip = clipSavingState.clipsByKey.values().iterator().next();

            clipSavingState.setClip(clip);
            cutClipPresenter.onThumbnailsCreated(clip);
        }
    }


    /**
     * Synchronized so two callers cannot both pass the idle check and show two clips.
     * The clip is shown only when nothing is preparing or recording, no cast controller exists, the
     * screen is landscape and the highlight screen is hidden. Returns true only when the clip was
     * shown.
     */
    private synchronized boolean startCutClipIfIdle(final PersonalClip personalClip) {
        if (!cutClipPresenter.isPreparing() && !cutClipPresenter.isRecording() && editClipDialog == null
                && AppUtils.isLandscape(getResources()) && highlightScreenView.getVisibility() != View.VISIBLE) {
            // The saving state must point at the clip before it is shown. restoreCutClipState
            // reads the clip id from it.
            clipSavingState.setClip(personalClip);

            cutClipPresenter.onThumbnailsCreated(personalClip);

            return true;
        }

        return false;
    }


    static Runnable accessPendingRunnable(PlayerFragment fragment) {
        return fragment.pendingRunnable;
    }


    static boolean accessIsCutClipMode(PlayerFragment fragment) {
        return fragment.isCutClipBlocked;
    }


    /**
     * Sends a TagsChanged analytics event with the tag's details, removes the tag from the
     * timeline while attached, refreshes the highlight control, and asks the tags presenter to
     * delete it.
     */
    private void removeTimelineTag(TagTimelineTag timelineTag) {
        Tag tag = timelineTag.getData();
        EventBuilder eventBuilder = new EventBuilder(exceptionLogger, analyticsProperties)
                .withProperty("TagChangeAction", ChangeType.REMOVED.toString())
                .withProperty("SportType", tag.getSportType().toString())
                .withProperty("SelectedTagName", tag.getType().key)
                .withProperty("TagTime", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(tag.getTime())))
                .withProperty("IsSynced", String.valueOf(tag.isSynced()));

        if (tag.getServerTimestamp() != null) {
            eventBuilder.withProperty("Timestamp", tag.getServerTimestamp());
        }

        emit("TagsChanged", eventBuilder.build(), event);

        if (isAdded()) {
            playerControls.getSeekBarWithTimelineTags().removeTag(timelineTag);
            updateCreateHighlightButton(playerControls.getSeekBarWithTimelineTags(), controlsState);
        }

        tagsPresenter.deleteTag(tag);
    }


    /**
     * Asks before dropping unsaved drawings; the dialog cannot be cancelled, so one of its two
     * buttons always closes it, and both restore interactive mode in landscape.
     */
    private void showDiscardAnnotationsDialog() {
        if (!isAdded()) {
            Log.w(LOG_TAG, "Fragment is not added. Can't show Discard Annotation dialog");
            return;
        }

        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.player_annotations_discard_dialog_title)
                .setMessage(R.string.player_annotations_discard_dialog_message)
                .setPositiveButton(R.string.player_annotations_discard_dialog_discard,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (AppUtils.isLandscape(PlayerFragment.this.getResources())) {
                                    immersiveModeController.setInteractive(true);
                                }

                                resetAnnotations();
                                PlayerFragment.accessHideAnnotationAndResume(PlayerFragment.this);
                            }
                        })
                .setNegativeButton(R.string.player_annotations_discard_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (AppUtils.isLandscape(PlayerFragment.this.getResources())) {
                                    immersiveModeController.setInteractive(true);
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


    /**
     * Shows the event logo for non-preview events when the event asks for one; it uses the
     * label-specific logo URL, or the club logo when that is missing, and hides the logo again if
     * loading fails.
     */
    private void loadEventLogo() {
        if (isAdded() && !isCutClipBlocked) {
            controlsState.setEventLogoVisible(event.shouldShowLogo());

            if (event.shouldShowLogo()) {
                String logoUrl = EventStore.logoForLabel(event, event.getEventLabel());

                // fall back to the club logo when the event has none
                if (logoUrl == null && club != null) {
                    logoUrl = club.getAttributes().getLogo();
                }

                Picasso.get().load(logoUrl)
                        .resizeDimen(R.dimen.watch_event_club_logo_size, R.dimen.watch_event_club_logo_size).centerInside()
                        .into(playerControls.eventLogo, new Callback() {
                            @Override
                            public void onError(Exception e) {
                                controlsState.setEventLogoVisible(false);
                            }

                            @Override
                            public void onSuccess() {
                                controlsState
                                        .setEventLogoVisible(PlayerFragment.this.event.shouldShowLogo());
                            }
                        });
            }
        }
    }


    static boolean accessIgnorePlayOnDisconnect(PlayerFragment fragment) {
        return fragment.ignorePlayOnDisconnect;
    }


    static void accessClearAnnotations(PlayerFragment fragment) {
        fragment.showClearDrawingsDialog();
    }


    /**
     * Posted to the drawing view's queue; it pauses, jumps to the annotation's appear time and
     * hands it to the dispatcher to draw.
     */
    private void showAnnotationOnSurface(final Annotation annotation) {
        surfaceAnnotations.post(new Runnable() {
            @Override
            public void run() {
                if (syvonexProcessor != null) {
                    pausePlayback();
                    syvonexProcessor.jumpToTimestamp(annotation.getAppearTime());

                    annotationsDispatcher.dispatchAnnotation(annotation);
                }
            }
        });
    }


    private void showOperations() {
        if (syvonexProcessor != null && operationsView.getVisibility() != View.VISIBLE) {
            operationsView.setVisibility(View.VISIBLE);
        }
    }


    static ClickThrottle accessClickThrottle(PlayerFragment fragment) {
        return fragment.clickThrottle;
    }


    static boolean accessIsControlAvailable(PlayerFragment fragment, int control) {
        return fragment.isPlayerStateActive(control);
    }


    /**
     * Looks up a pre-roll path for the event, resolves it to a local copy when one is cached, and
     * starts it unless the saved pre-roll state says it already ended.
     */
    private void setupPreRoll(final Event event) {
        if (isAdded()) {
            String url = PreRollCache.getPreRollPath(event, event.getEventLabel());

            if (url != null) {
                String localPath = new PreRollCache(realm).resolveLocalPath(url);
                // The field is set even when start is skipped, so pre-roll state queries keep
                // working.
                PreRollPlayer player = preRollPlayer = new PreRollPlayer(getActivity(), getCommonFactory(),
                    preRollRootLayout, this, localPath, event);

                if (preRollState != null && preRollState == com.syvonex.player.ui.event.pre_roll.PlaybackState.ENDED) {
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

    private OperationsView.InteractionListener adminOperationsListener;


    private TokenStore tokenStore;



    private long playbackStartTime;


    /**
     * Show create Highlight screen view
     */
    private void showHighlightScreen() {
        setPlayerControlsVisibility(View.GONE);
        if (isPlayerStarted) {
            togglePlayPause();
        }
        highlightScreenView.getHighlightSettingsView().nameInput.setText(event.getName());
        highlightScreenView.getHighlightSettingsView().nameInput.setSelection(highlightScreenView.getHighlightSettingsView().nameInput.length());
        highlightScreenView.getHighlightSettingsView().setEnableErrorIndicator(false);
        highlightScreenView.setOnHighlightScreenInteractionListener(new HighlightScreenView.HighlightScreenInteractionListener() {
            @Override
            public void onImmersiveModeChanged(boolean isImmersive) {
                immersiveModeController.setImmersive(isImmersive);
            }

            @Override
            public void onBackClicked() {
                // Going back restores the controls, resumes playback and shows the first ready
                // clip again, if any.
                setPlayerControlsVisibility(View.VISIBLE);
                AppUtils.hideKeyboard(highlightScreenView);
                highlightScreenView.setVisibility(View.GONE);
                if (!isPlayerStarted(PlayerFragment.this)) {
                    togglePlayPause();
                }
                if (!clipSavingState.clipsByKey.isEmpty()) {
                    applyClipOf(PlayerFragment.this, clipSavingState.clipsByKey.values().iterator().next());
                }
                new HighlightFromTagsBackClicked(eventOf(PlayerFragment.this)).sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));
            }

            @Override
            public void onCreateClicked(HighlightScreenView.HighlightData2 highlightSettings) {
                // The highlight request carries the edited name, music and graphics choices and
                // the event id.
                HighlightData highlightData = new HighlightData(highlightSettings.getName(),highlightSettings.getUseMusic(),highlightSettings.getAddGraphics(),eventOf(PlayerFragment.this).getUniqueId(),"cloud", "highlight");
                // The presenter is created once and only updated with new data afterwards, then
                // started on every confirm.
                if (createHighlightPresenterOf(PlayerFragment.this) == null) {
                    setCreateHighlightPresenter(PlayerFragment.this, CreateHighlightPresenter.Companion.create(getCommonFactory(), PlayerFragment.this, highlightData));
                } else {
                    createHighlightPresenterOf(PlayerFragment.this).updateHighlightData(highlightData);
                }
                createHighlightPresenterOf(PlayerFragment.this).start();
                highlightScreenView.setVisibility(View.GONE);
                setPlayerControlsVisibility(View.VISIBLE);
                if (!isPlayerStarted(PlayerFragment.this)) {
                    togglePlayPause();
                }
                AppUtils.hideKeyboard(highlightScreenView);

                if (!clipSavingState.clipsByKey.isEmpty()) {
                    applyClipOf(PlayerFragment.this, clipSavingState.clipsByKey.values().iterator().next());
                }
                // Analytics records whether the user changed the suggested name, and is sent only
                // for regular events.
                final boolean isNameEdited = !eventOf(PlayerFragment.this).getName().equals(highlightSettings.getName());
                if (!EventStore.isPlayerHighlight(eventOf(PlayerFragment.this))) {
                    new HighlightFromTagsCreateConfirmed(eventOf(PlayerFragment.this), isNameEdited, highlightSettings.getUseMusic())
                            .sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));
                }
            }
        });
        highlightScreenView.setVisibility(View.VISIBLE);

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

        if ((syvonexProcessor != null ? syvonexProcessor.getMode() : streamType) == StreamType.HIGHLIGHT) {
            Log.d(LOG_TAG, "showVastAdvertisement: ad is skipped.. Playmode is highlight...");
            return false;
        }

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
        return playerFragment.addPersonalClip(clip);
    }


    /**
     * Each clip start gets a fresh recording presenter in its prepare step and pauses playback;
     * the operations list is hidden either way.
     */
    private void recreatePlaybackController() {
        if (syvonexProcessor != null) {
            cutClipPresenter = createPlaybackController();
            cutClipPresenter.prepareRecording();

            if (isPlayerStarted) {
                togglePlayPause();
            }
        }

        if (operationsView != null && operationsView.getVisibility() == View.VISIBLE) {
            operationsView.setVisibility(View.GONE);
        }
    }


    /**
     * Plays the next queued ad unless the pre-roll is still playing; when no ad starts, the main
     * stream starts instead.
     */
    private void showPreRollAds() {
        Log.d("prerollstarted", "showVastPreRollAdvertisements: prerollplayer =" + (preRollPlayer == null));
        if (preRollPlayer != null) {
            com.syvonex.player.ui.event.pre_roll.PlaybackState state = preRollPlayer.getPlaybackState();
            if (state == com.syvonex.player.ui.event.pre_roll.PlaybackState.STARTING || state == com.syvonex.player.ui.event.pre_roll.PlaybackState.STARTED) {
                Log.d(LOG_TAG, "Skip ad.. pre Roll is playing right now...");
                return;
            }
        }

        // Show Vast Advertisement
        Ad adv = adQueue.peek();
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
        playerFragment.showControls();
    }


    private void hideOverlayUi() {
        controlsState.setControlsVisible(false);
        resetControls();
    }


    /**
     * Creates the clip status bridge once with double-checked locking, starts pulling status for
     * the clip id, whose updates arrive in onClipUpdated, and retries showing the first ready
     * clip.
     */
    private void startPlaybackSync(String syncId) {
        if (playerBridge == null) {
            synchronized (this) {
                if (playerBridge == null) {
                    playerBridge = new PlayerBridge(getCommonFactory(), this, handler);
                }
            }
        }

        playerBridge.pull(syncId);
        if (!clipSavingState.clipsByKey.isEmpty()) {
            addPersonalClip(clipSavingState.clipsByKey.values().iterator().next());
        }

    }


    static long lastUpdateTimeOf(PlayerFragment playerFragment) {
        return playerFragment.lastUpdateTime;
    }


    static void hideUiOf(PlayerFragment playerFragment) {
        playerFragment.hidePlayerControls();
    }


    // region Annotations

    private void restoreFullScreenLayout() {
        annotationsPresenter.reset();
        annotationsDispatcher.clear();
        annotationModeController.resetMenu();
        AnnotationMenuLayouter annotationMenuLayouter = AnnotationMenuLayouter.INSTANCE;
        AnnotationMenuLayouter.AnnotationMenuSize menuSize = AnnotationMenuLayouter.AnnotationMenuSize.FULL;
        annotationMenuLayouter.applyToView(menuSize, syvonexPlayer);
        annotationMenuLayouter.applyToView(menuSize, surfaceAnnotations);

        // Seek back to the saved position, if any
        if(syvonexProcessor != null) {
            if (savedPosition != -1) {
                syvonexProcessor.jumpToTimestamp(savedPosition);
            }
        }
        savedPosition = -1;

        // Restore the player's click listener
        syvonexPlayer.setOnClickListener(editTagClickListener);

    }


    //endregion

    private void openTagEditor(Tag tagEvent) {
        if (syvonexProcessor == null) {
            Log.w(LOG_TAG, "Can not get Syvonex processor");
            return;
        }
        if (syvonexProcessor.getDuration() < 0) {
            Log.w(LOG_TAG, "Can not show edit tag screen. Duration is < 0");
            return;
        }

        resetControls();
        controlsState.setEditTagScreenOpened(true);

            // The window before the tag defaults to the sport interval but cannot reach before 0;
            // for example with a 10 s interval a tag at 12,000 ms gets 10,000 and a tag at 4,000
            // ms gets 4,000.
            if (tagEvent.getStartTime() == null) {
                tagEvent.setStartTime(
                        Math.min(
                                tagEvent.getTime(),
                                (int) TimeUnit.SECONDS.toMillis(tagEvent.getSportType().timeInterval)));
            }

            // The window after the tag defaults to the interval but stops at the stream end; for
            // example a 60,000 ms stream, a tag at 55,000 and a 10 s interval give 5,000.
            if (tagEvent.getEndTime() == null) {
                tagEvent.setEndTime(
                        (int) Math.min(
                                syvonexProcessor.getDuration() - tagEvent.getTime(),
                                TimeUnit.SECONDS.toMillis(tagEvent.getSportType().timeInterval)));
            }

        try {

            // The editor works on a copy with both offsets raised to at least 0; the original tag
            // changes only when saveTag copies the edits back.
            Tag tag = new Tag(  tagEvent);
            tag.setStartTime(Math.max(tagEvent.getStartTime(), 0));
            tag.setEndTime(Math.max(tagEvent.getEndTime(), 0));
            editTagManager = new EditTagPresenter(
                    immersiveModeController,
                    root,
                    tag,
                    requireActivity().getRequestedOrientation(),
                    event,
                    analyticsTracker,
                    new EventBuilder(exceptionLogger),
                    new EditTagPresenter.EditTagListener() {

                        // Shared close path: it releases the editor, clears annotations and the
                        // seeking flag, and marks the edit screen closed.
                        private void cleanUp() {
                            controlsState.setEditTagScreenOpened(false);

                            if (editTagManager != null) {
                                editTagManager.release();
                            }

                            editTagManager = null;
                            resetAnnotations();
                            isSeeking = false;
                        }

                        @Override
                        public void stopCountdown() {
                            if (isPlayerStarted(PlayerFragment.this)) {
                                pausePlayback();
                            }
                        }


                        @Override
                        public void startCountdown() {
                            if (isStopped(PlayerFragment.this)) {
                                Log.d(LOG_TAG, "startPlaying. playPause. isStopped");
                                startPlaying();
                            } else if (!isPlayerStarted(PlayerFragment.this)) {
                                resumePlayback();
                                scheduleProgressUpdateOf(PlayerFragment.this);
                            }
                        }

                        @Override
                        public void saveTag(Tag tag) {
                            tagsPresenterOf(PlayerFragment.this).updateTag(tag);

                            tagEvent.setStartTime(tag.getStartTime());
                            tagEvent.setEndTime(tag.getEndTime());
                            tagEvent.setTime(tag.getTime());

                            cleanUp();
                        }

                        // Builds a cut-clip request from the editor's range and starts it; the
                        // mode comes from the controller, then the saved state, then HD with a
                        // logged error.
                        @Override
                        public void cutClip(int startTime, int endTime) {
                            if (createCutClipPresenterOf(PlayerFragment.this) == null) {
                                setCreateCutClipPresenter(PlayerFragment.this, new CreateCutClipPresenter(PlayerFragment.this, getCommonFactory()));
                            }

                            StreamType clipMode = null;
                            if (syvonexProcessor != null) {
                                clipMode = syvonexProcessor.getMode();
                            } else if (playerState != null) {
                                clipMode = playerState.getPlayMode();
                            } else {
                                exceptionLogger.logNonFatal(new IllegalStateException(" Undefined PlayMode during clipping"));
                                clipMode = StreamType.HD;
                            }
                            // Times are converted from milliseconds to whole seconds by
                            // truncation, for example 65,500 ms becomes 65.
                            CutClipData data = new CutClipData(
                                    CameraTypeUtils.buildClipName(eventOf(PlayerFragment.this), (long) startTime, (long) endTime),
                                    eventOf(PlayerFragment.this).getUniqueId(),
                                    TimeUnit.MILLISECONDS.toSeconds(startTime), TimeUnit.MILLISECONDS.toSeconds(endTime),
                                    "hd", new EventMediaSource(eventOf(PlayerFragment.this)).describe(clipMode));

                            createCutClipPresenterOf(PlayerFragment.this).setCutClipData(data);
                            createCutClipPresenterOf(PlayerFragment.this).start();

                            // A recording presenter is ensured so clip results have somewhere to
                            // go.
                            if (cutClipPresenter == null) {
                                cutClipPresenter = createPlaybackController();
                            }
                        }

                        @Override
                        public void onEditFinished() {
                            cleanUp();
                        }

                        @Override
                        public long getCurrentPosition() {
                            return syvonexProcessor != null ? syvonexProcessor.getCurrentPosition() : -1;
                        }

                        @Override
                        public void seekTo(long timestamp) {
                            // -1 means the editor has no position, so it is ignored.
                            if (timestamp != -1 && syvonexProcessor != null) {
                                syvonexProcessor.jumpToTimestamp(timestamp);
                                SeekBarWithTimelineTags seekBarWithTimelineTags = playerControls.getSeekBarWithTimelineTags();
                                seekBarWithTimelineTags.setProgress((int) timestamp);
                                isSeeking = true;
                                seekPosition = (int) timestamp;
                            }
                        }
                    }
            );

            // The current position, duration and mode are pushed right after the editor is
            // created, so it opens in sync with playback.
            editTagManager.onPlaybackProgress(
                    syvonexProcessor.getCurrentPosition(),
                    (int) syvonexProcessor.getDuration(),
                    syvonexProcessor.getMode());

        } catch (Exception ex) {
            // Any failure while building the editor is only logged, and the edit screen flag stays
            // set.
            exceptionLogger.logToCrashlytics(ex);
        }
    }


    static TimeTracker debounceTimerOf(PlayerFragment playerFragment) {
        return playerFragment.timeTracker;
    }


    static void bindEventOf(PlayerFragment playerFragment, Event event) {
        playerFragment.setupPreRoll(event);
    }


    /**
     * When startPlaying succeeds it leaves isPlayerStarted true, so togglePlayPause then pauses,
     * leaving a loaded but paused stream.
     */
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
        // The old runnable is removed so only one update chain runs at a time; the new one runs as
        // soon as the handler gets to it.
        if (delayedUpdate != null) {
            handler.removeCallbacks(delayedUpdate);
        }
        delayedUpdate = new Runnable() {
            @Override
            public void run() {
                callUpdateProgress(PlayerFragment.this);
            }
        };
        handler.post(delayedUpdate);
    }


    static OperationsView.InteractionListener adminOperationsListenerOf(PlayerFragment playerFragment) {
        return playerFragment.adminOperationsListener;
    }


    static EventHandler eventLoaderOf(PlayerFragment playerFragment) {
        return playerFragment.eventLoader;
    }


    static void showPreRollAdsOf(PlayerFragment playerFragment) {
        playerFragment.showPreRollAds();
    }


    /**
     * Picks the recorder type: ClipRecorder when the mode and event label allow playback
     * recording, reusing any saved recording state; otherwise ClipRecordingPresenter. The caller
     * must have a controller, since its mode is read without a null check.
     */
    private CutClipPresenter createPlaybackController() {
        RealmProvider realmProvider = new RealmProvider(RealmDbHelper.INSTANCE.getRealmConfig(), LOG_TAG);
        if (EventHelper.INSTANCE.isPlayAllowed(syvonexProcessor.getMode(), event.getEventLabel())) {
            PlayerRecordingState recordingState = playerState != null && playerState.getPlayerRecordingState() != null
                    ? playerState.getPlayerRecordingState() : new PlayerRecordingState();
            return new ClipRecorder(event, this, syvonexProcessor, this, this, controlsState, realmProvider,
                    getCommonFactory(), analyticsProperties, recordingState);
        }
        return new ClipRecordingPresenter(getContext(), getCommonFactory(), syvonexProcessor, event, this, this,
                controlsState, this, realmProvider);
    }


    /**
     * Stops the controller, progress updates and auto-hide only on the first call after a start;
     * the flags, the seek bar reset to 0 and the time label update run on every call.
     */
    private void stopPlayback(PlayerEndState endState) {
        Log.d(LOG_TAG, "stop:" + endState);

        if (!isStopped) {
            if (syvonexProcessor != null) {
                syvonexProcessor.stop();
            }

            if (handler != null) {
                handler.removeCallbacks(delayedUpdate);
            }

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
            changeTime(0);
        }

        // Only a CLOSED end resets the controls' playback state; FINISHED and ERROR leave it as it
        // was.
        if (endState == PlayerEndState.CLOSED) {
            controlsState.setPlaybackState(PlaybackState.UNDEFINED);
        }

        // Blocks the calling thread for 100 ms after stopping.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    static AnnotationsDispatcher overlayRendererOf(PlayerFragment playerFragment) {
        return playerFragment.annotationsDispatcher;
    }


    static User currentUserOf(PlayerFragment playerFragment) {
        return playerFragment.currentUser;
    }


    static void openTagEditorOf(PlayerFragment playerFragment, Tag tag) {
        playerFragment.openTagEditor(tag);
    }


    /**
     * Like createPlaybackController, but the recorder is also restored from the saved state; when
     * that state has no file, the clip's HD URL is used and the gap is logged.
     */
    private CutClipPresenter createPlaybackControllerForClip(PersonalClip clip) {
        RealmProvider realmProvider = new RealmProvider(RealmDbHelper.INSTANCE.getRealmConfig(), LOG_TAG);
        if (EventHelper.INSTANCE.isPlayAllowed(syvonexProcessor.getMode(), event.getEventLabel())) {
            PlayerRecordingState recordingState = playerState != null && playerState.getPlayerRecordingState() != null
                    ? playerState.getPlayerRecordingState() : new PlayerRecordingState();
            // Fall back to the clip's file when the saved state has none
            if (clip != null && recordingState.getFilename() == null) {
                recordingState.setFilename(clip.getHdUrl());
                exceptionLogger.logNonFatal(new IllegalStateException("Missing filePath. playerState = "
                        + (playerState != null) + " getPlayerRecordingState = "
                        + (playerState != null ? playerState.getPlayerRecordingState() : null)));
            }
            ClipRecorder recorder = new ClipRecorder(event, this, syvonexProcessor, this, this,
                    controlsState, realmProvider, getCommonFactory(), analyticsProperties, recordingState);
            recorder.restoreState(recordingState);
            return recorder;
        }
        return new ClipRecordingPresenter(getContext(), getCommonFactory(), syvonexProcessor, event, this, this,
                controlsState, this, realmProvider);
    }


    /**
     * Annotation playback starts only while the stream plays and the presenter is in SHOW mode.
     */
    private void refreshOverlay() {
        if (isPlayerStarted && isFeatureEnabled() && annotationsPresenter.getMode() == AnnotationMode.SHOW) {
            annotationsDispatcher.start(syvonexProcessor.getMode());
        }
    }


    static AnnotationsControlMenu sideMenuControllerOf(PlayerFragment playerFragment) {
        return playerFragment.annotationModeController;
    }


    static TokenStore tokenStoreOf(PlayerFragment playerFragment) {
        return playerFragment.tokenStore;
    }


    static void scheduleProgressUpdateOf(PlayerFragment playerFragment) {
        playerFragment.scheduleProgressUpdate();
    }


    static AnnotationsPresenter overlayPresenterOf(PlayerFragment playerFragment) {
        return playerFragment.annotationsPresenter;
    }


    static EventPresenter eventPresenterOf(PlayerFragment playerFragment) {
        return playerFragment.eventController;
    }


    static void stopPlaybackOf(PlayerFragment playerFragment, PlayerEndState endState) {
        playerFragment.stopPlayback(endState);
    }


    /**
     * Returns the recording state to save: the presenter's live state when one exists, otherwise
     * the saved one. A PREPARE state stores the current position as its offset, and a SAVING state
     * stores the clip name from the open dialog, or an empty string.
     */
    private PlayerRecordingState updateAndGetRecordingState() {
        PlayerRecordingState state = playerState.getPlayerRecordingState();
        if (cutClipPresenter != null) {
            state = cutClipPresenter.getRecordingState();
            if (state != null) {
                switch (state.getRecordingProcessState()) {
                    case PREPARE:
                        state.setOffset(syvonexProcessor == null ? 0L : syvonexProcessor.getCurrentPosition());
                        break;
                    case SAVING:
                        String clipName = editClipDialog == null ? "" : editClipDialog.getClipName();
                        state.setName(clipName != null ? clipName : "");
                        break;
                    default:
                        break;
                }
            }
        }
        Log.d(LOG_TAG, "updateAndGetRecordingState:" + state);
        return state;
    }


    static OperationsView.InteractionListener operationsListenerOf(PlayerFragment playerFragment) {
        return playerFragment.operationsListener;
    }


    static BackgroundPlayer backgroundPlayerOf(PlayerFragment playerFragment) {
        return null;
    }

    private PlaybackSessionInfo sessionInfo = new PlaybackSessionInfo();


    private ProgressObserver progressObserver;


    static void callUpdateProgress(PlayerFragment fragment) {
        fragment.updateProgress();
    }


    private void hidePlayerControls() {
        playerControls.setControlsVisible(View.GONE, true);
    }


    /**
     * Counts timeline tags other than the start and end markers; for example general_start, goal
     * and general_end count as 1, which makes hasStartedPlayback true.
     */
    private void updateCreateHighlightButton(SeekBarWithTimelineTags seekBarWithTimelineTags, PlayerControlsViewModel toUpdate) {
        // Showing 'Create Highlight' button on event player
        int countTags = seekBarWithTimelineTags.countTimelineTagsExcluding(Arrays.asList(new String[]{"general_start", "general_end"}));
        Log.d(LOG_TAG, "updateCreateHighlightButton" + countTags);

        this.hasStartedPlayback = countTags > 0;
        this.highlightScreenView.updateTipMessage(countTags);
        toUpdate.setHighlightEnabled(hasStartedPlayback && !EventStore.isUpcomingLabel(event.getEventLabel()) && isPlayerStateActive(displayMode) && !EventStore.isDemoEvent(event));
    }


    static ConditionRegistry conditionRegistryOf(PlayerFragment fragment) {
        return fragment.conditionRegistry;
    }


    static void setCreateCutClipPresenter(PlayerFragment fragment, CreateCutClipPresenter createCutClipPresenter) {
        fragment.createCutClipPresenter = createCutClipPresenter;
    }


    private void dismissTagMenus() {
        // Each tracked menu gets dismiss() before the list is emptied, so no menu is handled twice on a
        // later call.
        for (PopupMenu menu : tagMenus) {
            menu.dismiss();
        }
        tagMenus.clear();
    }


    // Refreshes the seek bar and time labels; re-schedules itself every second while playing
    private void updateProgress() {
        SyvonexPlayerController player = syvonexProcessor;
        if (player != null) {
            int position = player.getCurrentPosition();
            // For live events the seek bar's live edge follows the stream's growing duration.
            if (EventStore.isLiveReady(event) && !isCutClipBlocked) {
                int liveDuration = (int) syvonexProcessor.getDuration();
                if (liveDuration > durationMs) {
                    Log.w(LOG_TAG,
                            String.format("startUpdatingProgress: position: %d > duration: %d ", Integer.valueOf(liveDuration),
                            Long.valueOf(durationMs)));
                }
                playerControls.getSeekBarWithTimelineTags().setLiveProgress(liveDuration);
            }
            // Both the seek bar and the time label are gated on isAdded(), so neither one moves while
            // it is false.
            if (isAdded()) {
                // The position is read once and the same value drives the seek bar, the label and
                // the observer.
                playerControls.getSeekBarWithTimelineTags().setProgress(position);
            }
            if (isAdded()) {
                changeTime(position);
            }
            // A local copy keeps the null check and the call on the same object even if the
            // observer is replaced in between.
            ProgressObserver progressObserver = this.progressObserver;
            if (progressObserver != null) {
                progressObserver.onProgress(position);
            }
            // The loop ends by itself once paused or stopped; scheduleProgressUpdate restarts it.
            if (isPlayerStarted) {
                handler.postDelayed(delayedUpdate, 1000L);
            }
        }
    }


    static CreateCutClipPresenter createCutClipPresenterOf(PlayerFragment fragment) {
        return fragment.createCutClipPresenter;
    }


    static void setCreateHighlightPresenter(PlayerFragment fragment, CreateHighlightPresenter createHighlightPresenter) {
        fragment.createHighlightPresenter = createHighlightPresenter;
    }


    /**
     * Writes the live player state into playerState before it is saved; for example stopped gives
     * UNDEFINED, and running gives PLAYING with the current position stored for the current mode.
     */
    private void updatePlayerState() {
        final PlayerRecordingState recordingState = updateAndGetRecordingState();
        if (syvonexProcessor != null) {
            playerState.setPlaybackState(isPlayerStarted ? PlaybackState.PLAYING
                    : isStopped ? PlaybackState.UNDEFINED
                    : PlaybackState.PAUSED);
            playerState.setUseAccelerometer(syvonexProcessor.isMotionActive());
            playerState.setPlayMode(syvonexProcessor.getMode());
            playerState.setPositionForMode(syvonexProcessor.getMode(), syvonexProcessor.getCurrentPosition());
            playerState.setNeedProgressRestore(true);
        } else {
            playerState.setPlayMode(streamType);
            // Without a controller, the first call replaces playerState with a fresh UNDEFINED
            // state and sets isInitialized, so later calls keep that object.
            if (!isInitialized) {
                playerState = new PlayerState(playerControls, PlaybackState.UNDEFINED, true, 0L);
                isInitialized = !isInitialized;
            }
        }
        playerState.setPlayerRecordingState(recordingState);
    }


    static CreateHighlightPresenter createHighlightPresenterOf(PlayerFragment fragment) {
        return fragment.createHighlightPresenter;
    }


    static void setAdController(PlayerFragment fragment, CutClipPresenter cutClipPresenter) {
        fragment.cutClipPresenter = cutClipPresenter;
    }


    /**
     * Portrait goes through applyPlaybackMode, which drops panoramic, and shows the action bar;
     * landscape enables every available mode and hides it, and with no event also hides the
     * controls and clip and highlight actions.
     */
    private void applyFullscreenState(int orientation) {
        ActionBar actionBar = getActivity().getActionBar();
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        immersiveModeController.onOrientationChanged(orientation);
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
            if (event == null) {
                playerControls.setControlsVisible(View.GONE, false);
                controlsState.setCanShowClip(false);
                controlsState.setHighlightEnabled(false);
            }
        }
        updateModeControls(isPortrait);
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


    static void setAlertDialog(PlayerFragment fragment, AlertDialog alertDialog) {
        fragment.alertDialog = alertDialog;
    }


    /**
     * Fills the playback session info from the event, then wires surface, tap, seek-bar,
     * live-click and tag listeners; the handler is created last on the calling thread.
     */
    private void setupPlayerListeners() {
        Event event = this.event;
        if (event != null) {
            sessionInfo.setEventType(String.valueOf(event.getEventType()));
            sessionInfo.setEventName(this.event.getName());
            sessionInfo.setEventLabel(this.event.getEventLabel().toString());
            sessionInfo.setEventSource(Analytics.INSTANCE.getEventSource(exceptionLogger, this.event));
            if (EventStore.isPlayerHighlight(this.event)) {
                sessionInfo.setPlayerHighlightId(this.event.getUniqueId());
                Integer playerNumber = ((PlayerPersonalHighlight) this.event).getPlayerNumber();
                // A missing player number becomes the text "null" through String.valueOf.
                sessionInfo.setPlayerNumber(String.valueOf(playerNumber));
            }
        }

        syvonexPlayer.setSurfaceTextureListener(this);

        syvonexPlayer.setOnClickListener(editTagClickListener);
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; for live events the target is capped at the stream's
                // current duration.
                if (fromUser) { // jump only when DRAGGING seekbar
                    if (syvonexProcessor != null) {
                        if (EventStore.isLiveReady(PlayerFragment.eventOf(PlayerFragment.this))
                                && progress > syvonexProcessor.getDuration()) {
                            progress = (int) syvonexProcessor.getDuration();
                        }
                        syvonexProcessor.jumpToTimestamp(progress);
                        PlayerFragment.this.playerControls.cancelAutoHide();
                        if (playerState != null && playerState.isPlaying()) {
                            PlayerFragment.this.playerControls.scheduleAutoHide();
                        }
                    }
                    int duration;
                    // The time label is capped at durationMs; for example dragging to 5,500,000
                    // with durationMs 5,400,000 shows 5,400,000.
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
                if (syvonexProcessor != null) {
                    syvonexProcessor.jumpToTimestamp(position);
                }
            }
        });

        // Preview mode shows the cut-clip label, close button and frame, titled with the event
        // name, and hides the start/stop button.
        if (isCutClipBlocked) {
            labelCutClip.setVisibility(View.VISIBLE);
            cutClose.setVisibility(View.VISIBLE);
            setMessage(this.event.getName());
            controlsState.updatePlayModesVisibility();
            startStopRecording.setVisibility(View.INVISIBLE);
            cutClipPano.setVisibility(View.VISIBLE);
        }

        playerControls.getSeekBarWithTimelineTags().setTagInteractionListener(this);
        handler = new Handler();
    }


    static AlertDialog alertDialogOf(PlayerFragment fragment) {
        return fragment.alertDialog;
    }


    static void setDurationMs(PlayerFragment fragment, long durationMs) {
        fragment.durationMs = durationMs;
    }


    /**
     * Landscape setup: each mode is enabled only if the event offers it, tags are shown and the
     * controls switch to fullscreen.
     */
    private void applyPreviewState() {
        if (syvonexProcessor != null) {
            syvonexProcessor.setModeEnabled(StreamType.PANORAMIC, eventLoader.accepts(StreamType.PANORAMIC));
            syvonexProcessor.setModeEnabled(StreamType.HIGHLIGHT, eventLoader.accepts(StreamType.HIGHLIGHT));
            syvonexProcessor.setModeEnabled(StreamType.HD, eventLoader.accepts(StreamType.HD));
        }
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


    /**
     * Creates the two operations listeners once; the default one slides in the tag list built from
     * the sport's actions, and operationsListener builds the quality menu.
     */
    private void initOperationsListeners() {
        if (defaultInteractionListener == null && operationsListener == null) {
            this.defaultInteractionListener = new SlideAnimationHelper() {
                @Override
                public RecyclerView.Adapter<?> getAdapter() {
                    final SportType sportType = PlayerFragment.eventOf(PlayerFragment.this).getSportType();

                    // Floating menu for highlight video
                    final boolean isHighlighted =
                            syvonexProcessor != null &&
                                    StreamType.HIGHLIGHT == syvonexProcessor.getMode();

                    final boolean isAdmin = PlayerFragment.currentUserOf(PlayerFragment.this)
                            .isAdminOfEvent(PlayerFragment.eventOf(PlayerFragment.this));
                    // Both lists get the general start/end actions only for admins outside highlight
                    // mode, so they pair up by index.
                    final List<ActionType> actionsToShow = ActionTypes.getActionTypesForSport(PlayerFragment.this.getContext(), sportType,
                            !isHighlighted && isAdmin);

                    final List<ActionType> playerActionsToShow = ActionTypes.getActionTypesForSport(PlayerFragment.this.getContext(), sportType,
                            !isHighlighted && isAdmin);

                    // Start and end markers already on the timeline are disabled in the player
                    // column so they cannot be added twice, and the start marker's notification is
                    // turned off.
                    SeekBarWithTimelineTags seekBar = PlayerFragment.this.playerControls.getSeekBarWithTimelineTags();
                    Tag startTag = seekBar.findTagForActionType("general_start");
                    Tag endTag = seekBar.findTagForActionType("general_end");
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

                    // Each row pairs the item at the same index from both lists, which have equal
                    // length because they are built with the same arguments.
                    for (int i = 0; i < actionsToShow.size(); i++) {
                        Pair<ActionType, ActionType> actionTypePair =
                                new Pair<>(actionsToShow.get(i), playerActionsToShow.get(i));
                        allActions.add(actionTypePair);
                    }

                    return new AdminOperationsAdapter(
                            sportType,
                            allActions,
                            lastPositionMs, PlayerFragment.this
                    );
                }

                // When the tag list slides away: close analytics, controls back, annotations
                // cleared and the quality menu listener restored.
                @Override
                void onSlideInEnd() {
                    long position = syvonexProcessor.getCurrentPosition();
                    new AddTagListClosedEvent(PlayerFragment.eventOf(PlayerFragment.this),
                            Analytics.INSTANCE.streamType(syvonexProcessor.getMode()),
                            TimeUnit.MILLISECONDS.toSeconds(position))
                            .sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));
                    controlsState.setControlsVisible(true);
                    resetAnnotations();
                    PlayerFragment fragment = PlayerFragment.this;
                    fragment.operationsView.setInteractionListener(PlayerFragment.operationsListenerOf(fragment));

                    // callIsAnnotationActive returns isFeatureEnabled, which is always true, so
                    // togglePlayPause always runs here.
                    if (PlayerFragment.callIsAnnotationActive(PlayerFragment.this)) {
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


    /**
     * Portrait setup: panoramic is switched to HD when HD exists, keeping the position; the mode
     * becomes highlight or HD; a running recording is reset; tags and the operations list are
     * hidden.
     */
    private void applyPlaybackMode() {
        // Perform mode changes
        StreamType modeToLock;
        if (syvonexProcessor != null) {
            // The mode comes from the controller, else the saved state, else highlight.
            modeToLock = syvonexProcessor.getMode();
        } else if (playerState != null && playerState.getPlayMode() != null) {
            modeToLock = playerState.getPlayMode();
        } else {
            modeToLock = StreamType.HIGHLIGHT;
        }

        if (StreamType.PANORAMIC == modeToLock && eventLoader.accepts(StreamType.HD)) {
            if (syvonexProcessor != null && playerState != null && !playerState.getNeedProgressRestore()) {
                playerState.setPosition(syvonexProcessor.getCurrentPosition());
                playerState.setNeedProgressRestore(true);
            }
            changePlaybackMode(StreamType.HD);
            operationsView.setInteractionListener(operationsListener);
        }

        streamType = StreamType.HIGHLIGHT.equals(modeToLock) ? StreamType.HIGHLIGHT : StreamType.HD;

        if (syvonexProcessor != null) {
            syvonexProcessor.setModeEnabled(StreamType.PANORAMIC, false);
            syvonexProcessor.switchModeTo(streamType);
        }

        // A running recording is abandoned; with no presenter at all, the recording UI is simply
        // hidden.
        if (cutClipPresenter != null) {
            if (cutClipPresenter.isRecording()) {
                cutClipPresenter.resetState();
                cutClipPresenter.destroy();
            }
        } else {
            setRecordingFrameVisibility(View.GONE);
            setProgressVisibility(View.GONE);
            updateClipState(View.GONE, null);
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


    private boolean isOrientationLocked() {
        return false;
    }


    static EventStore eventHelperOf(PlayerFragment fragment) {
        return fragment.eventStore;
    }


    static void setProgressRatio(PlayerFragment fragment, double progressRatio) {
        fragment.progressRatio = progressRatio;
    }


    private void applyOrientation() {
        immersiveModeController.onOrientationChanged(getResources().getConfiguration().orientation);
    }


    static int displayModeOf(PlayerFragment fragment) {
        return fragment.displayMode;
    }


    static void setHighlightItems(PlayerFragment fragment, List list) {
        fragment.highlights = list;
    }


    static Handler handlerOf(PlayerFragment fragment) {
        return fragment.handler;
    }


    static void setDelayedUpdate(PlayerFragment fragment, Runnable runnable) {
        fragment.delayedUpdate = runnable;
    }


    /**
     * Builds the fragment with the event and the argument keys onCreateView reads back.
     */
    public static PlayerFragment newInstance(Event event, int navigationIndex, int tabIndex, boolean inPreviewExtra) {
        PlayerFragment player = new PlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("event", event);
        arguments.putInt("navigation_menu_page", navigationIndex);
        arguments.putInt("tab_index", tabIndex);
        arguments.putBoolean("InPreviewExtra", inPreviewExtra);
        player.setArguments(arguments);
        return player;
    }


    static boolean isInBackground(PlayerFragment fragment) {
        return fragment.inBackground;
    }


    static void setPaused2(PlayerFragment fragment, boolean isPaused) {
        fragment.isPaused = isPaused;
    }


    static boolean isCutClipBlocked(PlayerFragment fragment) {
        return fragment.isCutClipBlocked;
    }


    static void setLastUpdateTimeMs(PlayerFragment fragment, long lastUpdateTime) {
        fragment.lastUpdateTime = lastUpdateTime;
    }


    /**
     * Pauses only when started, but annotation playback is stopped and the controls show PAUSED on
     * every call.
     */
    private void pausePlayback() {
        if (isPlayerStarted) {
            isPlayerStarted = false;
            if (syvonexProcessor != null) {
                syvonexProcessor.pause();
            }
        }
        annotationsDispatcher.stop();
        controlsState.setPlaybackState(PlaybackState.PAUSED);
    }

    /**
     * Flips between pausePlayback and resumePlayback2 based on isPlayerStarted.
     */
    private void togglePlayPause() {
        if (isPlayerStarted) {
            pausePlayback();
        } else {
            resumePlayback2();
        }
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
        return fragment.isFeatureEnabled();
    }


    /**
     * Rebuilds the add-tag hint on each onPlay; the old one is removed first so hints do not pile
     * up. It fires only when fullscreen, visibility, click, tag-count and user-role conditions
     * hold, and the role condition is built from whether the user admins the event.
     */
    private void setupTagWalkthrough(StreamType mode) {
        walkthroughManager.removeWalkthrough("TagCondition");
        Walkthrough walkthrough = PlayerHintFactory.INSTANCE.createAddTagHint(playerControls, mode);
        UserRoleCondition roleCondition = new UserRoleCondition(currentUser.isAdminOfEvent(event) ? 1 : 2, 1);
        conditionRegistry.addCondition(roleCondition);
        CompositeCondition conditions = walkthrough.getWalkthroughCondition();
        conditions.addCondition(conditionRegistry.getCondition("FullscreenCondition"));
        conditions.addCondition(conditionRegistry.getCondition("AddTagVisibleCondition"));
        conditions.addCondition(conditionRegistry.getCondition("TagClickedCondition"));
        conditions.addCondition(conditionRegistry.getCondition("TagCountCondition"));
        conditions.addCondition(roleCondition);
        walkthrough.setOnTargetClickListener(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String target) {
                ((TagClickedCondition) PlayerFragment.conditionRegistryOf(PlayerFragment.this).getCondition("TagClickedCondition")).increment();
                return null;
            }
        });
        walkthroughManager.addWalkthrough(walkthrough);
    }


    static List adsOf(PlayerFragment fragment) {
        return fragment.ads;
    }


    static void callUpdateTime(PlayerFragment fragment, int timeMs) {
        fragment.changeTime(timeMs);
    }


    /**
     * Same pattern for the clip hint, gated on fullscreen, clip clicks and clip-button visibility;
     * tapping the hint target counts as a clip click.
     */
    private void setupClipWalkthrough(StreamType mode) {
        walkthroughManager.removeWalkthrough("ClipsCondition");
        Walkthrough walkthrough = PlayerHintFactory.INSTANCE.createClipHint(playerControls, mode);
        CompositeCondition conditions = walkthrough.getWalkthroughCondition();
        conditions.addCondition(conditionRegistry.getCondition("FullscreenCondition"));
        conditions.addCondition(conditionRegistry.getCondition("ClipClickedCondition"));
        conditions.addCondition(conditionRegistry.getCondition("ClipVisibleCondition"));
        walkthrough.setOnTargetClickListener(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String target) {
                ((ClipClickedCondition) PlayerFragment.conditionRegistryOf(PlayerFragment.this).getCondition("ClipClickedCondition")).increment();
                return null;
            }
        });
        walkthroughManager.addWalkthrough(walkthrough);
    }


    static boolean isPreview(PlayerFragment fragment) {
        return fragment.isPreview;
    }

	private AnnotationsControlMenu annotationModeController;

	private boolean hasRecording = false;


	private void ignoreActivity(Activity activity, int requestStateIgnored){}


	private void showAnnotations() {
		operationsView.setVisibility(View.GONE);
		hideOperationsView();
		surfaceAnnotations.setVisibility(View.VISIBLE);
	}


	/**
	 * Stops and clears annotation playback and drawings, hides the surface, and also clears every
	 * tag from the seek bar, so the timeline stays empty until showTags or showTimelineTags adds
	 * tags again.
	 */
	private void resetAnnotations() {
		annotationsDispatcher.stop();
		annotationsDispatcher.clear();

		annotationsPresenter.reset();
		surfaceAnnotations.clearShapes();

		surfaceAnnotations.setVisibility(View.INVISIBLE);
		playerControls.getSeekBarWithTimelineTags().clearTags();
	}


	/**
	 * Applies the saved PlayerState to a live controller: position, play or pause, and any
	 * recording step.
	 */
	private void restorePlayerState() {
		if(forceLandscape) {
			Log.d(LOG_TAG, "restorePlayerState: forceLandscape");
			return;
		}

		if (playerState == null)
			return;

		Log.d(LOG_TAG, "restorePlayerState: " + playerState);
		Log.d(LOG_TAG, "restorePlayerState: needProgressRestore: " + playerState.getNeedProgressRestore());

		if (playerState.getNeedProgressRestore()) {
			if (syvonexProcessor != null) {
				// The restore flag stays set when the jump fails, so a later caller retries with
				// the same position.
				boolean progressHasRestored = syvonexProcessor.jumpToTimestamp(playerState.getPosition());
				Log.d(LOG_TAG, "restorePlayerState: time:" + playerState.getPosition());
				playerState.setNeedProgressRestore(!progressHasRestored);
			}
		}

		if (playerState.isPaused()) {
			isPlayerStarted = true;
			hideOperationsView();
		} else if (playerState.isPlaying()) {
			resumePlayback2();
		}

		if (playerState.isSaving()) {
			hideOperationsView();
		}

		PlayerRecordingState recordingState = playerState.getPlayerRecordingState();

		// A restored recording step pauses a started stream unless the step is IDLE or PREVIEW,
		// and the saved step is cleared once it has been handled.
		if (recordingState != null) {
			boolean result = restoreRecordingState(recordingState);
			if (isPlayerStarted) {
				if (recordingState.getRecordingProcessState() != PlayerRecordingState.RecordingProcessState.IDLE
	               && recordingState.getRecordingProcessState() != PlayerRecordingState.RecordingProcessState.PREVIEW) {
					togglePlayPause();
				}
			}

			if (result)
				recordingState.reset();
		}
	}


	/**
	 * Reapplies a recording step in landscape only and returns false in portrait or for null;
	 * PREPARE jumps to its offset and prepares again, while SAVING and RECORDING hand the state to
	 * a presenter. Other steps still return true.
	 */
	private boolean restoreRecordingState(PlayerRecordingState recordingState) {
		if (recordingState == null) {
			Log.d(LOG_TAG, "Record state is null. Nothing to restore");
			return false;
		}

		if (AppUtils.isPortrait(getResources())) {
			Log.d(LOG_TAG, "Can't restore recording mode because device is in portrait orientation");
			return false;
		}

		switch (recordingState.getRecordingProcessState()) {
			case PREPARE:
				if (syvonexProcessor != null) {
					syvonexProcessor.jumpToTimestamp(recordingState.getOffset());
					recreatePlaybackController();
				}
				break;
			case SAVING:
			case RECORDING:
				if (cutClipPresenter == null) {
					cutClipPresenter = createPlaybackController();
				}

				cutClipPresenter.restoreState(recordingState);
				break;
		}

		return true;
	}


	/**
	 * After a stop the controller restarts its timestamp sync instead of resuming; a resume also
	 * restarts annotation playback when enabled.
	 */
	private void resumePlayback2() {
		if (syvonexProcessor != null) {
			if (isStopped) {
				Log.d(LOG_TAG, "resume");
				syvonexProcessor.startTimestampSync();
			} else {
				syvonexProcessor.resume();
			}
			controlsState.setPlaybackState(PlaybackState.PLAYING);
			isPlayerStarted = true;
			isStopped = false;

			refreshOverlay();
		}
	}


	/**
	 * Switches stream mode: the controls are locked and the spinner shown until seekTo finishes
	 * the switch. Highlight starts at 0, demo events jump straight to the saved position, and
	 * others ask timestampPresenter to translate it.
	 */
	private void changePlaybackMode(StreamType mode) {
        if (syvonexProcessor != null) {
            if (mode == syvonexProcessor.getMode()) {
				Log.d(LOG_TAG, "retrieveTimeStampForAnotherMode: same modes.. Nothing to change..");
				return;
			}

            if (isAdded()) {
            	controlsState.setCanShowClip(false);
            	controlsState.setHighlightEnabled(false);
				playerControls.setControlEnabled(PlayerControls.ViewType.PLAY_MODES, false);
				hidePlayerControls();
	            controlsState.setControlsVisible(false);
	            progress.setVisibility(View.VISIBLE);
			}

			switch (mode) {
                case HIGHLIGHT:
                    seekTo(mode, 0L);
                    break;
                case HD:
                case PANORAMIC:
					// Demo events seek directly; other events go through timestampPresenter with the
					// position saved for the target mode.
					if(EventStore.isDemoEvent(event))
						seekTo(mode, playerState.getPositionForMode(mode));
					else {
						timestampPresenter.setTimestamp(playerState.getPositionForMode(mode), mode);
						timestampPresenter.start();
					}
					break;
            }
		}
	}


	private void loadClubLogo(String logoUrl) {
		if (playerControls != null)
			Picasso.get()
					.load(logoUrl)
					.resizeDimen(R.dimen.watch_event_club_logo_size,
							R.dimen.watch_event_club_logo_size)
					.centerInside()
					.into(playerControls.applicationLogo);
	}


	/**
	 * Passes the stream's duration as the live edge to the seek bar and returns the progress value
	 * it reports back; 0 without a controller.
	 */
	private int computeRestoreProgress() {
		if (syvonexProcessor != null) {
			int playerProgressForRestore = (int) syvonexProcessor.getDuration();

			Log.d(LOG_TAG, "playerProgressForRestore = " + playerProgressForRestore);

			if (playerProgressForRestore > durationMs) {
				Log.w(LOG_TAG, String.format("playerProgressForRestore: %d > duration: %d ", playerProgressForRestore, durationMs));
			}

			return playerControls.getSeekBarWithTimelineTags().setLiveProgress(playerProgressForRestore);
		} else
			return 0;
	}


	/**
	 * Enters drawing mode at the current position: the tap listener is removed until
	 * restoreFullScreenLayout, the menu shows the mode, and the player shrinks to its embedded
	 * size; seekBy then moves the position forward by 1 ms.
	 */
	private void startAnnotation(AnnotationMode annotationMode) {
		if (syvonexProcessor == null) {
			Log.d(LOG_TAG, "onAnnotate()");
			Log.d(LOG_TAG, "SyvonexProcessor is null. Skipping...");
			return;
		}

		syvonexPlayer.setOnClickListener(null);

		int timestampOfAnnotations = syvonexProcessor.getCurrentPosition();
		annotationModeController.onPlayerPaused(timestampOfAnnotations);

		annotationsPresenter.setStartTime(timestampOfAnnotations);
		annotationsPresenter.setMode(annotationMode);
		annotationModeController.showMode(annotationMode);
		hidePlayerControls();
		AnnotationMenuLayouter.INSTANCE.applyToView(AnnotationMenuLayouter.AnnotationMenuSize.EMBEDDED, syvonexPlayer);
		AnnotationMenuLayouter.INSTANCE.applyToView(AnnotationMenuLayouter.AnnotationMenuSize.EMBEDDED, surfaceAnnotations);
		seekBy(1L);
	}


	private void setPendingSeek(long lastActionTime) {
		this.lastActionTime = lastActionTime;
	}


	/**
	 * Returns true after leaving the screen when an exit was requested, and false otherwise.
	 */
	private boolean consumePendingResume() {
		canExit = true;
		if (exitBlocked) {
			isEnabled();
			exitBlocked = false;
			return true;
		}

		return false;
	}


	private void startHighlight() {
		if(shareHighlightController != null)
			shareHighlightController.destroy();

		shareHighlightController = SharedHighlightLinkPresenter.Companion
				.create(this, commonFactory, (PlayerPersonalHighlight) event);
		shareHighlightController.start();
	}


	/**
	 * Auto-hide restarts only while the saved state says the stream is playing.
	 */
	private void updateControls() {
		playerControls.cancelAutoHide();
		if (syvonexProcessor != null) {
			controlsState.setPlayMode(syvonexProcessor.getMode());
		}

		if(playerState != null && playerState.isPlaying()) {
			playerControls.scheduleAutoHide();
		}
	}


	private boolean isFeatureEnabled() {
		return true;
	}


	/**
	 * In landscape the mode buttons reflect which streams exist, taken from the event before a
	 * controller exists and from the controller after; panoramic also needs isPanoramicEnabled.
	 */
	private void updateModeControls(boolean isPortrait) {
		if(forceLandscape)
			return;

		if (isPortrait) {
			Log.d("changeModeControlsState", "vertical orientation");
		} else {
			if (syvonexProcessor == null) {
				controlsState.setPlayerAvailable(eventLoader.accepts(StreamType.PANORAMIC)
						                                && isPanoramicEnabled);
				controlsState.setPlayModesAvailable(eventLoader.accepts(StreamType.HD));
				controlsState.setRecordingAvailable(eventLoader.accepts(StreamType.HIGHLIGHT));
				Log.d("changeModeControlsState", "horizontal orientation, PP = null");
			} else {

				boolean isModeAvailable = syvonexProcessor.isModeAvailable(StreamType.PANORAMIC)
						                          && isPanoramicEnabled;
				boolean isHdModeAvailable = syvonexProcessor.isModeAvailable(StreamType.HD);
				boolean isHighlightAvailable = syvonexProcessor.isModeAvailable(StreamType.HIGHLIGHT);

				controlsState.setPlayerAvailable(isModeAvailable);
				controlsState.setPlayModesAvailable(isHdModeAvailable);
				controlsState.setRecordingAvailable(isHighlightAvailable);

				Log.d("changeModeControlsState", "horizontal orientation, PP != null");

				// The mode layout is shown only when both panoramic and HD are available.
				if (isModeAvailable && isHdModeAvailable) {
					if (playerState.getShouldShowControls())
						showControls();

					Log.d("changeModeControlsState", "horizontal orientation, Show mode layout");
					controlsState.setPlayMode(syvonexProcessor.getMode());
				} else {
					Log.d("changeModeControlsState", "Hide mode controls");
				}
			}
		}
	}


	/**
	 * An ad break applies to subscribed viewers of regular events outside preview.
	 */
	private boolean shouldShowAdBreak() {
		return !isCutClipBlocked
				&& !EventStore.isPersonalContent(event)
				&& !EventStore.isPlayerHighlight(event)
				&& eventController != null
				&& eventController.isSubscribed();
	}


	/**
	 * Updates the time labels and feeds the mid-roll selector; for example 75,000 ms shows 01:15
	 * and a 5,400,000 ms duration shows 1:30:00. With no duration the duration label shows the
	 * position instead.
	 */
	private void changeTime(int position) {
		Log.d("prerollstarted", "changeTime: position=" + position + "duration" + durationMs);
		if (durationMs > 0L) {
			playerControls.setControlText(PlayerControls.ViewType.PROGRESS,
					DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(position)));
			playerControls.setControlText(PlayerControls.ViewType.DURATION,
					DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(durationMs)));

			// keep the time labels from shrinking while the text changes
			if (hasLoadedTags) {
				TextView progressView = (TextView) playerControls.getView(PlayerControls.ViewType.PROGRESS);
				TextView durationView = (TextView) playerControls.getView(PlayerControls.ViewType.DURATION);

				if (progressView.getWidth() >= progressLabelWidth) {
					progressLabelWidth = progressView.getWidth();
				} else {
					progressView.setMinWidth(progressLabelWidth);
				}

				if (durationView.getWidth() >= durationLabelWidth) {
					durationLabelWidth = durationView.getWidth();
				} else {
					durationView.setMinWidth(durationLabelWidth);
				}
			}
		} else {
			playerControls.setControlText(PlayerControls.ViewType.DURATION,
					DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(position)));
		}

		// While a clip is being prepared no mid-roll is chosen.
		if (cutClipPresenter != null && cutClipPresenter.isPreparing()) {
			return;
		}

		Log.d("prerollstarted", "midrollSelector");
		if (syvonexProcessor != null && syvonexProcessor.getMode() != StreamType.HIGHLIGHT) {
			replayState.onPlaybackProgress(position, durationMs, progressRatio);
		}
	}


	/**
	 * Stores the tag position; when a tag is being added the tag list opens with its own listener,
	 * otherwise the list is hidden and isPaused is set. ADD_TAG is re-enabled in both cases.
	 */
	private void onPositionChanged(long position) {
		lastPositionMs = position;
		if (isAddingTag) {
			isAddingTag = false;
			operationsView.setInteractionListener(defaultInteractionListener);
			operationsView.setVisibility(View.VISIBLE);
		} else {
			isPaused = true;
			operationsView.setVisibility(View.GONE);
		}
		playerControls.setControlEnabled(PlayerControls.ViewType.ADD_TAG, true);
	}



	/**
	 * Asks before clearing all drawings; yes resets the menu controller and both answers restore
	 * immersive mode in landscape.
	 */
	private void showClearDrawingsDialog() {
		if (!isAdded()) {
			Log.w(LOG_TAG, "Fragment is not added. Can't show Clear Drawings dialog");
			return;
		}

		alertDialog = new AlertDialog
				.Builder(getActivity())
				.setTitle(R.string.player_annotations_clear_drawings_dialog_title)
				.setMessage(R.string.player_annotations_clear_drawings_message)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (AppUtils.isLandscape(getResources())) {
							immersiveModeController.setImmersiveDelayed(true);
						}
						annotationModeController.resetController();
					}
				})
				.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (AppUtils.isLandscape(getResources())) {
							immersiveModeController.setImmersiveDelayed(true);
						}
					}
				})
				.setCancelable(false)
				.create();
		alertDialog.show();
	}


	/**
	 * Forgets a clip in both collections and tells the editor it is no longer running; once no
	 * ready clips remain, the busy state ends. A null key skips the removal but still runs that
	 * check.
	 */
	private void removeClip(String clipKey) {
		if (clipKey != null) {
			clipSavingState.clipKeys.remove(clipKey);
			clipSavingState.clipsByKey.remove(clipKey);
			if (editTagManager != null) {
				editTagManager.setClipExecuting(false, clipKey);
			}
		}

		if (clipSavingState.clipsByKey.isEmpty()) {
			controlsState.setExecutionInProgress(false);
		}
	}


	/**
	 * State 3 is the ready state; the player counts as active only then, with no recording shown,
	 * and never for personal clips or player highlights.
	 */
	private boolean isPlayerStateActive(int newState) {
		return newState == 3 && !hasRecording
				&& !EventStore.isPersonalContent(event)
				&& !EventStore.isPlayerHighlight(event);
	}


	/**
	 * Skips demo events; builds the ad service with the current access token and starts loading,
	 * with results arriving in adLoadListener.
	 */
	private void createAdPresenter() {
		if(EventStore.isDemoEvent(event))
			return;

		try {
			AdService adService = getCommonFactory().getServiceFactory()
					                          .getRxServiceWithConverter(getCommonFactory().getApiHelper(),
							                          AdService.class,
							                          getCommonFactory().getTokenStore().getAccessToken(),
							                          EventGsonProvider.INSTANCE.getGson());
			adPresenter = new AdPresenter(adLoadListener, adService, event.getUniqueId());
			adPresenter.start();
		} catch (IllegalArgumentException e){
			Log.w(LOG_TAG, "createAndStartAdPresenter: ", e);
		}
	}


	/**
	 * Controls stay hidden while the operations list or tag editor is open; when a clip is being
	 * prepared or recorded, the record button fades in over 150 ms.
	 */
	private void showControls() {
		Log.d(LOG_TAG, "showControls .Fragment :" + this.hashCode());
		if (playerControls != null) {
			if (operationsView.getVisibility() == View.VISIBLE || (playerState != null && playerState.getInEditTagScreen())) {
				Log.d(LOG_TAG, "operationsView:");
				return;
			}

			playerControls.setControlsVisible(View.VISIBLE, true);

			boolean isCutClipActive = cutClipPresenter == null || (!cutClipPresenter.isPreparing() && !cutClipPresenter.isRecording());
			if (startStopRecording != null && !isCutClipActive) {
				startStopRecording.setAlpha(0.0f);
				startStopRecording.animate()
						.translationY(0)
						.alpha(1)
						.setDuration(150)
						.setListener(null)
						.start();
			}
		} else {
			Log.w(LOG_TAG, "Can't show content. logoLayout == null");
		}
	}


	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onViewStateRestored");
		if (savedInstanceState != null) {
			// A restored portrait screen always plays HD, while landscape keeps the saved mode.
			playerState = savedInstanceState.getParcelable("bundle_player_state");

			if (editClipDialog != null) {
				editClipDialog.setFinalCutClipView(this);
			}

			if (getActivity().getResources().getConfiguration()
					    .orientation == Configuration.ORIENTATION_PORTRAIT && playerState != null) {
				playerState.setPlayMode(StreamType.HD);
			} else if(playerState != null && playerState.getPlayMode() != null){
				streamType = playerState.getPlayMode();
			}

			if (playerState != null)
				Log.d(LOG_TAG, "PlayerState:" + playerState);
		}

		super.onViewStateRestored(savedInstanceState);
	}


	/**
	 * Accepts a ready clip only when its id was requested and the saving recording presenter is in
	 * use. For example, with clipKeys [a] and clip a in landscape, a is stored, shown if idle and
	 * true is returned; in portrait a is dropped and false is returned; a clip already stored
	 * returns true.
	 */
	public synchronized boolean addPersonalClip(final PersonalClip clip) {
		int clipIndex = clipSavingState.clipKeys.indexOf(clip.getClipId());

		if (clipIndex != -1 && cutClipPresenter instanceof ClipRecordingPresenter) {
			if (!clipSavingState.clipsByKey.containsKey(clip.getClipId())) {
				if (AppUtils.isLandscape(getResources())) {
					clipSavingState.clipsByKey.put(clip.getClipId(), clip);
					startCutClipIfIdle(clip);
					if (editTagManager != null) {
						editTagManager.setClipExecuting(false, clip.getClipId());
					}
					return true;
				} else {
					clipSavingState.clipKeys.remove(clipIndex);
					if (clipSavingState.clipKeys.isEmpty()) {
						controlsState.setExecutionInProgress(false);
						if (editTagManager != null) {
							editTagManager.setClipExecuting(false, clip.getClipId());
						}
					}
				}
			} else {
				return true;
			}
		} else {
			// Unknown clips or another presenter: once nothing is pending, the busy state ends and
			// the editor's running clips are cleared.
			if (clipSavingState.clipKeys.isEmpty()) {
				controlsState.setExecutionInProgress(false);
				if (editTagManager != null) {
					editTagManager.clearExecutingClips();
				}
			}
		}

		return false;
	}

    private boolean isOrientationChangeRequested;

    private int currentOrientation;

    private boolean isFirstStart = true;

    private boolean isFirstResume = true;

    private Boolean lastLandscapeState = null;


    @Override
    public void onStateChanged(com.syvonex.player.ui.event.pre_roll.PlaybackState state) {
        Log.d(LOG_TAG, " onPreRollStateChanged state == " + state);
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
                preRollState = state;
                if (adPresenter != null && !adPresenter.isReady()) {
                    showPreRollAds();
                    return;
                }
                if (isPlayerStarted) {
                    return;
                }
                togglePlayPause();
                break;
            case STOPPED:
                // A stopped pre-roll leaves the screen.
                isEnabled();
                break;
            default:
                Log.e(LOG_TAG, "Undefined PreRollState state == " + state);
        }
    }


    @Override
    public void emit(String action, JSONObject data, Event event) {
        if (eventSink != null) {
            eventSink.emit(action, data, event);
        } else {
            analyticsTracker.track(action, data);
            exceptionLogger.logToCrashlytics(new IllegalStateException(
                    "Can't handle analytic logging properly. AnalyticsDelayedLogger = null"));
        }
    }


    public void onCutClipReceiveFailed(String clipId) {
        Log.d(LOG_TAG, " AlleTor receive failed; clipId = " + clipId);
    }


    /**
     * Despite its name this toggles, so a running stream is paused.
     */
    public void resumePlaybackIfStarted() {
        if (isPlayerStarted) {
            togglePlayPause();
        }
    }


    @Override
    public void showTagCount(int count) {
        ((TagsRequestRequiredCondition) (conditionRegistry.getCondition("TagsRequestRequired"))).increment();
        ValueCondition condition = ((TagCountCondition) (conditionRegistry.getCondition("TagCountCondition")));
        int totalTagCount = playerControls.getSeekBarWithTimelineTags().getTagCount();
        condition.setValue(totalTagCount);
        Log.d(LOG_TAG, "tagsReceivedFromServer: size:" + count + "All tags:" + totalTagCount);
    }


    @Override
    public void onClipNameChanged(String clipId, PersonalClip clip) {
        editClipDialog = null;

        if (cutClipPresenter != null) {
            cutClipPresenter.updateClip(clipId, clip);
        } else {
            cutClipPresenter = createPlaybackControllerForClip(clip);
            cutClipPresenter.updateClip(clipId, clip);
        }

    }


    /**
     * Shows the message only when it has visible text, then hides the spinner on the UI thread.
     */
    public void onPlaybackReady(String toastMessage) {
        if (ValidationUtils.hasVisibleText(toastMessage)) {
            toaster.showText(toastMessage, 1, 0);
        }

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
        Tag tag1 = tag.getData();

        if (syvonexProcessor == null) {
            return;
        }
        int startTime = tag1.getStartTime() == null ? (int) TimeUnit.SECONDS.toMillis(tag1.getSportType().timeInterval) : tag1.getStartTime().intValue();

        int position = Math.max(0, tag1.getTime() - startTime);

        syvonexProcessor.jumpToTimestamp(position);
        playerControls.getSeekBarWithTimelineTags().setProgress(position);
        changeTime(position);

        emit("TagSelected",
                new EventBuilder(exceptionLogger, analyticsProperties).withProperty("SelectedTagName", tag1.getType().key)
                        .withProperty("TagTime", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(tag1.getTime()))).build(),
                event);
        new TagOnTimelineSelectedEvent(event, tag1).sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));

    }


    @Override
    public String provideFragmentTag() {
        return LOG_TAG;
    }


    @Override
    public void setRequestedOrientation(int newOrientation) {
        immersiveModeController.setOrientation(newOrientation);
    }


    @Override
    public void showClubInfoForPurpose(ClubEntity clubEntity, ClubTarget target) {
        ClubTarget.ClubTargetType clubTargetType = target.type;
        if (clubTargetType == ClubTarget.ClubTargetType.CLUB_INFO_SIGNAL_ERROR) {
            FragmentActivity activity = getActivity();
            this.club = clubEntity;
            if (activity != null) {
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
                if (!clubEntity.getAttributes().isPlayerLogoHidden() && EventStore.logoForLabel(event, event.getEventLabel()) == null) {
                    Picasso.get()
                            .load(clubEntity.getAttributes().getLogo())
                            .resizeDimen(R.dimen.watch_event_club_logo_size, R.dimen.watch_event_club_logo_size)
                            .centerInside()
                            .into(playerControls.eventLogo);
                } else {
                    loadEventLogo();
                }
            } else {
                loadEventLogo();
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

        TagsPresenter previousTagsPresenter = tagsPresenter;
        if (previousTagsPresenter != null) {
            previousTagsPresenter.destroy();
        }
        StreamRealmStore tagRealm = new StreamRealmStore(realm);
        this.tagsPresenter = new TagsPresenter(event, tagRealm, this, user, getCommonFactory());
        if (syvonexProcessor != null) {
            tagsPresenter.setPlayMode(syvonexProcessor.getMode());
            boolean enableTagsController = !EventStore.isPersonalContent(event) && !isPreviewMode &&
                    !EventStore.isPlayerHighlight(event);
            if (enableTagsController) {
                attachPresenter(tagsPresenter);
            }
        }
    }


    @Override
    public void onNoAnnotations() {
        annotationsDispatcher.stop();
    }


    @Override
    public void onPlaybackMetadata(SimpleExoPlayer playbackMetadata) {
        EventStore.isPlayerHighlight(event);
    }


    @Override
    public void onCreateFailed() {
        onPlaybackReady(getString(R.string.player_annotations_create_error));
    }


    /**
     * Starts playback once the source is readable and the surface is available, creating the player if needed.
     */
    public void startPlaying() {
        if (!eventMetricsListener.isReady() || eventMetricsListener.isLoading()) {
            // No permission for file or file not found
            Log.w(LOG_TAG, "Permission for read file denied or file not found");
            return;
        }
        if (!isClipping) {
            // Surface is not available for playing
            Log.w(LOG_TAG, "Surface is not yet available. Exiting...");
            return;
        }
        // A missing or stopped controller is rebuilt, and any recording presenter is pointed at
        // the new one.
        if (syvonexProcessor == null || isStopped) {
            createProcessor();

            if (cutClipPresenter != null) {
                cutClipPresenter.setPlayer(syvonexProcessor);
            }
        }
        applyFullscreenState(getResources().getConfiguration().orientation);
        controlsState.setPlaybackState(PlaybackState.PLAYING);
        syvonexPlayer.setVisibility(View.VISIBLE);
        Log.d(LOG_TAG, "startPlaying. start processor.");
        if (syvonexProcessor != null) {
            syvonexProcessor.startTimestampSync();
            // A saved playing position is jumped to; if the jump fails and a position exists, it
            // is marked to restore later.
            if (playerState != null && playerState.isPlaying()) {
                if (!syvonexProcessor.jumpToTimestamp(playerState.getPosition())) {
                    if (playerState.getPosition() != -1L) {
                        playerState.setNeedProgressRestore(true);
                    }
                }
            }
            isPlayerStarted = true;
            isStopped = false;
            refreshOverlay();
            updateControls();
        } else {
            Log.e(LOG_TAG, "Can't start syvonexProcessor. syvonexProcessor == null");
            getExceptionLogger().logToCrashlytics(new IllegalStateException("Can't start syvonexProcessor. syvonexProcessor == null" + event));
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
    public void setRecordingFrameVisibility(int visibility) {
        if (cutClipPano != null) {
            if (isPreviewMode) {
                return;
            }
            cutClipPano.setVisibility(visibility);
        }
    }


    void updateQualityOptions() {
        // Toggles orientation through the immersive controller, throttled; from landscape it only
        // changes when HD or highlight exists.
        if (!clickThrottle.isClickAllowed(System.currentTimeMillis())) {
            return;
        }
        isOrientationChangeRequested = true;

        boolean hasHD = eventLoader.accepts(StreamType.HD);
        boolean hasHighlight = eventLoader.accepts(StreamType.HIGHLIGHT);
        if (AppUtils.isPortrait(getResources())) {
            immersiveModeController.setOrientation(0);
        } else if (hasHD || hasHighlight) {
            immersiveModeController.setOrientation(1);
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
        Log.e(LOG_TAG, "Sharing failed. Cant generate link for sharing");
    }


    /**
     * Switches playback to the HD stream.
     */
    public void switchToHdMode() {
        // Annotations reload on every tap, even a throttled one.
        if (isFeatureEnabled()) {
            annotationsPresenter.loadAnnotations();
        }
        // A throttled tap resets the mode selector to the saved mode so it does not show a switch
        // that never happened.
        if (!clickThrottle.isClickAllowed(System.currentTimeMillis())) {
            controlsState.setPlayMode(playerState.getPlayMode());
            return;
        }
        emit("SwitchedPlayerMode",
                new EventBuilder(exceptionLogger, analyticsProperties)
                        .withProperty("SportType", event.getSportType().toString())
                        .withProperty("EventType", event.getEventType().toString())
                        .withProperty("StreamType", analytics.StreamType.HD.toString())
                        .withProperties(eventTracker.buildProperties(backNavigationStep, event.getEventLabel())).build(), event);
        // The current mode's position is saved once, unless an earlier restore is still pending,
        // so changePlaybackMode can carry it to HD.
        if (syvonexProcessor != null && playerState != null && !playerState.getNeedProgressRestore()) {
            playerState.setPositionForMode(syvonexProcessor.getMode(), syvonexProcessor.getCurrentPosition());
            playerState.setNeedProgressRestore(true);
        }

        changePlaybackMode(StreamType.HD);
        operationsView.setInteractionListener(operationsListener);
    }


    @Override
    public void showLoading() {
        annotationModeController.setInteractionAllowed(false);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClipUpdated(PersonalClip clip, Bundle clipidList) {
        if (clipSavingState.clipKeys.contains(clip.getClipId())) {


            if (!clipSavingState.clipsByKey.containsKey(clip.getClipId()) && clip.getStatus().equals(CutClipStatus.CREATED)) {
                addPersonalClip(clip);
            } else if (clip.getStatus().equals(CutClipStatus.FAILED)) {
                playerBridge.stopPulling(clip.getClipId());
                removeClip(clip.getClipId());
                toaster.setGravityOffset(R.string.push_cloud_clipping_failed, 1, 1, 0.75f);
                new ClipRecordingFailedEvent(event, analytics.StreamType.Companion.parse(clip.getStreamName())).sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));
            } else if (clipSavingState.clipsByKey.containsKey(clip.getClipId())) {
                playerBridge.stopPulling(clip.getClipId());
            } else if (clip.getStatus().equals(CutClipStatus.CREATING)) {
            } else {
                throw new IllegalStateException(" Stop  pulling: Error occures; = " + clip.getClipId());
            }

        } else {
            playerBridge.stopPulling(clip.getClipId());
            Log.d(LOG_TAG, "Current clip already processed; clipId = " + clip.getClipId());
        }
    }


    /**
     * Hides drawings, unlocks them and resumes with visible controls and a fresh progress loop;
     * nothing happens while detached.
     */
    public void hideAnnotationAndResume() {
        Log.d(LOG_TAG, "hideAnnotationAndResume");
        if (isAdded()) {
            surfaceAnnotations.setVisibility(View.INVISIBLE);
            surfaceAnnotations.setLocked(false);
            resumePlayback2();
            controlsState.setControlsVisible(true);
            showControls();
            scheduleProgressUpdate();
        }

    }


    @Override
    public void setTimerText(String text) {
        if (recordCountdown != null) {
            recordCountdown.setText(text);
        }
    }


    @Override
    public void showUpdatedTag(Tag tag) {
    }


    @Override
    public void onSaveError(String clipId) {
        Log.e(LOG_TAG, "clipUpdateFailed: " + clipId);

    }


    /**
     * Highlight always starts at 0, so that is stored as its position instead of the current one.
     */
    public void switchToHighlightMode() {
        if (!clickThrottle.isClickAllowed(System.currentTimeMillis())) {
            controlsState.setPlayMode(playerState.getPlayMode());
            return;
        }
        resetAnnotations();
        emit("SwitchedPlayerMode",
                new EventBuilder(exceptionLogger, analyticsProperties)
                        .withProperty("SportType", event.getSportType().toString())
                        .withProperty("EventType", event.getEventType().toString())
                        .withProperty("StreamType", analytics.StreamType.HIGHLIGHT.toString())
                        .withProperties(eventTracker.buildProperties(backNavigationStep, event.getEventLabel())).build(), event);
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
                    hideProgressDialog();
                    progressDialog = new ProgressDialog(a);
                }
            } else {
                progressDialog = new ProgressDialog(a);
            }
            // The window is not focusable while shown and gets the immersive flags on its decor
            // view, then focusability is restored.
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(indeterminate);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cutClipPresenter != null) {
                        cutClipPresenter.cancel();
                    }
                    updatePlayerState();
                    if (AppUtils.isLandscape(PlayerFragment.this.getResources())) {
                        immersiveModeController.setImmersiveDelayed(true);
                    }
                }
            });
            progressDialog.setMax(100);
            progressDialog.show();

            immersiveModeController.setImmersiveFlags(true, progressDialog.getWindow().getDecorView());
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }


    @Override
    public void onAnnotationLoaded(final Annotation annotation) {
        surfaceAnnotations.post(new Runnable() {
            @Override
            public void run() {
                if (syvonexProcessor != null) {
                    annotationModeController.showMode(AnnotationMode.SHOW);
                    syvonexProcessor.jumpToTimestamp(annotation.getAppearTime());
                    annotationsDispatcher.dispatchAnnotation(annotation);
                    annotationsPresenter.reset();
                    annotationsDispatcher.stop();
                    surfaceAnnotations.clearShapes();
                    surfaceAnnotations.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    @Override
    public void setProgressVisibility(int visibility) {
        if (cutProgressBar != null) {
            cutProgressBar.setVisibility(visibility);
        }
        // hasRecording follows this visibility, and isPlayerStateActive reads it.
        hasRecording = (visibility == View.VISIBLE);
    }


    @Override
    public void onRecordingFinished() {
        if (controlsState != null) {
            controlsState.setExecutionInProgress(false);
        }
        if (editTagManager != null) {
            editTagManager.clearExecutingClips();
        }
    }


    @Override
    public void onCancelled() {
        editClipDialog = null;
        if (cutClipPresenter != null) {
            cutClipPresenter.cancel();
        }
        if (AppUtils.isLandscape(getResources())) {
            immersiveModeController.setImmersiveDelayed(true);
        }
        updatePlayerState();
    }


    public void resumePlayback() {
        // With the tag editor open, resuming goes through the editor's seekBack instead.
        if (editTagManager == null) {
            if (!isPlayerStarted) {
                togglePlayPause();
            }
        } else {
            editTagManager.seekBack();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isSwitchingMode = false;

    private Boolean playWhenReady = null;


    @Override
    public void onPanoError(PanoStateListener.PanoError error) {
        if (!isAdded()) {
            return;
        }
        final boolean isDroppedFrames = error == PanoStateListener.PanoError.DROPPED_FRAMES;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(isDroppedFrames ? R.string.warning_title : R.string.error_title);
        if (error == PanoStateListener.PanoError.CONFIGURATION_FAILED) {
            builder.setMessage(R.string.error_configuration_error);
            if (isDroppedFrames) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.layout_checkbox_dialog, null);
                builder.setView(dialogView);
            }
            builder.setPositiveButton(isDroppedFrames ? R.string.dialog_yes : R.string.ok_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CheckBox checkBox = (CheckBox) alertDialog.findViewById(R.id.checkbox_dialog);
                    if (checkBox != null && checkBox.isChecked()) {
                        panoRetryGuard.block();
                    }
                    if (isDroppedFrames) {
                        if (!isPlayerStarted) {
                            togglePlayPause();
                        }
                    } else {
                        // Confirming moves to HD when available, otherwise leaves the screen.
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
                            panoRetryGuard.block();
                        }
                        stopPlayback(PlayerEndState.ERROR);
                        if (getActivity() != null) {
                            ((EventActivity) getActivity()).handleBackNavigation();
                        }
                    }
                });
            }

            pausePlayback();

            builder.setCancelable(false);

            alertDialog = builder.create();
            alertDialog.show();
        }
    }


    @Override
    public void onUpdateSuccess() {
        restoreFullScreenLayout();
        annotationsPresenter.loadAnnotations();
    }


    @Override
    public void hideLoading() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        annotationModeController.setInteractionAllowed(true);
    }


    @Override
    public void seekTo(StreamType mode, long timestamp) {
        Log.d(LOG_TAG, "onTimestampRetrieved: " + mode + ". Timestamp: " + timestamp);
        streamType = mode;
        lastUpdateTime = timestamp;

        if (isAdded()) {
            progress.setVisibility(View.GONE);
        }
        if (syvonexProcessor != null) {
            syvonexProcessor.switchModeTo(mode);
            playerState.setPositionForMode(mode, lastUpdateTime);
            playerState.setNeedProgressRestore(true);
            updateControls();
        } else if (playerState != null && playerState.isPaused()) {
            startPlaying();
        }
        if (mode != StreamType.HIGHLIGHT && !adQueue.isEmpty()) {
            showPreRollAds();
        }
    }


    @Override
    public void onControlsVisibilityChanged(int visibility) {
        // While editClipDialog is set, any attempt to show the controls is immediately answered by
        // hiding them again.
        if (visibility == View.VISIBLE) {
            // With the clip dialog open, shown controls are hidden again.
            if (editClipDialog != null) {
                playerControls.setControlsVisible(View.GONE, false);
            }
        }
    }


    @Override
    public void onCreateSuccess() {
        restoreFullScreenLayout();
        annotationsPresenter.loadAnnotations();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isAutoPlayEnabled = true;
        }
        toaster = getCommonFactory().getToastFacade();
        analyticsTracker = getCommonFactory().getMixpanel();
        preferences = getCommonFactory().getPreferences();
        SharedPreferencesWalkthroughCounter counter = new SharedPreferencesWalkthroughCounter(
                PreferenceManager.getDefaultSharedPreferences(getContext()));
        conditionRegistry = PlayerHintFactory.INSTANCE.createPlayerConditions(counter);
        eventTracker = new MixpanelEventHelper(exceptionLogger);
    }


    @Override
    public void showError() {
        Log.e(LOG_TAG, "onHighlightCreationFailed");
        new HighlightGenerationFailure(AnalyticsEventType.HIGHLIGHT_FROM_TAGS)
                .sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));
    }


    @Override
    public void setCancelVisibility(int visibility) {
        if (cutClose != null)
            cutClose.setVisibility(visibility);
    }


    // A prepared recording starts in the player's mode; a running one stops, and the recorder
    // creates the clip from its start and end times.
    @OnClick(R.id.start_stop_recording)
    void onStartStopRecordingClicked() {
        if (cutClipPresenter != null && cutClipPresenter.isRecording()) {
            cutClipPresenter.stopRecording();
        } else if (cutClipPresenter != null && cutClipPresenter.isPreparing()) {
            cutClipPresenter.startRecording(syvonexProcessor.getMode());
        }
    }


    @OnClick(R.id.cut_close)
    void onCutCloseClicked() {
        if (cutClipPresenter != null) {
            cutClipPresenter.cancel();
        }
    }


    void seekBy(long change) {

        if (cutClipPresenter != null && cutClipPresenter.isRecording()) {
            return;
        }

        try {
            seekLock.lock();

            if (syvonexProcessor != null) {
                int currentPosition = (int) (syvonexProcessor.getCurrentPosition() + (change));
                long max = syvonexProcessor.getDuration();
                // Keep the target position inside the playable range
                if (currentPosition > max) {
                    currentPosition = (int) max - 10;
                } else if (currentPosition < 0)
                    currentPosition = 0;

                syvonexProcessor.jumpToTimestamp(currentPosition);
                changeTime(currentPosition);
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
        if (!isLoadedLive) {
            seekBarWithTimelineTags.removeTagsOfType(SeekBarWithTimelineTags.TagType.TIMELINE);
        }

        List timelineTags = new ArrayList<>();
        for (Tag tag : tags) {
            timelineTags.add(new TagTimelineTag(tag));
        }

        seekBarWithTimelineTags.addTags(timelineTags);

        Tag firstTag = seekBarWithTimelineTags.findTagForActionType("general_start");
        updateCreateHighlightButton(playerControls.getSeekBarWithTimelineTags(), this.controlsState);

        boolean isAdmin = currentUser.isAdminOfEvent(event);
        boolean isHighlightMode = syvonexProcessor != null && StreamType.HIGHLIGHT == syvonexProcessor.getMode();
        if (firstTag == null && !isHighlightMode && isAdmin) {
            playerControls.setControlVisibility(PlayerControls.ViewType.ADD_TAG_NOTIFICATION, View.VISIBLE);
        } else {
            playerControls.setControlVisibility(PlayerControls.ViewType.ADD_TAG_NOTIFICATION, View.INVISIBLE);
        }
        // For team, favourite and downloaded events the first load jumps once to the start marker,
        // and isAutoPlayEnabled is cleared so later loads do not jump again.
        if (EventStore.isTeamLabel(event.getEventLabel())
                || EventStore.isFavoriteLabel(event.getEventLabel())
                || EventStore.isDownloadedLabel(event.getEventLabel())) {
            if (isAutoPlayEnabled && firstTag != null && !isHighlightMode) {
                int tagTimestamp = firstTag.getTime();
                if (playerState != null) {
                    playerState.setPosition((long) tagTimestamp);
                    playerState.setNeedProgressRestore(true);
                    playerState.setPositionForMode(streamType, (long) tagTimestamp);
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
        // The reset clears the dispatcher's list, so it runs before the new annotations are stored.
        resetAnnotations();
        annotationsDispatcher.dispatchAnnotations(annotations);
    }


    public void switchToPanoramicMode() {
        // Tag popups are dismissed first, even for a throttled tap.
        dismissTagMenus();

        if (!clickThrottle.isClickAllowed(System.currentTimeMillis())) {
            controlsState.setPlayMode(playerState.getPlayMode());
            return;
        }

        EventBuilder builder = new EventBuilder(exceptionLogger, analyticsProperties);
        emit("SwitchedPlayerMode",
                builder.withProperty("SportType", event.getSportType().toString())
                        .withProperty("EventType", event.getEventType().toString())
                        .withProperty("StreamType", analytics.StreamType.PANO.toString())
                        .withProperties(eventTracker.buildProperties(backNavigationStep, event.getEventLabel())).build(), event);

        if (syvonexProcessor != null && playerState != null && !playerState.getNeedProgressRestore()) {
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

        // After recreation the saved state is reused, and isInitialized stops updatePlayerState
        // from replacing it.
        if (savedInstanceState != null) {
            isInitialized = true;
            playerState = (PlayerState) savedInstanceState.getParcelable("bundle_player_state");
            playerControls.setPlayerState(playerState);
        } else {
            playerState = new PlayerState(playerControls);
        }
        controlsState = new PlayerControlsViewModel(playerControls, playerState, conditionRegistry);
        playerControls.setPlayerControlsViewModel(controlsState);
        playerControls.setInteractionListener(controlsInteractionListener);
        playerControls.setPlayerControlsListener(this);

        immersiveModeController.attach(getActivity(), rootView);

        try {
            // The host activity must be a DownloadBaseActivity, an EventSink and a ClipController. Any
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
        eventStore = new EventStore(realm);
        // Pre-roll and clip states come back from the bundle too.
        if (savedInstanceState != null) {
            preRollState = (com.syvonex.player.ui.event.pre_roll.PlaybackState) savedInstanceState.getSerializable("bundle_pre_roll_state");
            clipSavingState = (PlayerClipSavingState) savedInstanceState.getParcelable("bundle_clip_saving_state");
        }

        SyvonexApplication application = SyvonexApplication.getInstance();
        // Bus registration matches the unregistration in onDestroyView.
        EventBus.getDefault().register(this);

        timeTracker.setTimeChangedListener(timeUpdateListener);

        Bundle arguments = getArguments();
        if (arguments != null) {
            backNavigationStep = arguments.getInt("navigation_menu_page", -1);
            event = (Event) arguments.getParcelable("event");
            // Demo and downloaded events are swapped for their stored copy; if none exists, the
            // event is posted to the bus, an error shows and the screen is left.
            if (event != null && event.getEventLabel() != null
                    && EventStore.isDemoEvent(event)) {
                Event storedEvent = EventMapper.INSTANCE.fromModel(
                        eventStore.findDownloadByKey(EventMapper.INSTANCE.findEventModelKey(event)));
                if (storedEvent != null) {
                    event = storedEvent;
                } else {
                    EventBus.getDefault().post(event);
                    toaster.setGravity(R.string.error_cant_play_video, 1, 0);
                    isEnabled();
                }
            }
            isCutClipBlocked = arguments.getBoolean("InPreviewExtra", false);
            if (event != null && event.getEventLabel() != null
                    && EventStore.isDownloadedEvent(event)) {
                Event storedEvent = EventMapper.INSTANCE.fromModel(
                        eventStore.findDownloadByKey(EventMapper.INSTANCE.findEventModelKey(event)));
                if (storedEvent != null) {
                    event = storedEvent;
                } else {
                    EventBus.getDefault().post(event);
                    toaster.setGravity(R.string.error_cant_play_video, 1, 0);
                    isEnabled();
                }
            }
            // With no event the fragment leaves and returns no view.
            if (event == null) {
                Log.w(LOG_TAG, "Event is null. Nothing to show - exiting");
                isEnabled();
                return null;
            }
            eventLoader = new EventMediaSource(event, preferences.isRedirectEnabled());
            panoRetryGuard = new PanoRetryGuard(this, preferences, 10, 5, 20);
            panoRetryGuard.start();

            lastPlayPosition = arguments.getInt("tab_index");

            clubInfoLoader = new ClubInfoPresenter(this, getCommonFactory());
            // Demo events use their own logo and personal content skips the club; other events
            // load club info, which ends in showClubInfoForPurpose.
            if (EventStore.isDemoEvent(event)
                    || EventStore.isPersonalContent(event)
                    || EventStore.isPlayerHighlight(event)) {
                if (EventStore.isDemoEvent(event)) {
                    String demoClubLogoUrl = event.getEventLogoUrl();
                    if (ValidationUtils.hasVisibleText(demoClubLogoUrl)) {
                        Picasso.get()
                                .load(demoClubLogoUrl)
                                .resizeDimen(R.dimen.watch_event_club_logo_size, R.dimen.watch_event_club_logo_size)
                                .centerInside()
                                .into(playerControls.eventLogo);
                    }
                    analyticsProperties = ((EventActivity) getActivity()).setClubName(null);
                } else {
                    Log.d(LOG_TAG, " Skipping club logo on player");
                    analyticsProperties = ((EventActivity) getActivity()).setClubName(null);
                }
            } else {
                clubInfoLoader.loadClubInfo(event.getClubId(), new ClubTarget(ClubTarget.ClubTargetType.CLUB_INFO_SIGNAL_ERROR));
            }
        }
        timestampPresenter = new TimestampPresenter(this, getCommonFactory(), event.getUniqueId());
        eventLoader.handle(event);

        setupPlayerListeners();
        initOperationsListeners();

        // Posted so the view model updates run after the view is attached.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                controlsState.setPreviewMode(isCutClipBlocked);
                controlsState.setShowMenu(!EventStore.isPersonalContent(event) && !EventStore.isPlayerHighlight(event));
                controlsState.setCanShare(EventStore.isPlayerHighlight(event));
                controlsState.setControlsVisible(true);
                controlsState.setApplicationLogoVisible(!isCutClipBlocked && new DefaultAppConfig().applyVisibility(View.VISIBLE) == View.VISIBLE);
                controlsState.setLiveIndicatorVisible(EventStore.isLiveReady(event));

                if (!EventStore.isPersonalContent(event) && !EventStore.isPlayerHighlight(event)) {
                    String sessionClubName = preferences.getSessionClubName();
                    if (!sessionClubName.isEmpty()) {
                        analyticsProperties = ((EventActivity) getActivity()).setClubName(sessionClubName);
                    }
                }
            }
        });
        adShower = new AdManager(this, "club.syvonex", getCommonFactory());

        // The event presenter reports to eventPlayerListener for personal clips and player
        // highlights, and to this fragment for regular events; the ad manager starts only without
        // a session club.
        if (EventStore.isPersonalContent(event)) {
            String tournamentId = ((PersonalClip) event).getTargetId();
            if (tournamentId != null) {
                Log.d(LOG_TAG, "onCreateView: Trying to find for:" + tournamentId);
                eventController = new EventPresenter(getCommonFactory(), eventPlayerListener, tournamentId, event.getEventLabel());
                eventController.start();
            }
        } else if (EventStore.isPlayerHighlight(event)) {
            String tournamentId = ((PlayerPersonalHighlight) event).getUniqueId();
            if (tournamentId != null) {
                Log.d(LOG_TAG, "onCreateView: Trying to find for:" + tournamentId);
                eventController = new EventPresenter(getCommonFactory(), eventPlayerListener, tournamentId, event.getEventLabel());
                eventController.start();
            }
        } else {
            eventController = new EventPresenter(getCommonFactory(), this, event.getUniqueId(), event.getEventLabel());
            eventController.start();
            if (preferences.getSessionClubName().isEmpty()) {
                adShower.start();
            }
        }
        try {
            clipController = (ClipController) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implement LoadDataView");
        }

        ClubRepository clubRepository = new ClubRepository(realm);
        userController = new UserPresenter(this, clubRepository);
        userController.start();

        eventMetricsListener = new PlayerMetrics(getCommonFactory());
        eventMetricsListener.attachTo(rootView);
        eventMetricsListener.bind(this, event);
        eventMetricsSource = eventMetricsListener;

        PreRollDownloader.NotificationProvider notificationFactory = DownloadNotificationFactory.INSTANCE.createNotificationFactory(application, NavigationActivity.class);
        downloadController = new DownloadController(getCommonFactory(), this, realm, preferences, new DownloadTask.InfoProvider() {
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
        playerControls.setControlEnabled(PlayerControls.ViewType.ADD_TAG, false);

        // Starting 500 ms later gives the surface time to appear; startPlaying still returns early
        // without it.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlaying();
            }
        }, 500L);

        return rootView;
    }


    @Override
    public void onClipLoadFailed() {
        Log.e(LOG_TAG, " ClippingFailed ");
        ClipRecordingFailedEvent event = new ClipRecordingFailedEvent(this.event, analytics.StreamType.HD);
        event.sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));

    }


  private static final String BUNDLE_PLAYER_STATE = "bundle_player_state";

  private static final String BUNDLE_PRE_ROLL_STATE = "bundle_pre_roll_state";

  private static final String BUNDLE_CLIP_SAVING_STATE = "bundle_clip_saving_state";


  private boolean isFlagged;

  private boolean isProcessed = false;

  private int counter = 1;


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    Log.d(LOG_TAG, "onConfigurationChanged: " + newConfig + ". InBackground:" + inBackground);

    if (editClipDialog == null) {
      applyFullscreenState(newConfig.orientation);
    }

    if (editTagManager != null) {
      editTagManager.onOrientationChanged(newConfig.orientation);
    }

    if (annotationsDispatcher != null) {
      annotationsDispatcher.updateOrientation(newConfig.orientation);
    }
  }


  /**
   * Receives the stub posted when a preview ends, marks the recording as SAVING, and restores
   * state unless this fragment is itself a preview.
   */
  @Subscribe public void onEventPreviewFinished(PlayerEventStub clip) {
    if (playerState != null) {
      PlayerRecordingState recording = playerState.getPlayerRecordingState();
      Log.d(LOG_TAG, "onEventPreviewFinished: " + this + ". Event:" + clip + " State:" + recording);
      if (recording != null) {
        recording.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.SAVING);
        if (!isCutClipBlocked && isAdded()) {
          restorePlayerState();
        }
      }
    }
  }


  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    Log.d(LOG_TAG, "onSurfaceTextureAvailable" + surface);

    if (isAnnotationsLocked) {
      isEnabled();
      return;
    }

    if (syvonexProcessor == null) {
      createProcessor();
    }
    if (syvonexProcessor != null) {
      syvonexProcessor.setTexture(surface);
      syvonexProcessor.setSurfaceSize(width, height);
    }
    isClipping = true;
    // don't start stream while menu is visible
    if (annotationModeController == null || annotationModeController.isMenuVisible()) {
      stopAndHideUi();
      controlsState.setControlsVisible(false);
      dismissTagMenus();
    } else {
      Log.d(LOG_TAG, "startPlaying. onSurfaceTextureAvailable");
      startPlaying();
    }

    if (savedPosition != -1 && syvonexProcessor != null) {
      syvonexProcessor.jumpToTimestamp(savedPosition);
    }
  }


  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    Log.d(LOG_TAG, "onSurfaceTextureDestroyed. Start..");
    isClipping = false;
    if (syvonexProcessor != null) {
      savedPosition = syvonexProcessor.getCurrentPosition();
    }
    inBackground = true;

    if (cutClipPresenter != null) {
      if (cutClipPresenter.isPreparing() || cutClipPresenter.isRecording()) {
        cutClipPresenter.resetRecording(false);
      }
      cutClipPresenter.destroy();
      cutClipPresenter = null;
    }

    if (pendingRunnable != null) {
      isAnnotationsLocked = true;
      handler.removeCallbacks(pendingRunnable);
      pendingRunnable = null;
    }

    stopPlayback(PlayerEndState.CLOSED);
    Log.d(LOG_TAG, "onSurfaceTextureDestroyed. Finished");
    return true;
  }


  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    Log.d(LOG_TAG, "onSurfaceTextureSizeChanged: Width=" + width + ". Height=" + height);

    if (syvonexProcessor != null && getActivity() != null && !getActivity().isFinishing()) {
      syvonexProcessor.setTexture(texture);
      syvonexProcessor.setSurfaceSize(width, height);
      if (playerState != null && (isPlayerStarted || playerState.isPaused()) && !inBackground) {
        if (savedPosition != -1 && !playerState.getNeedProgressRestore()) {
          if (!syvonexProcessor.jumpToTimestamp(savedPosition)) {
            playerState.setPosition(savedPosition);
            playerState.setNeedProgressRestore(true);
          } else {
            playerState.setNeedProgressRestore(false);
          }
        } else if (playerState.getPosition() != -1) {
          playerState.setNeedProgressRestore(true);
        }
      }
    }
  }


  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }


  @Override
  public void showEvent(Event event) {
    if (event != null) {
      if (this.event.isDownloaded()) {
        event.setDownloaded(true);
        event.setHighlightLocalPath(this.event.getHighlightLocalPath());
        event.setHdLocalPath(this.event.getHdLocalPath());
        event.setPanoLocalPath(this.event.getPanoLocalPath());
      }
      this.event = event;
      eventLoader.handle(this.event);
    }
    loadEventLogo();
    setupPreRoll(this.event);

    createAdPresenter();
  }


  @Override public void onClipSaved(PersonalClip clip) {
    Log.d(LOG_TAG, "clipUpdateSuccessful: ");
  }


  @Override public void hideProgressDialog() {
    // After closing, sensor rotation is allowed again when the event has HD.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
      if (eventLoader.accepts(StreamType.HD) && getActivity() != null) {
        immersiveModeController.allowSensorOrientation();
      }
    }
  }


  public void onCutClipRequested(int action, PersonalClip personalClip) {
    // Only action 0 shows the dialog; it is skipped once state is saved, since a fragment
    // transaction then would throw.
    if (action == 0) {
      if (editClipDialog == null) {
        if (!getActivity().getSupportFragmentManager().isStateSaved()) {
          editClipDialog = EditClipDialogFragment.Companion.newInstance(personalClip);
          editClipDialog.show(getActivity().getSupportFragmentManager(), "save_cut_clip_dialog");
          editClipDialog.setFinalCutClipView(this);
        }
      } else {
        Log.e(LOG_TAG, "DortaTiaDialogFragment is displaying; Skipping current request for show DialogFragment");
      }
    }
  }


  @Override
  public void onClipCreated(PersonalClip clip, String description) {
    toaster.setGravityOffset(R.string.cut_clip_finished, 0, 1, 0.18f);
    restoreCutClipState();
    immersiveModeController.setImmersiveDelayed(true);
  }


  @Override
  public void showClubInfo(ClubEntity entityObject) {
  }


  @Override
  public void onPause() {
    super.onPause();
    stopUpdates();
    if (playerState != null && playerState.getPlayerRecordingState() != null
        && playerState.getPlayerRecordingState()
        .getRecordingProcessState() == PlayerRecordingState.RecordingProcessState.RECORDING) {
      playerState.getPlayerRecordingState()
          .setRecordingProcessState(PlayerRecordingState.RecordingProcessState.SAVING);
    }
    Log.d(LOG_TAG, "onPause:" + playerState);

    if (preRollPlayer != null) preRollPlayer.pausePlayback();

    if (isPlayerStarted) {
      togglePlayPause();
    }
    if (syvonexProcessor != null) {
      if (syvonexProcessor.isMotionActive()) {
        syvonexProcessor.setMotionState(false);
      }
    }
  }


  void seekToTaggedPosition() {
    // A negative position cannot take a tag and shows an error; otherwise playback pauses and the
    // tag list opens at that position.
    TagClickedCondition tagClickedCondition = (TagClickedCondition)conditionRegistry.getCondition("TagClickedCondition");
    tagClickedCondition.increment();
    long position = syvonexProcessor.getCurrentPosition();
    if (position < 0 && isAdded()) {
      toaster.setGravity(R.string.error_tag_added_inappropriate_position, 1, 0);
      return;
    }
    isPaused = isPlayerStarted;
    if (isPlayerStarted) {
      togglePlayPause();
    }
    dismissTagMenus();

    controlsState.setControlsVisible(false);
    isAddingTag = true;
    onPositionChanged(position);
    AddTagButtonClickedEvent event =
      new AddTagButtonClickedEvent(this.event, Analytics.INSTANCE.streamType(syvonexProcessor.getMode()),
        TimeUnit.MILLISECONDS.toSeconds(position));
    event.sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));
  }


  @Override
  public void onUpdateFailed() {
    onPlaybackReady(getString(R.string.player_annotations_update_error));
  }


  @Override public
  void showAddedTag(Tag tag) {
    EventBuilder eventBuilder =
        new EventBuilder(exceptionLogger, analyticsProperties).withProperty("TagChangeAction",
            ChangeType.ADDED.toString())
            .withProperty("SportType", tag.getSportType().toString())
            .withProperty("SelectedTagName", tag.getType().key)
            .withProperty("TagTime",
                String.valueOf(TimeUnit.MILLISECONDS.toSeconds(tag.getTime())))
            .withProperty("IsSynced", String.valueOf(tag.isSynced()));
    if (tag.getServerTimestamp() != null) {
      eventBuilder.withProperty("Timestamp", tag.getServerTimestamp());
    }
    emit("TagsChanged", eventBuilder.build(), event);
  }


  @Override
  public void onAppInfoLoaded(AppInfoEntity appInfoEntity) {
    String logoUrl = appInfoEntity.getData().getAttributes().getLogo();
    if (logoUrl != null) {
      preferences.setLogo(logoUrl);
      loadClubLogo(logoUrl);
    }
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    immersiveModeController.onOrientationChanged(getActivity().getResources().getConfiguration().orientation);

    if (eventMetricsListener.getPermissionHandler() != null &&
        eventMetricsListener.getPermissionHandler().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      return;
    }

    this.downloadController.onPermissionResult(requestCode, permissions, grantResults);

    if (cutClipPresenter != null) {
      if (cutClipPresenter.getUseCase() != null && cutClipPresenter.getUseCase()
          .onRequestPermissionsResult(requestCode, permissions, grantResults)) {

        BitmapDrawable customEventLogo = ((BitmapDrawable) playerControls.eventLogo.getDrawable());

        if (customEventLogo != null && event.shouldShowLogo()) {
          cutClipPresenter.hideThumbnail(customEventLogo.getBitmap(), playerControls.eventLogo);
        }

        ImageView applicationLogo = ((ImageView) playerControls.getView(PlayerControls.ViewType.APPLICATION_LOGO));
        BitmapDrawable logoDrawable = (BitmapDrawable) applicationLogo.getDrawable();
        if (applicationLogo.getDrawable() != null && appConfig.isAnalyticsEnabled()) {
          cutClipPresenter.showThumbnail(logoDrawable.getBitmap(), applicationLogo);
        }

        if (!isPlayerStarted) {
          togglePlayPause();
        }
      }
    } else {
      if (playerState != null && playerState.getPlayerRecordingState() != null) {
        playerState.getPlayerRecordingState().reset();
        controlsState.onRecordingStateChanged(playerState.getPlayerRecordingState());
      }
      setRecordingFrameVisibility(View.GONE);
    }
  }


  @Override
  public void onResume() {
    super.onResume();

    if (event != null) {
      liveImage.setVisibility(EventStore.isLiveReady(event) ? View.VISIBLE : View.GONE);
    }

    int orientation = getResources().getConfiguration().orientation;
    immersiveModeController.setImmersive(orientation == Configuration.ORIENTATION_LANDSCAPE);

    eventMetricsListener.refresh();


    if (cutClipPresenter == null || cutClipPresenter.getRecordingState()
        .getRecordingProcessState() == PlayerRecordingState.RecordingProcessState.IDLE) {
      playerControls.setControlVisibility(PlayerControls.ViewType.APPLICATION_LOGO,
          new DefaultAppConfig().applyVisibility(View.VISIBLE));
    }

    if (isClipping && syvonexProcessor != null && syvonexPlayer != null && playerControls != null) {
      playerControls.getSeekBarWithTimelineTags().setProgress(syvonexProcessor.getCurrentPosition());
    }
  }


  @Override public void onPlayerReady() {
  }


  public void onEventClosed() {
  }


  @Override
  public void onClipRemoved(String clipId) {
    playerBridge.stopPulling(clipId);
    removeClip(clipId);
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable(BUNDLE_PLAYER_STATE, playerState);
    outState.putSerializable(BUNDLE_PRE_ROLL_STATE, preRollState);
    outState.putParcelable(BUNDLE_CLIP_SAVING_STATE, clipSavingState);
    playerControls.getSeekBarWithTimelineTags().setProgress(0);
    super.onSaveInstanceState(outState);
  }


  @Override
  public void showTimelineTags(List<AnnotationTimelineTag> timelineTags) {
    if (isAdded()) {
      playerControls.getSeekBarWithTimelineTags().removeTagsOfType(SeekBarWithTimelineTags.TagType.ANNOTATION);
      playerControls.getSeekBarWithTimelineTags().addTags(timelineTags);
    }
  }


  @Override
  public void onStart() {
    super.onStart();

    ignoreActivity(getActivity(), 32);
    inBackground = false;

    if (isClipping && syvonexProcessor != null && syvonexPlayer != null) {
      if (isAnnotationsLocked) {
        isEnabled();
        return;
      }

      boolean paused = playerState.isPaused();

      if (!paused) {
        startPlaying();
      }
      if (savedPosition != -1 && syvonexProcessor != null) {
        syvonexProcessor.jumpToTimestamp(savedPosition);
      }

      if (paused) {
        playerState.setPlaybackState(PlaybackState.PAUSED);
      }

      restorePlayerState();
    }

    if (playerState != null && playerState.getPlayerRecordingState() != null) {
      controlsState.onRecordingStateChanged(playerState.getPlayerRecordingState());
      PlayerRecordingState.RecordingProcessState state =
          playerState.getPlayerRecordingState().getRecordingProcessState();
      // PREPARE and SAVING both end with the cancel button and no frame, while RECORDING shows the
      // frame and returns early.
      switch (state) {
        case PREPARE:
          setCancelVisibility(View.VISIBLE);
          setTimerVisibility(View.GONE);
          onControlsVisibilityChanged(View.GONE);
          setRecordingFrameVisibility(View.GONE);
          break;

        case SAVING:
          break;

        case RECORDING:
          setCancelVisibility(View.VISIBLE);
          setTimerVisibility(View.GONE);
          onControlsVisibilityChanged(View.GONE);
          setRecordingFrameVisibility(View.VISIBLE);
          immersiveModeController.onOrientationChanged(getActivity().getResources().getConfiguration().orientation);
          return;

        default:
          immersiveModeController.onOrientationChanged(getActivity().getResources().getConfiguration().orientation);
          return;
      }
      setCancelVisibility(View.VISIBLE);
      setTimerVisibility(View.GONE);
      onControlsVisibilityChanged(View.GONE);
      setRecordingFrameVisibility(View.GONE);
    } else {
      Log.d(LOG_TAG, " Can't restore state; No state saved or not in record mode");
    }
    immersiveModeController.onOrientationChanged(getActivity().getResources().getConfiguration().orientation);
  }


  public void setMessage(String label) {
    if(labelCutClip != null) {
      labelCutClip.setText(label);
    }
  }


  @Override
  public void onEventReset() {
    toaster.showText(getString(R.string.error_event_not_exists), 1, 0);
    if (getActivity() != null) {
      ((EventActivity) getActivity()).handleBackNavigation();
    }
  }


  @Override
  public void onStop() {
    Log.d(LOG_TAG, "onStop");
    inBackground = true;

    if (isClipping) {
      if (syvonexProcessor != null) {
        savedPosition = syvonexProcessor.getCurrentPosition();
        if (isPlayerStarted) {
          pausePlayback();
        }
      }
      if (cutClipPresenter != null) {
        if (cutClipPresenter.isPreparing() || cutClipPresenter.isRecording()) {
          cutClipPresenter.resetRecording(false);
          cutClipPresenter.destroy();
          cutClipPresenter = null;
        }
      }

      if (pendingRunnable != null) {
        isAnnotationsLocked = true;
        handler.removeCallbacks(pendingRunnable);
        pendingRunnable = null;
      }
    }

    if (phoneCallListener != null && getActivity() != null) {
      ignoreActivity(getActivity(), 0);
      phoneCallListener = null;
    }

    super.onStop();

  }


  @Override
  public void onDestroyView() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onDestroyView();
  }


  /**
   * Building the annotations menu here is what later allows onSurfaceTextureAvailable to start
   * playback. Annotations load in createProcessor, once their dispatcher exists.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (event != null) {
      name.setText(EventStore.displayTitle(event));
    }
    shapeParams = new ShapeParams(surfaceAnnotations);
    annotationModeController = new AnnotationsControlMenu(annotationsMenuRoot, shapeParams, annotationsMenuListener);
    AnnotationsDownloader.INSTANCE.init(getContext());

    annotationsPresenter = new AnnotationsPresenter(event, new AnnotationsServiceWrapper(getContext()), this);
    attachPresenter(annotationsPresenter);
  }


  /**
   * Supplies the tag list's slide pair: the first animation moves the view in from one width to
   * the right, the second moves it out, and the end of the outward move triggers onSlideInEnd.
   */
  abstract static class SlideAnimationHelper implements OperationsView.InteractionListener {

    @Override
    public final Pair<? extends Animation, ? extends Animation> getAnimations() {

      Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
          1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
      slideIn.setInterpolator(new DecelerateInterpolator(1.5f));
      slideIn.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          onSlideInEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
          0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
      slideOut.setInterpolator(new AccelerateInterpolator(1.5f));
      slideOut.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          onSlideOutEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      return new Pair<Animation, Animation>(slideOut, slideIn);
    }

    abstract void onSlideInEnd();

    abstract void onSlideOutEnd();
  }

  /**
   * Back press: playback ends as CLOSED and the screen is left through the activity's back
   * handling; the press is always consumed.
   */
  @Override
  public boolean isEnabled() {
    stopPlayback(PlayerEndState.CLOSED);
    if (getActivity() != null) {
      ((EventActivity) getActivity()).handleBackNavigation();
    }
    return true;
  }

  @Override
  public void onTagAdded(Tag tag) {
    tagsPresenter.addTag(tag);
  }

    @Override
    public void onRetryExhausted() {
        if (syvonexProcessor != null) {
            syvonexProcessor.setModeEnabled(StreamType.PANORAMIC, false);
            switchToHdMode();
            togglePlayPause();
        }
    }

  @Override
  public void onTimelineTagLongClicked(final TagTimelineTag tag, View clicked) {
    // A long press offers the tag's menu: edit opens the tag editor, delete removes the tag.
    new TagOnTimelineLongPressedEvent(event, tag.getData()).sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));
    dismissTagMenus();
    PopupMenu menu = new PopupMenu(getContext(), clicked);
    menu.getMenu().add(Menu.NONE, R.id.edit, 0, R.string.player_tag_menu_edit);
    menu.getMenu().add(Menu.NONE, R.id.delete, 1, R.string.player_tag_menu_delete);
    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
          new TagMenuEditEvent(event, tag.getData()).sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));
          openTagEditor(tag.getData());
        } else {
          new TagMenuDeleteEvent(event, tag.getData()).sendWithAutoAttach(analyticsTracker, new EventBuilder(exceptionLogger));
          removeTimelineTag(tag);
        }
        return true;
      }
    });
    // Tracked so dismissTagMenus can close it later.
    tagMenus.add(menu);
    menu.show();
  }

  @Override
  public void onAnnotationTagClicked(AnnotationTimelineTag tag) {
    showAnnotationOnSurface(tag.getData());
  }

  @Override
  public void onAnnotationTagLongClicked(AnnotationTimelineTag tag, View clicked) {
    annotationsPresenter.editAnnotation(tag.getData());
  }

  @Override
  public void onEditAnnotation(Annotation annotation) {
    startAnnotation(AnnotationMode.EDIT);
  }

  @Override
  public void onClipLoaded(String clipId) {
    clipSavingState.clipKeys.add(clipId);
    startPlaybackSync(clipId);
  }

  @Override
  public void showHighlight(PersonalClip clip) {
    toaster.setGravity(R.string.message_creating_your_highlight, 0, 1);
  }

  @Override
  public void showHighlightLink(ShareLinkEntity shareLinkEntity, PlayerPersonalHighlight playerHighlight) {
    // Without a link or activity, sharing falls back to the error toast.
    String sharedUrl = shareLinkEntity.getData() != null ? shareLinkEntity.getData().getSharedLink() : null;
    if (sharedUrl != null && getActivity() != null) {
      new ShareUtils().sharePlayerHighlight(getActivity(), playerHighlight, sharedUrl, () -> Unit.INSTANCE);
    } else {
      showHighlightLinkError(playerHighlight);
    }
  }

  @Override
  public void onFullscreenClick() {
    updateQualityOptions();
  }

  @Override
  public void onControlsVisibilityChanging(int visibility) {
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  }

  @Override
  public void setTimerVisibility(int visibility) {
    if (recordCountdown != null) {
      recordCountdown.setVisibility(visibility);
    }
  }

  @Override
  public void setRecordButtonVisibility(int visibility) {
    if (startStopRecording != null) {
      startStopRecording.setVisibility(visibility);
    }
  }

  @Override
  public void setModeButtonsVisibility(int visibility) {
    playerControls.setControlVisibility(PlayerControls.ViewType.PLAY_MODES, visibility);
  }

  @Override
  public void setPlayerControlsVisibility(int visibility) {
    playerControls.setControlsVisible(visibility, true);
  }

  @Override
  public void updateProgressDialog(int progress) {
    if (progressDialog != null) {
      progressDialog.setProgress(progress);
    }
  }

  @Override
  public void onRecordTimeExpired() {
    if (cutClipPresenter != null && cutClipPresenter.isRecording()) {
      cutClipPresenter.stopRecording();
    }
  }

  @Override
  public void setLabelStyle(int style) {
    if (labelCutClip != null) {
      labelCutClip.setTextSize(style);
    }
  }

  @Override
  public void setIndicatorState(int visibility) {
    playerControls.setControlVisibility(PlayerControls.ViewType.CUT_CLIP, visibility);
  }

  @Override
  public void setSaveVisibility(int visibility) {
    setProgressVisibility(visibility);
  }

  @Override
  public void resetControls() {
    setTimerVisibility(View.GONE);
    setRecordButtonVisibility(View.GONE);
    setProgressVisibility(View.GONE);
    setRecordingFrameVisibility(View.GONE);
  }

  @Override
  public void onTimeout() {
    onRecordTimeExpired();
  }

  @Override
  public void updateClipState(int visibility, PersonalClip clip) {
    if (visibility == View.VISIBLE) {
      onCutClipRequested(0, clip);
    }
  }

  @Override
  public void setClipPreview(int visibility, PersonalClip clip) {
    updateClipState(visibility, clip);
  }

  private void stopUpdates() {
    if (handler != null) {
      handler.removeCallbacks(delayedUpdate);
    }
  }

  @Override
  public void showError(String error) {
    toaster.showText(error, 1, 0);
  }

  private void hideOperationsView() {
    operationsView.setVisibility(View.GONE);
  }
}
