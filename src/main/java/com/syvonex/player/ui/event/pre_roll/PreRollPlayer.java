/*
 * Plays a pre-roll video inside a supplied FrameLayout before the event content. It drives a
 * SyvonexPlayerController through PlaybackState values and reports each state to a
 * PreRollListener. start sets STARTING and calls startPlaying, which waits until the TextureView
 * has a surface; onSurfaceTextureAvailable then builds the controller if needed and resumes the
 * pending start. Player errors, the ended state and build failures all go through finishPlayback,
 * which stops the controller and scales the root out before the final state reaches the listener.
 * Tapping the player toggles animated controls, and a Handler hides them again after a delay;
 * release unbinds the views and drops the view references.
 */
package com.syvonex.player.ui.event.pre_roll;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.PlayerListener;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.CustomProgressBar;

import java.util.ArrayList;
import java.util.List;

import app.setup.AppConfig;
import app.setup.DefaultAppConfig;

import app.sharing.DrawableResources;
import app.util.AppUtils;
import app.util.ValidationUtils;
import di.CommonFactory;

import static com.syvonex.player.ui.event.pre_roll.PlaybackState.ENDED;
import static com.syvonex.player.ui.event.pre_roll.PlaybackState.ERROR;
import static com.syvonex.player.ui.event.pre_roll.PlaybackState.STARTED;
import static com.syvonex.player.ui.event.pre_roll.PlaybackState.STARTING;
import static com.syvonex.player.ui.event.pre_roll.PlaybackState.STOPPED;

/**
 * Receives surface callbacks from the SyvonexPlayer view found in rootLayout, because initViews
 * registers this instance as that view's surface texture listener.
 */
public class PreRollPlayer implements SyvonexPlayer.SurfaceListener {

    private static final String TAG = PreRollPlayer.class.getSimpleName();

    private static final Uri DEMO_URI = Uri.parse("http://html5demos.com/assets/dizzy.mp4");
    @BindView(R.id.pre_roll_min_max)
    ImageView preRollFullscreen;

    @BindView(R.id.pre_roll_progressBar)
    CustomProgressBar preRollProgressBar;

    @BindView(R.id.pre_roll_logo_layout)
    LinearLayout preRollLogoLayout;

    @BindView(R.id.pre_roll_playback_control)
    RelativeLayout preRollPlaybackControl;

    @BindView(R.id.pre_roll_layout_labels)
    RelativeLayout preRollLayoutLabels;

    @BindView(R.id.pre_roll_name)
    TextView preRollVideoName;

    private final Event event;
    private CommonFactory commonFactory;

    /**
     * Starting as ERROR means a finishPlayback reached before start still stops playback and hides
     * the root, instead of taking the invalid-state branch.
     */
    private PlaybackState state = PlaybackState.ERROR;

    /**
     * Built by createPlayer, from either startPlaying or onSurfaceTextureAvailable, whichever runs
     * first. start sets it back to null after a pause so that a new controller is built.
     */
    private SyvonexPlayerController syvonexProcessor;

    private Activity activity;

    /**
     * Position captured when the surface is destroyed or resized, and sought to when a surface
     * becomes available again.
     */
    private int savedPosition;

    private boolean playing = false;

    /**
     * True until startPlaying completes; stopPlayback checks it, so a controller that was started
     * is stopped once and later calls only reset the flags.
     */
    private boolean idle = true;

    /**
     * Changes only inside the end callbacks of the hide and show animations, so a tap during an
     * animation still sees the old value.
     */
    private boolean controlsVisible = true;
    /**
     * One shared Runnable instance, so that cancelHideControls can remove the exact task that
     * scheduleHideControls posted.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    private PreRollListener preRollListener;
    private FrameLayout rootLayout;
    /**
     * Set true in onSurfaceTextureAvailable and false in onSurfaceTextureDestroyed; startPlaying
     * does nothing while it is false.
     */
    private boolean surfaceReady = false;
    /**
     * Stays null when the constructor gets no visible url, which turns start into a logged no-op.
     */
    private Uri videoUri = null;
    private Unbinder unbinder;
    /**
     * Created in the constructor, so it posts to the constructing thread's looper; it is used only
     * for the delayed hide of the controls.
     */
    private Handler handler;
    private boolean autoPlay = true;
    /**
     * Both the error path and the ended path go through finishPlayback, which decides from the
     * current state whether to set ENDED or to keep ERROR.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            // Setting ERROR first selects finishPlayback's error branch, which hides the root
            // without marking ENDED; the listener gets ERROR once the scale-down ends.
            state = ERROR;
            finishPlayback();
        }

        @Override
        public void onPlayerInitialized(SimpleExoPlayer playbackMetadata) {
            // Hands the underlying ExoPlayer to the listener as soon as the controller reports
            // that it was created.
            preRollListener.onPlaybackMetadata(playbackMetadata);

        }

        @Override
        public void onPlay() {
            Log.d(TAG, "onPlayerReady");
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Log.d(TAG, " onPlayerStateChanged " + playbackState);
            if (preRollProgressBar != null) {
                // The progress bar is shown only while buffering, state 2; every other state hides
                // it.
                if (playbackState == 2) {
                    preRollProgressBar.setVisibility(View.VISIBLE);
                } else {
                    preRollProgressBar.setVisibility(View.GONE);
                }
            }
            // ExoPlayer states: 1 idle, 2 buffering, 3 ready, 4 ended
            switch (playbackState) {
                case 2:
                // Idle and buffering need no further action, because the progress bar was already
                // updated above.
                case 1: {
                    break;
                }
                case 3: {
                    // The pre-roll root is revealed only once the player reports ready, not when
                    // start begins.
                    setRootVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    // From STARTED this hides the root and then sets ENDED, and the listener
                    // receives ENDED when the scale-down animation finishes.
                    finishPlayback();
                    break;
                }
                default: {
                    Log.e(TAG, " Unknown ExoPlayer State; State == " + playbackState);
                    break;
                }
            }

        }
    };
    /**
     * Looked up by id inside rootLayout; release sets it to null.
     */
    private SyvonexPlayer playerView;
    /**
     * Always a DefaultAppConfig here; its isAnalyticsEnabled decides whether the logo fades in
     * when the controls hide.
     */
    private final AppConfig delegate;
    private User currentUser;
    private String eventName;

    /**
     * Creates new instance
     *
     * @param activity        Parent activity
     * @param rootLayout      Root layout
     * @param preRollListener Listener for PreRoll events
     */
    public PreRollPlayer(Activity activity,
                         CommonFactory factory,
                         FrameLayout rootLayout,
                         PreRollListener preRollListener,
                         String url,
                         Event event) {
        // Fails fast on missing collaborators; preRollListener and url are not checked here.
        AppUtils.checkNotNull(event, "Event can not be null");
        AppUtils.checkNotNull(activity, "Activity can not be null");
        AppUtils.checkNotNull(rootLayout, "Root layout can not be null");
        AppUtils.checkNotNull(factory, "CommonFactory can not be null");
        // A null or blank url leaves videoUri null, and start then refuses to play.
        if (ValidationUtils.hasVisibleText(url)) {
            videoUri = Uri.parse(url);
        } else {
            Log.i(TAG, " No Url available; Skipp Pre Roll Video playing ");
        }
        this.commonFactory = factory;
        this.rootLayout = rootLayout;
        this.preRollListener = preRollListener;
        // The player view must be a child of rootLayout with id pre_roll_player, otherwise
        // initViews fails on a null view.
        playerView = rootLayout.findViewById(R.id.pre_roll_player);
        this.activity = activity;
        this.handler = new Handler();
        this.event = event;

        this.delegate = new DefaultAppConfig();
        // Fills the @BindView fields from rootLayout and wires the fullscreen click. It must come
        // before initViews, which reads preRollVideoName.
        unbinder = ButterKnife.bind(this, this.rootLayout);
        initViews();
    }


    /**
     * Completes a start requested by start, and needs both a ready surface and state STARTING. It
     * builds the controller if needed, matches the icon to the orientation, shows the view, starts
     * the controller and reports STARTED.
     */
    private void startPlaying() {

        // start may run before the TextureView has a surface. Returning here leaves state as
        // STARTING for onSurfaceTextureAvailable to pick up.
        if (!surfaceReady) {
            Log.e(TAG, "Surface is not yet available. Exiting...");
            return;
        }

        // Only start sets STARTING. A call in any other state, including a repeat call after
        // STARTED, is ignored here.
        if (state != STARTING) {
            Log.e(TAG, "Start don't allowed during init surface");
            return;
        }

        // A missing controller, never built or cleared by start after a pause, is built here
        // before playback begins.
        if (syvonexProcessor == null || state == STOPPED) {
            try {
                createPlayer();
            } catch (Exception e) {
                // A failed build takes the error path, which stops playback and hides the root;
                // the listener hears ERROR only after the scale-down ends.
                state = PlaybackState.ERROR;
                finishPlayback();
                return;
            }
        }

        if (activity != null) {
            updateOrientation(activity.getResources().getConfiguration().orientation);
        } else {
            Log.e(TAG, " Can't init orientation; Context == null");
        }

        playerView.setVisibility(View.VISIBLE);

        Log.d(TAG, "startPlaying. start processor.");
        if (syvonexProcessor != null) {
            syvonexProcessor.startTimestampSync();
        } else {
            Log.e(TAG, "Can't start syvonexProcessor. syvonexProcessor == null");
        }
        // Clearing idle lets a later stopPlayback stop this controller.
        idle = false;
        playing = true;
        state = STARTED;
        // STARTED is reported at once, while STOPPED, ENDED and ERROR reach the listener only when
        // the scale-down animation ends.
        preRollListener.onStateChanged(state);
    }

    /**
     * Stops the controller only if it was started, then marks playback idle; the state field is
     * left to the callers.
     */
    private void stopPlayback() {
        Log.d(TAG, "stop");
        // idle is true until startPlaying succeeds, so stop is only called on a controller that
        // was started, and repeated stops do nothing.
        if (!idle) {
            if (syvonexProcessor != null) {
                syvonexProcessor.stop();
            }
        }
        idle = true;
        playing = false;
    }

    /**
     * A VISIBLE value shows the root at once. Any other value plays the scale-down animation and
     * applies the visibility only when it ends.
     */
    private void setRootVisibility(final int visibility) {
        if (rootLayout != null) {
            if (visibility == View.VISIBLE) {
                rootLayout.setVisibility(visibility);
            }
            if (visibility != View.VISIBLE) {
                // Example: finishPlayback calls this with GONE and sets ENDED right after. The end
                // callback reads state later, so the listener receives ENDED rather than STARTED.
                final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pre_roll_scale_down);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d(TAG, " onAnimationStart currentState=" + state);
                        if (visibility == View.VISIBLE) {
                            if (preRollListener != null) {
                                preRollListener.onStateChanged(state);
                            } else {
                                Log.e(TAG, "WorkFlow error. preRollListener == null");
                            }
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (rootLayout != null) {
                            rootLayout.setVisibility(visibility);
                        }
                        // Only GONE notifies the listener; INVISIBLE would hide the root without a
                        // state callback.
                        if (visibility == View.GONE) {
                            if (preRollListener != null) {
                                preRollListener.onStateChanged(state);
                            } else {
                                Log.e(TAG, "WorkFlow error. preRollListener == null");
                            }
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.d(TAG, " onAnimationRepeat ");
                    }
                });
                // Resets alpha to full so that the scale-down always starts from an opaque root.
                rootLayout.setAlpha(1.0f);
                rootLayout.startAnimation(animation);
            }
        } else {
            Log.e(TAG, " Can't update Root Visibility; updateRootVisibility == null");
        }
    }

    /**
     * Shows the maximize icon when the configuration is portrait and the minimize icon otherwise.
     */
    private void updateOrientation(int orientation) {
        boolean landscape = orientation == Configuration.ORIENTATION_PORTRAIT;
        if (landscape) {
            showMaximizeIcon();
        } else {
            showMinimizeIcon();
        }
    }

    /**
     * Builds a controller that plays videoUri in HD on playerView, stopping any previous
     * controller first. Exceptions are logged and rethrown so that callers can take the error
     * path.
     */
    private void createPlayer() {
        if (syvonexProcessor != null) {
            syvonexProcessor.stop();
        }
        SyvonexPlayerController.Builder builder = new SyvonexPlayerController.Builder(SyvonexApplication.getInstance());
        try {

            // videoUri is registered as the only HD stream, and setMode below selects that same
            // mode.
            builder.addMode(StreamType.HD, videoUri);

            syvonexProcessor = builder.setPlayer(playerView)
                    .setMode(StreamType.HD)
                    .setListener(playerListener)
                    .setOption("VerboseLogAnalytics", Boolean.TRUE)
                    .setOption("DisableAnalytics", Boolean.TRUE)
                    .build();

            syvonexProcessor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " Can't create SyvonexPlayer");
            throw e;
        }
    }

    /**
     * Hides the controls 4.1 seconds after this call. showControls cancels any pending task first,
     * so only one task stays queued.
     */
    private void scheduleHideControls() {
        handler.postDelayed(hideControlsTask, 4100L);
    }

    /**
     * From STARTED this stops, hides the root and marks ENDED; from ERROR it stops and hides but
     * keeps ERROR. In STARTING, STOPPED or ENDED it only logs, so a second ended event does
     * nothing.
     */
    private void finishPlayback() {
        if (state == STARTED) {
            stopPlayback();
            setRootVisibility(View.GONE);
            state = ENDED;
        } else if (state == ERROR) {
            stopPlayback();
            setRootVisibility(View.GONE);
        } else {
            Log.e(TAG, TAG + " Invalid State; CurrentState == " + state);
        }
    }

    /**
     * Slides the playback controls down by 1.5 times their height and the labels up by their full
     * height, each over 150 ms. Both animators share one end listener, so its work runs once for
     * each animation that finishes.
     */
    private void hideControls() {
        List<ViewPropertyAnimator> results = new ArrayList<>();
        Animator.AnimatorListener endLister = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                controlsVisible = false;
                if (preRollLogoLayout != null) {
                    // The logo fades in from 0 to 1 only when the config reports analytics
                    // enabled; otherwise its visibility is left unchanged.
                    if (delegate.isAnalyticsEnabled()) {
                        preRollLogoLayout.setVisibility(View.VISIBLE);
                        preRollLogoLayout.setAlpha(0.0f);
                        preRollLogoLayout.animate().alphaBy(1.0f).setDuration(150).start();
                    }
                }

                if (preRollPlaybackControl != null) {
                    preRollPlaybackControl.setVisibility(View.INVISIBLE);
                    // Zeroed alpha lets showControls fade the controls in from 0.
                    preRollPlaybackControl.setAlpha(0.0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //set logoLayout to visible
                if (preRollLogoLayout != null) {
                    // Runs when a slide is cancelled, for example by a show started on the same
                    // view; a logo that is already visible is set back to full opacity.
                    if (preRollLogoLayout.getVisibility() == View.VISIBLE && delegate.isAnalyticsEnabled()) {
                        preRollLogoLayout.setVisibility(View.VISIBLE);
                        preRollLogoLayout.setAlpha(1.0f);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        ViewPropertyAnimator translationBottom, translationTop;


        if (preRollPlaybackControl != null) {
            translationBottom = preRollPlaybackControl
                    .animate()
                    .translationY(preRollPlaybackControl.getHeight() * 1.5f)
                    .setDuration(150L)
                    .setListener(endLister);
            results.add(translationBottom);
            translationBottom.start();
        }


        if (preRollLayoutLabels != null) {
            translationTop = preRollLayoutLabels
                    .animate()
                    .translationY(-preRollLayoutLabels.getHeight())
                    .setDuration(150L)
                    .setListener(endLister);
            results.add(translationTop);
            translationTop.start();
        }
    }

    /**
     * Registers this instance for surface callbacks and sets a tap on the player that toggles the
     * controls, then shows the event name in the label.
     */
    private void initViews() {
        playerView.setSurfaceTextureListener(this);
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, " syvonexPlayer onClick");
                // The toggle reads controlsVisible, which changes only when an animation ends.
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });


        if (preRollVideoName != null) {
            preRollVideoName.setText(event.getName());
        }
    }

    private void showMinimizeIcon() {
        if (preRollFullscreen != null) {
            VectorDrawableCompat iconMinimize = DrawableResources.getTintedDrawable(preRollFullscreen.getContext(), R.color.player_buttons_selector, R.drawable.icv_player_minimize);
            preRollFullscreen.setImageDrawable(iconMinimize);
        } else {
            Log.e(TAG, "Can't update UI; View fullscreen  == null  ");
        }
    }

    private void showMaximizeIcon() {
        if (preRollFullscreen != null) {
            VectorDrawableCompat iconMaximize = DrawableResources.getTintedDrawable(preRollFullscreen.getContext(), R.color.player_buttons_selector, R.drawable.icv_player_maximize);
            preRollFullscreen.setImageDrawable(iconMaximize);
        } else {
            Log.e(TAG, "Can't update UI; View preRollFullscreen == null");
        }
    }

    /**
     * Fades the logo out, then slides the controls and labels back to their resting offset while
     * fading them in over 150 ms. Without a logo view it returns early and nothing is shown.
     */
    private void showControls() {
        Log.d(TAG, "showControls .Fragment :" + hashCode());
        if (preRollLogoLayout != null) {
            // alphaBy subtracts from the current alpha, so a logo at 1.0 ends at 0.
            preRollLogoLayout.animate().alphaBy(-1.0f).setDuration(150).start();
        } else {
            Log.w(TAG, "Can't show content. logoLayout == null");
            return;
        }
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                controlsVisible = true;
                if (preRollLogoLayout != null) {
                    preRollLogoLayout.setVisibility(View.GONE);
                }
                // The shared listener fires for both views. Cancelling before scheduling keeps
                // only one hide pending instead of two.
                cancelHideControls();
                scheduleHideControls();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        if (preRollPlaybackControl != null) {
            preRollPlaybackControl.setVisibility(View.VISIBLE);
            preRollPlaybackControl.setAlpha(0.0f);
            preRollPlaybackControl.animate()
                    .translationY(0)
                    .alpha(1.0f)
                    .setDuration(150L)
                    .setListener(listener)
                    .start();
        }

        if (preRollLayoutLabels != null) {
            preRollLayoutLabels.setVisibility(View.VISIBLE);
            preRollLayoutLabels.setAlpha(0.0f);
            preRollLayoutLabels.animate()
                    .translationY(0)
                    .alpha(1.0f)
                    .setDuration(150L)
                    .setListener(listener)
                    .start();
        }
    }

    /**
     * Only a STARTED pre-roll can be paused. STOPPED is then left until start sets STARTING
     * again.
     */
    public void pausePlayback() {
        if (state == STARTED) {
            stopPlayback();
            // state is set to STOPPED right after this call, so the listener receives STOPPED when
            // the scale-down ends.
            setRootVisibility(View.GONE);
            state = STOPPED;
        }
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setFullscreenVisibility(int visibility) {
        if (preRollFullscreen != null) {
            preRollFullscreen.setVisibility(visibility);
        } else {
            Log.e(TAG, " Can't update preRollFullscreen button for pre roll");
        }
    }

    /**
     * Re-reads the activity's current orientation so the fullscreen icon matches it, for example
     * after a configuration change.
     */
    public void refreshOrientation() {
        if (activity != null) {
            updateOrientation(activity.getResources().getConfiguration().orientation);
        } else {
            Log.e(TAG, " Can't update screen orientation ");
        }
    }

    /**
     * Unbinds the views, stops the controller and drops the player and root views.
     */
    public void release() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // Stops a controller that exists while idle, which stopPlayback below would skip.
        if (idle && syvonexProcessor != null) syvonexProcessor.stop();
        stopPlayback();
        playerView = null;
        rootLayout = null;
    }

    public void cancelHideControls() {
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * Bound to the fullscreen button through the view binding; it forwards the tap to the listener
     * and changes nothing in this player.
     */
    @OnClick(R.id.pre_roll_min_max)
    public void onConfigurationChange() {
        if (preRollListener != null) {
            preRollListener.onFullscreenClick();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");

        if (syvonexProcessor == null) {
            //If the processor hasn't been created yet
            try {
                createPlayer();
            } catch (Exception e) {
                // A failed build takes the error path and returns, leaving surfaceReady false.
                state = ERROR;
                finishPlayback();
                return;
            }
        }

        if (syvonexProcessor != null) {
            syvonexProcessor.setTexture(surface);
            syvonexProcessor.setSurfaceSize(width, height);
        }

        this.surfaceReady = true;

        // start sets STARTING and calls startPlaying, which returns early while the surface is
        // missing, so the state stays STARTING; this call resumes that pending start once the
        // surface exists.
        if (state == STARTING) {
            startPlaying();
        }

        // Seeks to the position captured when an earlier surface was destroyed or resized.
        if (savedPosition != -1) {
            if (syvonexProcessor != null) {
                syvonexProcessor.jumpToTimestamp(savedPosition);
            }
        }
    }

    /**
     * Saves the position so a new surface can resume from it. Returning true tells the TextureView
     * to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        Log.d(TAG, "onSurfaceTextureDestroyed. Start..");
        surfaceReady = false;
        if (syvonexProcessor != null) {
            savedPosition = syvonexProcessor.getCurrentPosition();
        }

        // stopPlayback leaves state unchanged, so a STARTED pre-roll stays STARTED while it has no
        // surface.
        stopPlayback();
        Log.d(TAG, "onSurfaceTextureDestroyed. Finished");
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged: Width=" + width + ". Height=" + height);
        // Skips texture updates once the activity is finishing.
        if (syvonexProcessor != null && this.activity != null && !this.activity.isFinishing()) {
            syvonexProcessor.setTexture(surface);
            // The position is saved here as well, so the next available surface resumes from the
            // point of the resize.
            savedPosition = syvonexProcessor.getCurrentPosition();
            syvonexProcessor.setSurfaceSize(width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Do nothing.
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public void setEventName(String name) {
        this.eventName = name;

    }

    public void setUser(User user) {
        this.currentUser = user;
    }

    /**
     * Requires a url from the constructor. It shows the root at once, sets STARTING and calls
     * startPlaying, which defers until the surface exists.
     */
    public void start() {
        if (videoUri != null) {
            rootLayout.setVisibility(View.VISIBLE);
            // A controller stopped by pausePlayback can't start again, so startPlaying builds a new one.
            if (state == STOPPED) {
                // Dropping the reference is enough, because pausePlayback already stopped that
                // controller.
                syvonexProcessor = null;
            }
            state = STARTING;
            startPlaying();
        } else {
            Log.i(TAG, " Can't start playing; Url == null");
        }
    }

    /**
     * onStateChanged receives STARTED straight from startPlaying, and STOPPED, ENDED or ERROR when
     * the scale-down animation ends.
     */
    public interface PreRollListener {

        void onStateChanged(PlaybackState state);

        void onPlaybackMetadata(SimpleExoPlayer metadata);

        void onFullscreenClick();
    }
}
