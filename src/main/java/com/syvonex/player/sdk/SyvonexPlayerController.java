/*
 * Builds and drives a video player that renders through an OpenGL playback engine and can switch
 * between stream modes such as HD, HIGHLIGHT and PANORAMIC. The Builder checks the context, the
 * chosen mode and an output target. The constructor then wraps each mode's request, creates a
 * VideoPlayer for the initial mode and prepares an engine through ensureEngine. Playback starts
 * through startTimestampSync, which either starts the engine directly or first fetches a timestamp
 * for a utc= value in the stream URL; the engine's onReady then hands its SurfaceTexture to the
 * player on the main thread. stop releases the player and asks the engine to finish, after which
 * stopRunnable drops the engine and restarts it if autoStart was set in the meantime. Touch,
 * fling, pinch and device-rotation input steer the view, and watched seconds per mode are reported
 * to Mixpanel.
 */
package com.syvonex.player.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.core.model.Failure;
import com.syvonex.player.sdk.exception.GLConfigurationException;

import app.auth.AuthProvider;
import app.auth.AuthSession;
import config.backend.BackendEnvironment;
import config.backend.BackendSettingsManager;
import app.exoplayer.PlayerListenerHolder;
import app.timestamp.TimeStamp;
import stream.timestamp.TimeStampData;
import app.player.ForwardingTimeStampListener;
import app.player.TimeStampListener;
import app.player.TimeStampService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main entry point of the library.
 * Client should create instance of this class using {@link com.syvonex.player.sdk.SyvonexPlayerController.Builder} and use it to interact
 * with Player.
 */
public final class SyvonexPlayerController {

    private static final String logTag = SyvonexPlayerController.class.getSimpleName();

    /**
     * Static, so SDKStarted is tracked once per process rather than once per controller instance.
     */
    private static boolean sdkStarted = false;
    /**
     * Fixed to WITHOUT_CAMERA_CALIBRATION, so the zoom step in releaseListener is skipped unless
     * this constant is changed.
     */
    private static final CalibrationMode defaultCalibration = CalibrationMode.WITHOUT_CAMERA_CALIBRATION;
    private final BackendEnvironment backendEnvironment;
    /**
     * Receives super properties from reportSdkInfo and all events sent through AnalyticsTracker.
     */
    private final MixpanelAPI analytics;
    /**
     * List of video flows, that should be handled by player
     */
    private Map<StreamType, StreamWrapper> modeConfigs;
    /**
     * Listener of player events. It's an internal listener
     */
    private final PlayerListener internalPlayerListener;
    /**
     * Internal player's implementation
     */
    private VideoPlayer playerHolder;
    private Context context;
    /**
     * Listener of player events.
     */
    private PlayerListener playerListener;
    /**
     * Set true in a switched player's onPlay and back to false in initFinishedRunnable; switchMode
     * reads it to choose which value to pass to setSurfaceActive.
     */
    private volatile boolean playerReady;
    /**
     * Always the opposite of surfaceActive when set through setSurfaceActive; initFinishedRunnable
     * consumes it to pause right after prepareAndPlay when the host paused during engine setup.
     */
    private volatile boolean surfaceInactive;
    /**
     * Set by startMode and cleared by stop and by the engine's onReady; if it is still true when
     * stopRunnable runs, the old engine is dropped and startTimestampSync starts again.
     */
    private volatile boolean autoStart;
    /**
     * Null until ensureEngine builds a renderer and again after stopRunnable clears it;
     * ensureEngine stores the same renderer in navigationSensor.
     */
    private PlaybackEngine playbackEngine;
    /**
     * Same object as playbackEngine, used for camera moves, zoom and rotation; callers check
     * isActive before using it.
     */
    private PanoramaController navigationSensor;
    /**
     * Device rotation sensor whose readings arrive in rotationListener; touch handling pauses it
     * while the user drags or flings and resumes it afterwards.
     */
    private NavigationSensor navigationSensorPanoramic;
    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Pinch zoom passes the detector's scale factor for this event (e.g. 1.05 when the fingers
     * spread 5% since the last event) and the focus point to the view camera.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float zoom = detector.getScaleFactor();
            if (navigationSensor != null && navigationSensor.isActive()) {
                navigationSensor.setCameraPosition(zoom, detector.getFocusX(), detector.getFocusY());
            }
            // Returning true marks the event as handled, so the detector measures the next factor
            // from this event.
            return true;
        }
    };
    /**
     * Created with new Handler() in the constructor, so fling steps run on the looper of the
     * thread that built the controller.
     */
    private Handler handler;
    private Surface surface;
    private VideoPlayer.PlaybackListener playbackListener;
    private final PlayerListenerHolder listenerHolder;
    private View.OnClickListener clickListener;
    /**
     * True from stop() while a started engine is finishing; startMode refuses to start until
     * stopRunnable clears it.
     */
    private volatile boolean stopping;
    /**
     * Set when a rotation could not be applied; the next rotation that is applied is then forced
     * to animate.
     */
    private boolean resetState = false;
    /**
     * False for each new engine until 200 ms after its release callback; rotations are held back
     * until then.
     */
    private boolean frameAvailable = false;
    /**
     * Applies device rotation to the view only when a frame exists and the camera is active;
     * otherwise it records that a reset is pending.
     */
    private NavigationSensor.RotationListener rotationListener = new NavigationSensor.RotationListener() {
        @Override
        public void onRotation(double[] rotation, boolean animated) {
            if (resetState) {
                Log.d(logTag, "navigationSensor - resetState");
                animated = true;
            }
            if (navigationSensor != null && frameAvailable && navigationSensor.isActive()) {
                navigationSensor.setRotationMatrix(rotation, animated);
                resetState = false;
            } else {
                resetState = true;
            }
        }
    };
    /**
     * Defers its work by 200 ms on the looper of the calling thread (new Handler() binds to the
     * current thread, which must have a Looper).
     */
    private PlaybackEngine.OnReleaseListener releaseListener = new PlaybackEngine.OnReleaseListener() {
        @Override
        public void onRelease() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    frameAvailable = true;
                    // The rotation sensor starts only in PANORAMIC mode with motion on; if it is
                    // already running, that is logged as an error and nothing is restarted.
                    if (currentMode == StreamType.PANORAMIC && motionActive && navigationSensorPanoramic != null) {
                        if (!navigationSensorPanoramic.isRunning()) {
                            navigationSensorPanoramic.start();
                        } else {
                            Log.e(logTag,
                                    "Error occurred while starting sensor; navigationSensor.isStarted()="
                                    + navigationSensorPanoramic.isRunning() + " navigationSensor.isPaused()=" + navigationSensorPanoramic.isPaused());
                        }
                    }
                    // Both operands are ints, so the zoom uses integer division, e.g. surface
                    // height 1080 and output height 720 give 1.
                    if (defaultCalibration == CalibrationMode.WITH_CAMERA_CALIBRATION && playbackEngine != null) {
                        Log.i(logTag, "onFrameAvailable zoom=" + surfaceHeight / playbackEngine.getOutputHeight());
                        setZoom(surfaceHeight / playbackEngine.getOutputHeight());
                    }
                }
            }, 200);
        }
    };
    /**
     * Both callbacks post their follow-up work to mainHandler, so the player and listeners are
     * touched on the main thread whichever thread the engine reports from.
     */
    private PlaybackEngine.RendererCallback rendererCallback = new PlaybackEngine.RendererCallback() {
        @Override
        public void onReady() {
            Log.d(logTag, "onInitializationFinished." + "Thread." + Thread.currentThread().getId());
            // Clearing autoStart here means a later stop after a successful init does not trigger
            // a restart in stopRunnable.
            autoStart = false;
            mainHandler.post(initFinishedRunnable);
        }

        @Override
        public void onError(final int resultCode) {
            // A GL setup failure stops the controller first, then reports the result code wrapped
            // in GLConfigurationException to the listeners on the main thread.
            stop();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    internalPlayerListener.onError(new GLConfigurationException(resultCode));
                }
            });
        }
    };
    /**
     * Installed by stop(); when the engine finishes deinit, stopRunnable is rescheduled 100 ms
     * later and any pending initFinishedRunnable is removed, so a finishing engine never hands its
     * texture to the player.
     */
    private PlaybackEngine.OnFinishedListener finishedListener = new PlaybackEngine.OnFinishedListener() {
        @Override
        public void onFinished() {
            Log.d(logTag, "stop. onDeinit finished. autoStart" + autoStart);
            mainHandler.removeCallbacks(stopRunnable);
            mainHandler.postDelayed(stopRunnable, 100);
            mainHandler.removeCallbacks(initFinishedRunnable);
        }
    };
    /**
     * Elapsed fling time in ms, stepped by 20 per frame; the fling is driven for about 1000 ms (50
     * steps) at most before the rotation sensor resumes.
     */
    private int flingOffset = 0;
    /**
     * Each step advances the OverScroller and copies its position to the camera, then reposts
     * itself 20 ms later while the scroller is still moving.
     */
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (overScroller.computeScrollOffset()) {
                Log.d(logTag, "FlingResult. X:" + overScroller.getCurrX() + " Y:" + overScroller.getCurrY());
                if (navigationSensor != null && navigationSensor.isActive()) {
                    navigationSensor.setAngles(overScroller.getCurrX(), overScroller.getCurrY());
                    navigationSensor.moveTo(overScroller.getCurrX(), overScroller.getCurrY());
                }

                if (flingOffset < 1000) {
                    flingOffset += 20;
                    handler.postDelayed(flingRunnable, 20);
                } else {
                    // Time limit reached, so device rotation control takes over again.
                    navigationSensorPanoramic.resume();
                }
            } else {
                // Scroller finished on its own, so device rotation control takes over again.
                navigationSensorPanoramic.resume();
            }
        }
    };
    /**
     * Feeds every event to the scale detector and only single-pointer events to the gesture
     * detector; the event counts as consumed if either detector used it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureEnabled) {
                boolean result = false;
                boolean scaleReceived = scaleDetector.onTouchEvent(event);
                // getActionIndex gives the index of the pointer that changed, so newPointerId
                // identifies the finger behind this event.
                int action = MotionEventCompat.getActionIndex(event);
                int newPointerId = event.getPointerId(action);
                boolean isFlinging = false;
                if (event.getPointerCount() == 1) {
                    // Same finger as before with no pinch in between is delivered as is; a new
                    // finger, or the first single-finger event after a pinch, pauses the rotation
                    // sensor and records that finger.
                    if (activePointerId == newPointerId && !multiTouch) {
                        isFlinging = gestureDetector.onTouchEvent(event);
                    } else {
                        navigationSensorPanoramic.pause();
                        isFlinging = gestureDetector.onTouchEvent(event);
                        activePointerId = newPointerId;
                        multiTouch = false;
                    }
                    // If the detector did not consume the lift (neither a tap nor a fling),
                    // rotation control resumes here; taps resume it in onSingleTapUp and flings in
                    // flingRunnable.
                    if (!isFlinging && event.getAction() == MotionEvent.ACTION_UP) {
                        navigationSensorPanoramic.resume();
                    }
                } else {
                    // Two or more pointers mark a pinch; onScroll and onFling check this flag.
                    multiTouch = true;
                }
                result = (isFlinging || scaleReceived);
                return result;
            } else {
                return false;
            }
        }
    };
    private boolean multiTouch;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Anchors the camera at the touch point and cancels any running fling, so a new touch
            // stops a fling at once.
            if (navigationSensor != null && navigationSensor.isActive()) {
                navigationSensor.moveTo(e.getX(), e.getY());
            }
            handler.removeCallbacks(flingRunnable);
            flingOffset = 0;
            // Returning true makes touchListener report ACTION_DOWN as consumed, so the view keeps
            // delivering the rest of the gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // During a pinch the fling is swallowed without moving the view.
            if (multiTouch) {
                return true;
            }
            // Null start or end events are reported as not consumed.
            if (e1 != null && e2 != null) {
                if (navigationSensor != null && navigationSensor.isActive() && playbackEngine != null) {
                    navigationSensor.moveTo(e1.getX(), e1.getY());
                    double scale = playbackEngine.getAspectRatio();
                    int w = playbackEngine.getOutputWidth();
                    int h = playbackEngine.getOutputHeight();
                    // The fling starts at the first touch point and is bounded to plus or minus
                    // aspect ratio times output size per axis; e.g. aspect 1.5 and width 1280 give
                    // an X range of -1920 to 1920.
                    overScroller.fling((int) e1.getX(), (int) e1.getY(), (int) velocityX, (int) velocityY, -(int) (scale * w), (int) (scale * w), -(int) (scale * h), (int) (scale * h));
                    // The rotation sensor stays paused while flingRunnable drives the view and
                    // resumes when the fling ends.
                    navigationSensorPanoramic.pause();
                    handler.removeCallbacks(flingRunnable);
                    handler.post(flingRunnable);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // During a pinch only the anchor follows the finger and the angles are left unchanged.
            if (multiTouch) {
                navigationSensor.moveTo(e2.getX(), e2.getY());
                return true;
            }
            if (navigationSensor != null && navigationSensor.isActive()) {
                Log.d(logTag, String.format("onScroll: " + " X:%.2f Y: %.2f", e2.getX(), e2.getY()));
                // Both the angles and the anchor follow the latest point e2; the distance
                // arguments are not used.
                navigationSensor.setAngles(e2.getX(), e2.getY());
                navigationSensor.moveTo(e2.getX(), e2.getY());
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap goes to the host's click listener with the controller's view, then the
            // rotation sensor that the touch paused is resumed.
            if (clickListener != null) {
                clickListener.onClick(view);
            }
            if (navigationSensorPanoramic != null) {
                navigationSensorPanoramic.resume();
            }
            return true;
        }
    };
    /**
     * Last value given to setSurfaceActive; true until the host pauses.
     */
    private volatile boolean surfaceActive = true;
    /**
     * Accumulates watched seconds per mode; it runs only while the state is 3 and the player is
     * loading, and it stops on other states, on pause and on errors.
     */
    private WatchTimeTracker modeTimeTracker;
    private StreamType currentMode;
    /**
     * Mode at the last pause(); resume compares it with currentMode to choose between a plain play
     * and a restart with a seek.
     */
    private StreamType lastMode;
    /**
     * Latest requested mode; getMode prefers it, and the new player's onPlay switches again if it
     * differs from currentMode, so a request made during init is not lost.
     */
    private StreamType modeToBeSwitched;
    /**
     * True from a mode switch until the new player plays or fails; other switches are refused
     * meanwhile.
     */
    private boolean initializing = false;
    /**
     * Runs on the main thread after the engine finished deinit. If a start was requested meanwhile
     * (autoStart), the engine is dropped and startTimestampSync rebuilds it through startMode and
     * ensureEngine; otherwise rendererCallback is detached before the engine is dropped.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopping = false;
            Log.d(logTag, "stop. onDeinit finished. make videoTexture null. Thread." + Thread.currentThread().getId());
            if (autoStart) {
                playbackEngine = null;
                Log.d(logTag, "autoStart is true. Start SyvonexProcessor after deinit is finished");
                startTimestampSync();
            } else {
                Log.d(logTag, "run: Reset initialization listener..");
                playbackEngine.setCallback(null);
                playbackEngine = null;
            }
        }
    };
    /**
     * Posted by onReady: wraps the engine's SurfaceTexture in a new Surface for the player and
     * starts playback, then applies a pause that the host requested during setup.
     */
    final Runnable initFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "onInitializationFinished.RUN... Thread." + Thread.currentThread().getId());
            final SurfaceTexture surfaceTexture = playbackEngine.getSurfaceTexture();
            playerHolder.setSurface(surfaceTexture == null ? null : new Surface(surfaceTexture));
            Log.d(logTag, "onInitializationFinished.RUN... Texture:" + playbackEngine.getSurfaceTexture());
            playerHolder.prepareAndPlay();
            if (surfaceInactive) {
                surfaceInactive = false;
                pause();
            }
            // Reset so a later switchMode uses playerHolder.isLoading() for the surface state
            // until a switched player's onPlay sets it again.
            playerReady = false;
        }
    };
    /**
     * Position handed to seekTo: read from the old player before a mode switch, or set by
     * jumpToTimestamp; used in the new player's onPlay and in resume.
     */
    private int utcOffset;
    /**
     * True between startMode starting the engine and stop; the timestamp callback seeks directly
     * only while it is set.
     */
    private volatile boolean started;
    private boolean gestureEnabled;
    private boolean motionActive;
    private View view;
    private SurfaceTexture surfaceTexture;
    private GLSurfaceView glSurfaceView;
    /**
     * Pointer id of the finger that drives single-touch gestures.
     */
    private int activePointerId;
    private OverScroller overScroller;
    /**
     * Viewport size from the Builder or setSurfaceSize, passed to each new renderer.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private Handler mainHandler;
    /**
     * Size given to a new renderer: the non-GL paths copy the surface size here, while the
     * GLSurfaceView path uses the stored value, which stop resets to 0.
     */
    private int initWidth;
    private int initHeight;
    private TimeStampListener timeStampListener;
    /**
     * Created on demand by retrieveTimestamp and destroyed by stop.
     */
    private TimeStampService timestampRetriever;

    /**
     * Additional options, set via {@link Builder#setOption(String, Object)}.
     */
    private final Map<String, Object> options;

    /**
     * Copies the Builder's settings, picks the output Surface, wraps each mode request and creates
     * the player for the initial mode; the engine is built here but only started later by
     * startMode.
     */
    private SyvonexPlayerController(final Builder builder) {
        this.context = builder.context;
        view = builder.view;
        gestureEnabled = builder.gestureEnabled;
        motionActive = builder.motionActive;
        this.surfaceTexture = builder.surfaceTexture;
        this.glSurfaceView = builder.glSurfaceView;
        this.timeStampListener = builder.timeStampListener;
        // A GLSurfaceView takes priority over the other outputs; without one, an explicit Surface
        // is used, or one is wrapped around the SurfaceTexture.
        if (glSurfaceView == null) {
            if (builder.surface == null && surfaceTexture != null) {
                this.surface = new Surface(surfaceTexture);
            } else {
                this.surface = builder.surface;
            }
        } else {
            this.surface = glSurfaceView.getHolder().getSurface();
        }
        this.currentMode = builder.mode;
        this.modeConfigs = new HashMap<StreamType, StreamWrapper>();
        // Each PlaybackRequest gets its own StreamWrapper, which later carries that mode's ready
        // flag and seek position.
        for (final StreamType mode : builder.modeRequests.keySet()) {
            modeConfigs.put(mode, new StreamWrapper(builder.modeRequests.get(mode)));
        }
        surfaceWidth = builder.width;
        surfaceHeight = builder.height;
        backendEnvironment = BackendSettingsManager.getInstance().getEnvironment();
        this.mainHandler = new Handler(Looper.getMainLooper());
        final StreamWrapper initialStream = modeConfigs.get(currentMode);
        this.playerListener = builder.playerListener;
        // Forwards each player event to the client listener first, then handles pending seeks and
        // watch-time tracking.
        internalPlayerListener = new PlayerListener() {
            @Override
            public void onError(Exception e) {
                Log.d(logTag, "onError:");
                if (playerListener != null) {
                    playerListener.onError(e);
                }
                modeTimeTracker.stop();
            }

            @Override
            public void onPlayerInitialized(SimpleExoPlayer player) {
                Log.d(logTag, "onPlayerCreated: ");
                if (playerListener != null) {
                    playerListener.onPlayerInitialized(player);
                }
                Object disableAnalytics = options.get("DisableAnalytics");
                // Analytics counts as disabled only when the option holds Boolean true; a missing
                // key or any other type is ignored.
                if (disableAnalytics != null && disableAnalytics instanceof Boolean && (Boolean) disableAnalytics) {
                    Log.d(logTag, "onPlayerCreated: analytics is disabled.");
                }
            }

            @Override
            public void onPlay() {
                Log.d(logTag, "onPlayerReady:");
                if (playerListener != null) {
                    playerListener.onPlay();
                }
                jumpToUtcTimestampIfNeeded();
                StreamWrapper currentStream = modeConfigs.get(currentMode);
            }

            @Override
            public void onPause() {
                Log.d(logTag, "onPlayerReleased: ");
                if (playerListener != null) {
                    playerListener.onPause();
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                Log.d(logTag, "onPlayerStateChanged: state:" + state);
                if (playerListener != null) {
                    playerListener.onPlaybackStateChanged(state);
                }
                // In ExoPlayer's numbering, state 1 (idle) retries a pending seek, state 3 (ready)
                // while loading starts the mode timer, and state 4 (ended) reports and resets the
                // watched time.
                if (state == 1) {
                    jumpToUtcTimestampIfNeeded();
                }
                if (state == 3 && playerHolder != null && playerHolder.isLoading()) {
                    modeTimeTracker.start(currentMode);
                } else {
                    modeTimeTracker.stop();
                    if (state == 4) {
                        String videoType = currentVideoType();
                        trackTimeWatched(analytics, modeTimeTracker.getElapsedSeconds(StreamType.HD), modeTimeTracker.getElapsedSeconds(StreamType.PANORAMIC), videoType);
                        modeTimeTracker.reset();
                    }
                }
            }
        };
        listenerHolder = new PlayerListenerHolder();
        playerHolder = new VideoPlayer(context, initialStream, internalPlayerListener, listenerHolder, builder.showErrors);
        playbackListener = new VideoPlayer.PlaybackListener() {
        };
        playerHolder.setListener(new VideoPlayer.PlaybackListener() {
        });
        // The rotation sensor is created here whatever the motion setting; enableGestures only
        // creates one if it is missing.
        navigationSensorPanoramic = new NavigationSensor(context, rotationListener);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        analytics = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
        // Super properties are registered before SDKStarted is tracked, so that event already
        // carries them.
        reportSdkInfo();
        trackSdkStarted();
        // Builds the renderer for the initial mode and sets touch handling for it; nothing plays
        // until startMode runs.
        ensureEngine(currentMode);
        this.handler = new Handler();
        overScroller = new OverScroller(context, new DecelerateInterpolator());
        this.modeTimeTracker = new WatchTimeTracker(1L);
        modeTimeTracker.setListener(new WatchTimeTracker.OnTickListener() {
            @Override
            public void onTick(StreamType mode, long time) {
                Log.d(logTag, "onTimeChanged: mode" + mode + ". time:" + time);
            }
        });
        this.options = builder.options;
    }

    /**
     * The service is recreated when missing or after stop destroyed it. The callback carries the
     * request data back to the listener.
     */
    private void retrieveTimestamp(final StreamWrapper stream, final long utcOffset, final TimeStampListener listener) {
        if (timestampRetriever == null) {
            timestampRetriever = new TimeStampService(context);
        } else if (timestampRetriever.isDestroyed()) {
            timestampRetriever = new TimeStampService(context);
        }
        // The request carries the stream's path, state and live flag plus the parsed utc value;
        // TimestampCallback passes this same data back with the result.
        final TimeStampData data = new TimeStampData(stream.getPath(), stream.getState(), stream.isLive(), utcOffset);
        timestampRetriever.requestTimeStamp(data, new TimestampCallback(this, listener, data));
    }

    /**
     * Keeps surfaceActive and surfaceInactive opposite; initFinishedRunnable consumes
     * surfaceInactive to pause once the player is up.
     */
    public void setSurfaceActive(boolean active) {
        surfaceActive = active;
        surfaceInactive = !active;
    }

    /**
     * Timestamp requests need both a signature and a token from the shared AuthSession.
     */
    private boolean isTimestampSdkReady() {
        AuthProvider authCredentials = AuthSession.getInstance();
        return authCredentials.getSignature() != null && authCredentials.getToken() != null;
    }

    /**
     * Seeks only when a timestamp is stored on the wrapper of the requested mode (getMode prefers
     * modeToBeSwitched); the ready flag is cleared only when the seek is accepted, so a refused
     * seek is tried again on the next onPlay or idle state.
     */
    private void jumpToUtcTimestampIfNeeded() {
        Log.d(logTag, "jumpToUtcTimestampIfNeeded: ");
        final StreamWrapper streamWrapper = modeConfigs.get(getMode());
        if (streamWrapper.isReady()) {
            if (jumpToTimestamp(streamWrapper.getPosition())) {
                streamWrapper.setReady(false);
            }
        }
    }

    /**
     * Reads the integer after the first "utc=" up to the next "&" or the end, e.g.
     * "?a=1&utc=1500&b=2" gives 1500 and "?utc=90" gives 90. Returns 0 when the marker is missing
     * or at index 0; a non-numeric value throws NumberFormatException, which startTimestampSync
     * catches.
     */
    private int parseUtcValue(String url) {

        final int utcMarkerIndex = url.indexOf("utc=");
        int position = 0;

        if (utcMarkerIndex > 0) {
            final String timestampString = url.substring(utcMarkerIndex + 4); //cut "utc="
            final int endOfMeaningIndex = timestampString.indexOf("&");
            if (endOfMeaningIndex > 0) {
                final String value = timestampString.substring(0, endOfMeaningIndex);
                position = Integer.parseInt(value);
            } else {
                position = Integer.parseInt(timestampString);
            }
            Log.d(logTag, "parseEventAndGetUtcValue: " + position);
        }
        return position;
    }

    /**
     * Tears down the current player and builds a new one for newMode, carrying the playback
     * position over. Returns false when the mode is unavailable, unchanged without force, or a
     * switch is still initializing; in that last case modeToBeSwitched is already recorded, so the
     * new player's onPlay performs the switch later.
     */
    private boolean switchMode(final StreamType newMode, final boolean force) {
        if (isModeAvailable(newMode)) {
            modeToBeSwitched = newMode;
            if (currentMode != newMode || force) {
                if (initializing) {
                    Log.w(logTag, "Player is Initializing at the moment.. Exiting. Mode To be switched:" + modeToBeSwitched);
                    return false;
                }
                // Until a switched player is ready, the surface flag follows whether the old
                // player is loading rather than the last host value.
                if (playerReady) {
                    setSurfaceActive(this.surfaceActive);
                } else {
                    setSurfaceActive(playerHolder.isLoading());
                }
                // The old player's position is read before stop releases it, and restored by the
                // seek in the new player's onPlay.
                utcOffset = playerHolder.getCurrentPosition();
                stop();
                currentMode = newMode;
                // Blocks further switches until the new player's onPlay or onError.
                this.initializing = true;
                // stop() leaves playbackEngine set (stopRunnable clears it later), so here this
                // normally only requests a frame and updates touch handling for the new mode.
                ensureEngine(newMode);
                StreamWrapper stream = modeConfigs.get(newMode);
                // The new player's listener wraps internalPlayerListener; on play it restarts the
                // engine via startTimestampSync, seeks to the saved position, ends the init phase
                // and follows a switch requested meanwhile.
                this.playerHolder = new VideoPlayer(context, stream, new PlayerListener() {
                    @Override
                    public void onError(Exception e) {
                        internalPlayerListener.onError(e);
                        initializing = false;
                    }

                    @Override
                    public void onPlayerInitialized(SimpleExoPlayer player) {
                        internalPlayerListener.onPlayerInitialized(player);
                    }

                    @Override
                    public void onPlay() {
                        setSurfaceActive(surfaceActive);
                        startTimestampSync();
                        playerHolder.seekTo(utcOffset);
                        initializing = false;
                        playerReady = true;
                        if (currentMode != modeToBeSwitched) {
                            Log.d(logTag, "onPlayerReady. Current mode != modeToBeSwitched:" + modeToBeSwitched);
                            switchModeTo(modeToBeSwitched);
                        }
                        internalPlayerListener.onPlay();
                    }

                    @Override
                    public void onPause() {
                        internalPlayerListener.onPause();
                    }

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        internalPlayerListener.onPlaybackStateChanged(playbackState);
                    }

                }, listenerHolder, this.playerHolder.showErrors);
                playerHolder.setListener(playbackListener);
                // The new player gets a Surface over the current engine's texture, or null if the
                // engine has none yet.
                final SurfaceTexture surfaceTexture = playbackEngine.getSurfaceTexture();
                playerHolder.setSurface(surfaceTexture == null ? null : new Surface(surfaceTexture));
                playerHolder.prepareAndSeek();
            } else {
                Log.d(logTag, "Same modes. Nothing to change.");
                return false;
            }
        } else {
            Log.w(logTag, "Mode" + newMode + " is not available");
            return false;
        }
        return true;
    }

    /**
     * Sets autoStart and makes sure an engine exists. If a previous stop is still finishing it
     * returns false and leaves the start to stopRunnable, which sees autoStart and calls
     * startTimestampSync again.
     */
    private boolean startMode(final StreamType newMode) {
        autoStart = true;
        ensureEngine(newMode);
        if (stopping) {
            Log.d(logTag, "start. stopping not yet finished");
            return false;
        } else {
            playbackEngine.start();
            started = true;
        }
        return true;
    }

    /**
     * Shuts down the timestamp service, player and rotation sensor, reports watched time and hands
     * engine teardown to finishedListener. The video type is read first, while the player has not
     * yet been released.
     */
    public void stop() {
        Log.d(logTag, "stop()");
        if (timestampRetriever != null) {
            timestampRetriever.destroy();
        }

        final String videoType = currentVideoType();
        if (playbackEngine != null) {
            // stopping is set only if the engine had been started, so startMode waits for
            // stopRunnable just in that case.
            if (started) {
                started = false;
                stopping = true;
            }
            // Without a release listener, releaseListener cannot start sensors or change the zoom
            // for an engine that is being torn down.
            playbackEngine.setReleaseListener(null);
            playbackEngine.setFinishListener(finishedListener);
        } else {
            stopping = false;
        }

        if (playerHolder != null) {
            playerHolder.setSurface(null);
            playerHolder.pause();
            playerHolder.release();
        }
        autoStart = false;
        if (navigationSensorPanoramic != null) {
            navigationSensorPanoramic.stop();
        }
        // Reset so the next GLSurfaceView renderer starts with size 0.
        initWidth = 0;
        initHeight = 0;
        // Time is reported and the tracker reset on every stop, mode switches included, so each
        // stretch is sent once.
        trackTimeWatched(analytics, modeTimeTracker.getElapsedSeconds(StreamType.HD), modeTimeTracker.getElapsedSeconds(StreamType.PANORAMIC), videoType);
        modeTimeTracker.reset();
    }

    /**
     * Creates a renderer if none exists: PanoramaRenderer for a GLSurfaceView, GlVideoRenderer for
     * HD and HIGHLIGHT, VideoRenderer otherwise; each serves as both playbackEngine and
     * navigationSensor. With an engine present it only requests a frame. In both cases touch
     * handling is set for the mode.
     */
    private void ensureEngine(final StreamType mode) {
        if (playbackEngine == null) {
            // A new engine has no frame yet; rotations wait until releaseListener sets this.
            frameAvailable = false;
            if (glSurfaceView != null) {
                PanoramaRenderer renderer = new PanoramaRenderer(surfaceTexture, surfaceWidth, surfaceHeight, releaseListener, glSurfaceView);
                navigationSensor = renderer;
                playbackEngine = renderer;
                renderer.updateViewSize(initWidth, initHeight);
            } else {
                initWidth = surfaceWidth;
                initHeight = surfaceHeight;
                if (mode == StreamType.HD || mode == StreamType.HIGHLIGHT) {
                    GlVideoRenderer renderer = new GlVideoRenderer(surfaceTexture, surfaceWidth, surfaceHeight, releaseListener);
                    navigationSensor = renderer;
                    playbackEngine = renderer;
                    renderer.setVideoSize(initWidth, initHeight);
                } else {
                    VideoRenderer renderer = new VideoRenderer(surfaceTexture, surfaceWidth, surfaceHeight, releaseListener);
                    navigationSensor = renderer;
                    playbackEngine = renderer;
                    renderer.setVideoSize(initWidth, initHeight);
                }
            }
            playbackEngine.setCallback(rendererCallback);
        } else {
            playbackEngine.renderFrame();
        }

        // PANORAMIC installs gestures, HD and HIGHLIGHT remove the touch listener, and other modes
        // leave it as it was.
        switch (mode) {
            case PANORAMIC:
                this.enableGestures();
                break;
            case HD:
            case HIGHLIGHT:
                this.disableTouchListener();
                break;
            default:
                break;
        }
    }

    /**
     * A new ScaleGestureDetector is built on each call; with gestures off the touch listener is
     * removed. The rotation sensor is created here only when motion is on and none exists.
     */
    private void enableGestures() {
        if (view != null) {
            if (gestureEnabled) {
                scaleDetector = new ScaleGestureDetector(context, scaleListener);
                view.setOnTouchListener(touchListener);
            } else {
                view.setOnTouchListener(null);
            }
        }
        if (motionActive) {
            if (navigationSensorPanoramic == null) {
                navigationSensorPanoramic = new NavigationSensor(context, rotationListener);
            }
        }
    }

    private void disableTouchListener() {
        if (view != null) {
            view.setOnTouchListener(null);
        }
    }

    /**
     * Labels the session for analytics: "Live" while the player reports playing, "VOD" otherwise,
     * "UNDEFINED" with no player.
     */
    private String currentVideoType() {
        if (playerHolder == null) {
            return "UNDEFINED";
        } else {
            return playerHolder.isPlaying() ? "Live" : "VOD";
        }
    }

    /**
     * Registers Mixpanel super properties that are attached to every later event from this
     * instance.
     */
    private void reportSdkInfo() {

        final Calendar myCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat tzFormat = new SimpleDateFormat("Z", Locale.UK);
        // SimpleDateFormat uses the device's default time zone, not the calendar's, so the result
        // is the device offset, e.g. +0530.
        String timezoneOffset = tzFormat.format(myCalendar.getTime());
        // Inserts a colon after sign and hours: +0530 becomes +05:30.
        timezoneOffset = timezoneOffset.substring(0, 3) + ":" + timezoneOffset.substring(3, 5);

        final JSONObject superProperties = new JSONObject();
        try {
            superProperties.put("Android SDK Version", getAndroidSdkVersion())
                    .put("Timezone", timezoneOffset);
        } catch (JSONException e) {
            Log.e(logTag, e.getMessage());
            e.printStackTrace();
        }
        analytics.registerSuperProperties(superProperties);
    }

    /**
     * Guarded by the static flag, so only the first controller in the process sends SDKStarted.
     */
    private void trackSdkStarted() {
        if (!sdkStarted) {
            final JSONObject props = new AnalyticsTracker.EventPropertiesBuilder().getProperties();
            AnalyticsTracker.trackEvent(analytics, "SDKStarted", props);
            sdkStarted = true;
        }
    }

    /**
     * Sends one event per mode with a positive time and flushes only if something was sent; e.g.
     * hd 30 and pano 0 send only PlayerTimeWatchedHD with 30 seconds.
     */
    private void trackTimeWatched(MixpanelAPI analyticsHandler, long hdTime, long panoramaTime, String videoType) {
        Log.d(logTag, "trackTimeWatchedEvent: timeHd" + hdTime + ". timePano:" + panoramaTime + ".VideoType:" + videoType);
        final AnalyticsTracker.EventPropertiesBuilder props = new AnalyticsTracker.EventPropertiesBuilder().withVideoType(videoType);
        boolean tracked = false;
        if (hdTime > 0) {
            final JSONObject hdEventProps = props.withSeconds(hdTime).getProperties();
            AnalyticsTracker.trackEvent(analyticsHandler, "PlayerTimeWatchedHD", hdEventProps);
            tracked = true;
        }
        if (panoramaTime > 0) {
            final JSONObject panoEventProps = props.withSeconds(panoramaTime).getProperties();
            AnalyticsTracker.trackEvent(analyticsHandler, "PlayerTimeWatchedPano", panoEventProps);
            tracked = true;
        }

        if (tracked) {
            // Flush pushes the queued events to Mixpanel right away instead of waiting for the
            // library's next batch upload.
            analyticsHandler.flush();
        }
    }

    public static int getAndroidSdkVersion() {
        return 0;
    }

    /**
     * Reactivates the surface and engine. If the mode changed since the last pause, playback
     * restarts through startTimestampSync and seeks to utcOffset; otherwise the player simply
     * continues.
     */
    public void resume() {
        setSurfaceActive(true);
        if (playbackEngine != null && playbackEngine.isActive()) {
            playbackEngine.resume();
        }

        if (lastMode != currentMode) {
            Log.d(logTag, "Resume..LastMode != currentMode.Start");
            startTimestampSync();
            playerHolder.seekTo(utcOffset);
        } else {
            playerHolder.play();
        }
    }

    public void setModeOffset(int offset) {
        playerHolder.setSelectedTrack(offset);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Used to provide width and height of view
     *
     * @param width  width of view
     * @param height height of view
     */
    public void setSurfaceSize(int width, int height) {
        Log.d(logTag, "setSurfaceSize: width" + width + ". height" + height);
        if (playbackEngine != null) {
            playbackEngine.setSize(width, height);
        }
        // Stored so renderers built later use the new size.
        surfaceWidth = width;
        surfaceHeight = height;
        // Without force this switches only when a requested mode differs from currentMode;
        // otherwise nothing is rebuilt.
        switchModeTo(getMode());
    }

    /**
     * Replaces the output texture for the current engine and for any renderer built later.
     */
    public void setTexture(final SurfaceTexture surfaceTexture) {
        Log.d(logTag, "setTexture: texture" + surfaceTexture);
        this.surfaceTexture = surfaceTexture;
        this.surface = new Surface(surfaceTexture);

        if (playbackEngine != null) {
            playbackEngine.setTexture(surfaceTexture);
        }
    }

    /**
     * Starts playback for the current mode, first fetching a player timestamp when the wrapper has
     * a path, is flagged ready and its URL has a nonzero utc value. Otherwise it starts at once;
     * without auth credentials it only logs and does not start.
     */
    public void startTimestampSync() {
        final StreamWrapper streamWrapper = modeConfigs.get(getMode());
        int utcStart;
        try {
            utcStart = parseUtcValue(streamWrapper.getUri().toString());
        } catch (Exception e) {
            Log.w(logTag, "UTC couldn't be parsed properly. Use default offset");
            utcStart = 0;
        }
        // E.g. a URL with utc=1500 and a ready wrapper fetches a timestamp first, while utc=0 or
        // no marker starts directly.
        if (streamWrapper.getPath() == null || !streamWrapper.isReady() || utcStart == 0) {
            startMode(currentMode);
        } else {
            if (isTimestampSdkReady()) {
                retrieveTimestamp(streamWrapper, utcStart, new ForwardingTimeStampListener() {
                    @Override
                    public void onTimeStamp(TimeStampData data, final TimeStamp timeStamp) {
                        super.onTimeStamp(data, timeStamp);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the controller is running and the seek is accepted nothing
                                // more is needed; otherwise the position is stored on the wrapper,
                                // the engine is started, and the stored seek is tried.
                                if (!started || !jumpToTimestamp(timeStamp.getPlayerTimeStamp())) {
                                    streamWrapper.setReady(true);
                                    streamWrapper.setPosition(timeStamp.getPlayerTimeStamp());
                                    Log.d(logTag, "onTimestampRetrieved: Main thread.. ");
                                    if (!startMode(currentMode)) {
                                        return;
                                    }
                                    jumpToUtcTimestampIfNeeded();
                                } else {
                                    Log.d(logTag, "Player is started and jumped to timestamp");
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(TimeStampData data, final Failure e) {
                        super.onError(data, e);
                        Log.w(logTag, "onTimestampRetrievingFailed: ", e.getRawException());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed lookup still starts playback, just without the seek.
                                startMode(currentMode);
                            }
                        });
                    }
                });
            } else {
                Log.w(logTag, "SDK is not initialized. Please to it before proceeding");
            }
        }
    }

    /**
     * Method is used to activate/de-activate sensor controller.
     * A change of the state is reported to analytics.
     *
     * @param active true - if needed to active sensor controller;
     */
    public void setMotionState(boolean active) {
        // Only a real change is reported and applied; start is skipped when the sensor is already
        // running.
        if (active != motionActive) {
            final JSONObject data = new AnalyticsTracker.EventPropertiesBuilder().withStreamType(currentMode).withVideoType(currentVideoType()).withMotionEnabled(active).getProperties();
            AnalyticsTracker.trackEvent(analytics, "MotionStateChanged", data);
            motionActive = active;
            if (active) {
                if (!navigationSensorPanoramic.isRunning()) {
                    navigationSensorPanoramic.start();
                }
            } else {
                navigationSensorPanoramic.stop();
            }
        }
    }

    public boolean isMotionActive() {
        return motionActive;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    /**
     * Sets the zoom for the viewport
     *
     * @param zoom zoom value
     */
    public void setZoom(final double zoom) {
        // Ignored until the view camera is active.
        if (navigationSensor != null && navigationSensor.isActive()) {
            navigationSensor.setZoom(zoom);
        }
    }

    /**
     * Enables or disables certain mode.
     *
     * @param mode    mode, that should be enabled or disabled;
     * @param enabled flag, indicating if mode will be enabled or disabled;
     */
    public void setModeEnabled(final StreamType mode, boolean enabled) {
        // Modes with no wrapper are ignored.
        StreamWrapper wrapper = modeConfigs.get(mode);
        if (wrapper != null) {
            wrapper.setRequestReady(enabled);
        }
    }

    /**
     * Try to switch current mode into being defined
     *
     * @param mode modes that should be switched on
     * @return {@code true} if {@link VideoPlayer} will receive instruction of switching.
     * {@code false} otherwise.
     */
    public boolean switchModeTo(final StreamType mode) {
        return switchMode(mode, false);
    }

    /**
     * Adds the given bitmap as a logo overlay between the two corners and returns its id.
     * Bitmaps larger than 1536 px are scaled down first. Returns -1 if there is no playback engine.
     */
    public int addLogoOverlay(final Bitmap bitmap, PointF topLeft, PointF bottomRight) {
        if (playbackEngine != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();

            final int MAX_WIDTH = 1536;
            if (width > MAX_WIDTH || height > MAX_WIDTH) {
                int outWidth = 0;
                int outHeight = 0;

                // The longer side is set to 1536 and the other is kept in proportion, with integer
                // math: 3072x1024 becomes 1536x512 and 1000x2000 becomes 768x1536.
                if (width >= MAX_WIDTH && width >= height) {
                    outWidth = MAX_WIDTH;
                    outHeight = height * outWidth / bitmap.getWidth();

                } else if (height >= MAX_WIDTH && width < height) {
                    outHeight = MAX_WIDTH;
                    outWidth = bitmap.getWidth() * outHeight / bitmap.getHeight();
                }
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, false);
                return playbackEngine.addLogoOverlay(scaledBitmap, topLeft, bottomRight);
            } else {
                return playbackEngine.addLogoOverlay(bitmap, topLeft, bottomRight);
            }
        }
        return -1;
    }

    /**
     * Returns the current playback position reported by the player.
     */
    public int getCurrentPosition() {
        return playerHolder.getCurrentPosition();
    }

    public long getDuration() {
        return playerHolder.getDuration();
    }

    /**
     * A requested mode is reported as current even before the switch has finished.
     */
    public StreamType getMode() {
        if (modeToBeSwitched == null) {
            return currentMode;
        }
        return modeToBeSwitched;
    }

    public int getPlayerTime() {
        if (playbackEngine != null) {
            int microSeconds = playbackEngine.getRotation();
            return (int) TimeUnit.MICROSECONDS.toMillis(microSeconds);
        }
        return 0;
    }

    public int getBufferedPercent() {
        return playerHolder.getSelectedTrack();
    }

    public List<Format> getFormats() {
        if (playerHolder == null) {
            return new ArrayList<>();
        } else {
            return playerHolder.getTrackFormats();
        }
    }

    public void removeOverlay(int format) {
        if (playbackEngine != null) {
            playbackEngine.setZoom(format);
        }
    }

    // does the mode exists and should appear for user
    public boolean isModeAvailable(StreamType streamType) {
        // A mode needs both a configured wrapper and isValid().
        final StreamWrapper streamWrapper = modeConfigs.get(streamType);
        return streamWrapper != null && streamWrapper.isValid();
    }

    public boolean isPlaying() {
        return playbackEngine != null && playbackEngine.isDrawRequested();
    }

    public boolean jumpToTimestamp(long utcOffsetTime) {
        // Stores the position as the new utcOffset, cast to int, whether or not the seek is
        // accepted.
        this.utcOffset = (int) utcOffsetTime;
        Log.d(logTag, "jumpToTimestamp: " + utcOffsetTime);
        return playerHolder != null && playerHolder.seekTo(utcOffsetTime);
    }

    public void pause() {
        // Remembers the mode at pause time for resume, then stops the watch timer and pauses the
        // player and engine.
        lastMode = currentMode;
        setSurfaceActive(false);
        modeTimeTracker.stop();
        playerHolder.pauseIfReady();

        if (playbackEngine != null && playbackEngine.isActive()) {
            playbackEngine.pause();
        }
    }

    /**
     * Builder used to create an instance of {@link com.syvonex.player.sdk.SyvonexPlayerController}.
     * It contains:
     * <ul>
     * <li>a {@link View} which is used for registration of touch event listener.</li>
     * <li>Width of view</li>
     * <li>Height of view</li>
     * <li>Current mode, that is played by sampler</li>
     * <li>Active state of sensor controller</li>
     * <li>Active state of gesture controller</li>
     * </ul>
     */
    public static final class Builder {
        /**
         * Free-form options handed to the controller; "DisableAnalytics" with Boolean true is read
         * when the player is initialized.
         */
        private final Map<String, Object> options = new HashMap<String, Object>();
        private Context context;
        private int width;
        private int height;
        private View view;
        private SyvonexPlayer syvonexPlayer;
        private Surface surface;
        private SurfaceTexture surfaceTexture;
        private GLSurfaceView glSurfaceView;
        private TimeStampListener timeStampListener;
        private StreamType mode;
        /**
         * Motion and gestures are on unless changed.
         */
        private boolean motionActive = true;
        private boolean gestureEnabled = true;
        /**
         * One request per mode; adding the same mode again replaces its request.
         */
        private Map<StreamType, PlaybackRequest> modeRequests = new HashMap<StreamType, PlaybackRequest>();
        private PlayerListener playerListener;
        private boolean showErrors = true;

        /**
         * Creates a builder for new instance.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Validation order is context, mode, that mode's request, output target, then size; each
         * failure throws IllegalArgumentException.
         */
        public SyvonexPlayerController build() {
            if (context == null) {
                throw new IllegalArgumentException("Context is not set or is null");
            }
            // The mode comes from setMode or from the first addMode call, so this fails only when
            // neither happened or setMode passed null.
            if (mode == null) {
                throw new IllegalArgumentException("Mode should be set before use");
            }
            checkModeConfigured(mode);
            resolveOutput();
            resolveSize();
            return new SyvonexPlayerController(this);
        }

        /**
         * Without an explicit view or size, they are taken from syvonexPlayer. Size must end up
         * greater than 0.
         */
        private void resolveSize() {
            if (view == null) {
                // Without an explicit view, the player view also becomes the target for touch
                // events.
                view = syvonexPlayer;
            }
            if (width <= 0) {
                if (syvonexPlayer != null) {
                    width = syvonexPlayer.getWidth();
                }
                if (width <= 0) {
                    throw new IllegalArgumentException("Width cannot be less or equal to 0");
                }
            }
            if (height <= 0) {
                if (syvonexPlayer != null) {
                    height = syvonexPlayer.getHeight();
                }
                if (height <= 0) {
                    throw new IllegalArgumentException("Height cannot be less or equal to 0");
                }
            }
        }

        /**
         * Output priority: Surface, then GLSurfaceView, then SurfaceTexture, then the
         * SyvonexPlayer's texture, which must already be available.
         */
        private void resolveOutput() {
            if (syvonexPlayer == null) {
                Log.i(logTag, "SyvonexPlayer == null: Automatic gesture detection not working.");
            }
            if (surface != null) {
                Log.d(logTag, " Initialized with Surface;");
            } else if (glSurfaceView != null) {
                Log.d(logTag, " Initialized with GLSurfaceView;");
            } else if (surfaceTexture != null) {
                Log.d(logTag, " Initialized with SurfaceTexture;");
            } else if (syvonexPlayer != null) {
                // The player's TextureView must already have its SurfaceTexture; building earlier
                // throws.
                if (!syvonexPlayer.getTextureView().isAvailable()) {
                    throw new IllegalArgumentException("SyvonexPlayer texture not ready; Please wait till SurfaceTexture will be created");
                } else {
                    surfaceTexture = syvonexPlayer.getSurfaceTexture();
                }
            } else {
                if (surfaceTexture == null && surface == null && glSurfaceView == null && syvonexPlayer == null) {
                    throw new IllegalArgumentException("Output object not set. Please provide one object from described: SyvonexPlayer / SurfaceTexture / GLSurfaceView / Surface");
                }
            }
        }

        private void checkModeConfigured(final StreamType mode) {
            if (mode == null) {
                throw new IllegalArgumentException("Mode cannot be null");
            }
            final PlaybackRequest request = modeRequests.get(mode);
            if (request == null) {
                throw new IllegalArgumentException("There is no info set for mode:" + mode.name());
            }
            if (!request.isValid()) {
                throw new IllegalArgumentException("Mode:" + mode.name() + "mode is not available");
            }
        }

        public Builder addMode(final StreamType streamType, final Uri videoUrl) throws IllegalArgumentException {
            return addModeWithSource(streamType, videoUrl, true, null);
        }

        /**
         * ready sets the request's initial ready flag; addMode passes true and no data source. The
         * first mode added becomes the start mode unless setMode picks another.
         */
        public Builder addModeWithSource(final StreamType streamType, final Uri videoUrl, final boolean ready, final AnalyticsDataSource dataSource) throws IllegalArgumentException {
            modeRequests.put(streamType, new PlaybackRequest(videoUrl, streamType, ready, dataSource));
            if (mode == null) {
                mode = streamType;
            }
            return this;
        }

        /**
         * Configures listener, that will to observe events, sent by the player.
         *
         * @param listener the listener that connected to player events;
         * @return {@link com.syvonex.player.sdk.SyvonexPlayerController.Builder}
         * to have a possibility to configure the player.
         */
        public Builder setListener(PlayerListener listener) {
            this.playerListener = listener;
            return this;
        }

        /**
         * Sets the primary mode for playback
         *
         * @param mode the stream mode, that will used as first mode for playback;
         * @return {@link com.syvonex.player.sdk.SyvonexPlayerController.Builder}
         * to have a possibility to configure the player.
         * @see StreamType for details
         */
        public Builder setMode(StreamType mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Set's a {@link SyvonexPlayer} object, used as source of viewport size, output texture and touches
         *
         * @param syvonexPlayer object, which will be used as source for SyvonexPlayerController;
         * @return {@link com.syvonex.player.sdk.SyvonexPlayerController.Builder}
         * to have a possibility to configure the player.
         * @see SyvonexPlayer for details
         */
        public Builder setPlayer(SyvonexPlayer syvonexPlayer) {
            this.syvonexPlayer = syvonexPlayer;
            return this;
        }

        public Builder setOption(String name, Object value) {
            options.put(name, value);
            return this;
        }
    }

    public interface StopListener {
    }

}
