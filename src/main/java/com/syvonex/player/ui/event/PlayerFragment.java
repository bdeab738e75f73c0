package com.syvonex.player.ui.event;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.q0_2;

import butterknife.BindView;

import activity.ActivityListener;
import ads.AdCoordinator;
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
import app.alletor.CreateAlleTorPresenter;
import app.alletor.CreateAlleTorView;
import app.alletor.PlaybackCallbacks;
import app.alletor.PlaybackEventsListener;
import app.alletor.PlayerBridge;
import app.alletor.StatusListener;
import app.storage.LocalStore;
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
import metrics.PlayerMetricsSource;
import app.prefs.AlleTorPresenter;
import app.prefs.AlleTorView;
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
import util.MediaMonitor;
import app.util.Preferences;
import walkthrough.WalkthroughManager;
import walkthrough.WalkthroughSessionManager;

import io.realm.y_2;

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
import com.syvonex.player.ui.event.pre_roll.PlaybackState;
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

public class PlayerFragment extends PresenterFragment implements SyvonexPlayer.SurfaceListener,
        SeekBarWithTimelineTags.TagInteractionListener, ActivityListener, CompoundButton.OnCheckedChangeListener,
        EventPlayerView, UserDataView, Toggleable, ClubInfoView<ClubTarget>, StatusListener, PlaybackCallbacks,
        AdminOperationsAdapter.OnTagAddedListener, TagsView, PanoStateListener, PreRollPlayer.PreRollListener,
        TimestampView, AdListener, PlayerControls.PlayerControlsListener, AlleTorView, PlaybackEventsListener,
        CreateHighlightView, EventSink, CreateAlleTorView, AnnotationsView, SharedHighlightLinkView {

    public static final String LOG_TAG;
    private static final long DELAY_MS;
    private static final Uri PREVIEW_URI;
    private static final Uri FALLBACK_URI;

    private boolean canExit;
    private boolean hasStartedPlayback;

    private OperationsView.InteractionListener defaultInteractionListener;
    private OperationsView.InteractionListener operationsListener;

    private ConditionRegistry conditionRegistry;

    private CreateAlleTorPresenter fragmentController;

    private int backNavigationStep;

    private PreRollPlayer preRollPlayer;

    private CreateHighlightPresenter timelineController;

    private PlaybackState preRollState;

    private SharedHighlightLinkPresenter shareHighlightController;

    private com.mixpanel.android.mpmetrics.l_2 analyticsTracker;

    private SyvonexPlayerController syvonexProcessor;

    private ToastFacade toaster;

    private PlayerState playerState;

    private Preferences sessionHelper;

    private ReplayController adController;

    private EventStore eventStore;

    private y_2 realm;

    private boolean isPaused;

    private TagsPresenter playbackController;

    private long seekPosition;

    private AdPresenter adPresenter;

    private double progressRatio;

    private boolean hasLoadedTags;

    private AnnotationsDispatcher annotationsController2;
    private AnnotationsPresenter annotationsPresenter;

    private ShapeParams shapeParams;

    private Handler handler;

    private Runnable delayedUpdate;

    private SeekBar.OnSeekBarChangeListener seekBarListener;

    private Event event;

    private UserPresenter userController;

    private Runnable pendingRunnable;

    @BindView(R.id.adPlayer)
    SyvonexPlayer adSyvonexPlayer;

    @BindView(R.id.annotation_menu_root)
    InterceptableConstraintLayout annotationsMenuRoot;

    private PanoRetryGuard recordingListener;

    @BindView(R.id.cut_clip_pano_view)
    FrameLayout alleTorPano;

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

    private TimestampPresenter modePlayer;

    @BindView(R.id.highlight_screen_view)
    HighlightScreenView highlightScreenView;

    private int progressLabelWidth;

    private ClubEntity club;

    private int durationLabelWidth;

    private PlayerControlsViewModel controlsState;

    private int lastPlayPosition;

    private boolean isAddingTag;

    private AdCoordinator adShower;

    @BindView(R.id.label_cut_clip)
    TextView labelAlleTor;

    @BindView(R.id.live)
    View liveImage;

    private PlayerMetricsSource eventMetricsSource;

    private EventHandler<Event> eventLoader;

    @BindView(R.id.mocked_view)
    ImageView mocked_view;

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

    private com.facebook.e_2 callbackManager;

    private DeeplinkIndicator deeplinkIndicator;

    @BindView(R.id.start_stop_recording)
    Button startStopRecording;

    @BindView(R.id.surface_annotations)
    SurfaceAnnotationsView surfaceAnnotations;

    private AlleTorPresenter alleTorPresenter;

    private EventSink eventSink;

    private PlayerBridge playerBridge;

    private boolean isPlayerStarted;

    private long lastPositionMs;
    private long durationMs;

    private MediaMonitor mediaMonitor;

    private PlaybackBuffer playbackBuffer = new PlaybackBuffer();

    /**
     * The list is copy-on-write, so iterators work on a snapshot. Elements removed during a replay
     * never cause a ConcurrentModificationException in a loop already running over the list. Each
     * write copies the array.
     */
    private final List<Ad> ads = new CopyOnWriteArrayList<>();
    /**
     * Unlike the ads list, these two queues are plain LinkedLists with no synchronization of their
     * own.
     */
    private final Queue<Ad> preRollAds = new LinkedList<>();
    private final Queue<Ad> adQueue = new LinkedList<>();

    private final WalkthroughManager walkthroughManager = new WalkthroughSessionManager();

    /**
     * Package-private rather than private, so other classes in this package can set it directly.
     */
    boolean forceLandscape = false;

    DefaultAppConfig appConfig = new DefaultAppConfig();

    private List<HighlightItem> highlights = new LinkedList<>();

    private boolean isPreview = false;
    private boolean isStopped = false;
    private boolean isAutoPlayEnabled = true;
    /**
     * Starts true, so the fragment counts as being in the background until this flag is cleared.
     */
    private boolean inBackground = true;

    private JSONObject analyticsProperties = new JSONObject();

    private boolean isOverlayVisible = false;
    private boolean isInitialized = false;

    private List<q0_2> tagMenus = new ArrayList<>();

    /**
     * This initializer reads appConfig, which is why appConfig is declared further up. If the
     * order were reversed, this line would throw a NullPointerException while the fragment is
     * being constructed.
     */
    private StreamType streamType = appConfig.getDefaultStreamType();

    /**
     * Starts at -1 so the unset state can be told apart from a real value of zero.
     */
    private int savedPosition = -1;

    /**
     * The lock is reentrant, so a thread that already holds it can take it again without blocking.
     * Each lock() must be paired with an unlock().
     */
    private Lock seekLock = new ReentrantLock();

    private ClickThrottle clickThrottle = new ClickThrottle();

    private boolean isAlleTorBlocked = false;

    private PlayerClipSavingState clipSavingState = new PlayerClipSavingState(null);

    // Stores the latest reported position for each stream type
    private final TimeTracker.Listener timeUpdateListener = new TimeTracker.Listener() {
        @Override
        public void onTimeUpdate(StreamType type, long time) {
            // Each stream type has its own saved slot, so switching between HD, panoramic and
            // highlight keeps a separate position for each. Reports for any other type are ignored
            // and save nothing.
            if (type == StreamType.HD) {
                PlayerFragment.getSessionHelper(PlayerFragment.this).saveHdPosition(time);
            } else if (type == StreamType.PANORAMIC) {
                PlayerFragment.getSessionHelper(PlayerFragment.this).savePanoramicPosition(time);
            } else if (type == StreamType.HIGHLIGHT) {
                PlayerFragment.getSessionHelper(PlayerFragment.this).saveHighlightPosition(time);
            }
        }
    };

    private TimeTracker timeTracker = new TimeTracker(5000L);

    /**
     * Same -1 starting value as savedPosition, so zero stays a real index.
     */
    private int lastSelectedIndex = -1;

    private boolean isAnnotationsLocked = false;
    private boolean isClipping = false;
    private boolean isPreviewMode = false;
    private boolean exitBlocked = false;
    private boolean isPanoramicEnabled = true;

    private long lastUpdateTime = 0L;

    private ImmersiveModeController clipState = new ImmersiveModeController();

    /**
     * Boxed so it can hold null as well as true and false; null is its starting state. Unboxing it
     * while it is still null would throw a NullPointerException.
     */
    private Boolean pendingAnnotationSeekFlag = null;

    private boolean isSeeking = false;
    private boolean isFullscreen = false;

    // Replays an ad picked from the list unless another ad is already playing
    private final ReplayState replayState = new ReplayState(ads, new ReplayState.ReplayCallback() {
        @Override
        public void onAdReplay(Ad ad, List<Ad> ads) {
            if (!PlayerFragment.isAdInProgress(PlayerFragment.this)) {
                // The flag is set before the ad starts, so a replay request that arrives while
                // playVastAdInternal runs is skipped rather than starting a second ad.
                PlayerFragment.setAdInProgress(PlayerFragment.this, true);
                boolean isCurrentAdRemoved = PlayerFragment.playVastAdInternal(PlayerFragment.this, ad);
                // The ad is dropped from the list only when playVastAdInternal returns true.
                // Otherwise it stays and can be picked again later.
                if (isCurrentAdRemoved) {
                    ads.remove(ad);
                }
            }
        }
    });

    private int displayMode = 1;

    private View.OnClickListener editTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(PlayerFragment.LOG_TAG, "onClick editTagManager = " + PlayerFragment.getEditTagManager(PlayerFragment.this));
            if (PlayerFragment.getEditTagManager(PlayerFragment.this) == null) {
                if (operationsView.getVisibility() == View.VISIBLE) {
                    operationsView.setVisibility(View.GONE);
                }
                playerControls.toggleControls();
            } else {
                PlayerFragment.getEditTagManager(PlayerFragment.this).onCountdownCancelled();
            }
        }
    };
}
