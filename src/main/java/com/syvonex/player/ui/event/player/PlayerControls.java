/*
 * Hosts the player's overlay controls: it inflates a layout into this FrameLayout, binds its child
 * views and indexes them by ViewType, so callers enable, hide, relabel or look up a control by
 * type instead of by id. Taps on clickable controls and on the mode switcher go to an
 * InteractionListener, tagged with their ViewType. Showing and hiding fade the top and bottom
 * control groups, record progress in the shared PlayerState, refresh logos through
 * PlayerControlsViewModel and restart a 4100 ms auto-hide while playback runs. setPlayerState and
 * setPlayerControlsViewModel must be called before any visibility, toggle or touch handling, since
 * those use both without null checks.
 */
package com.syvonex.player.ui.event.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syvonex.player.R;
import com.syvonex.player.view.Switch;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;

import java.util.HashMap;
import java.util.Map;

public class PlayerControls extends FrameLayout {

    public static final String TAG = "PlayerControls";
    @BindView(R.id.event_logo)
    public ImageView eventLogo;
    @BindView(R.id.application_logo)
    public ImageView applicationLogo;
    @BindView(R.id.logo_layout)
    FrameLayout logoLayout;
    @BindView(R.id.execution_progress)
    LinearLayout saveAndShareProgress;
    @BindView(R.id.menu_cut_clip)
    ImageView menuCutClip;
    @BindView(R.id.switch_modes)
    Switch modeSwitcher;
    @BindView(R.id.menu_icon)
    ImageView menuIcon;
    @BindView(R.id.share_icon)
    ImageView shareIcon;
    @BindView(R.id.live)
    TextView live;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.cut_clip_label)
    TextView cutClipLabel;
    @BindView(R.id.move_backward_30)
    ImageView moveBackward30;
    @BindView(R.id.move_backward)
    ImageView moveBackward;
    @BindView(R.id.move_forward_30)
    ImageView moveForward30;
    @BindView(R.id.play_pause)
    ImageView playPause;
    @BindView(R.id.move_forward)
    ImageView moveForward;
    @BindView(R.id.add_tag)
    ViewGroup addTag;
    @BindView(R.id.add_tag_image)
    ImageView addTagImage;
    @BindView(R.id.add_tag_notification)
    ImageView addTagNotification;
    @BindView(R.id.min_max)
    ImageView minMax;
    @BindView(R.id.time_label_progress)
    TextView timeLabelProgress;
    @BindView(R.id.time_label_duration)
    TextView timeLabelDuration;
    @BindView(R.id.controls)
    ConstraintLayout controls;
    @BindView(R.id.progress)
    SeekBarWithTimelineTags progress;
    @BindView(R.id.bottom_controls)
    ConstraintLayout bottomControls;
    @BindView(R.id.create_highlight_button)
    Button createHighlight;
    /**
     * Filled by registerViews. A type maps to at most one view, the last one registered, and the
     * map is emptied on detach, so lookups between a detach and the next attach return null.
     */
    private final Map<ViewType, View> viewsByType = new HashMap<>();
    /**
     * Kept so that a new show or hide can cancel a fade that is still running.
     */
    private AnimatorSet controlsAnimator;
    private Unbinder unbinder;
    private PlayerControlsListener controlsListener;
    private PlayerControlsViewModel viewModel;
    private PlayerState playerState;
    private InteractionListener interactionListener;
    /**
     * Posted by scheduleAutoHide. The attach check skips the fade once the view has left the
     * window.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (isAttachedToWindow()) {
                setControlsVisible(View.INVISIBLE, true);
            }
        }
    };

    public PlayerControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PlayerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Only PLAY_MODES has work here. Each of the switch's three buttons is shown or set GONE
     * according to whether PlayerState reports that mode as available.
     */
    private void updateSwitchModes(ViewType viewType) {
        switch (viewType) {
            case PLAY_MODES:
                modeSwitcher.setButtonVisibility(Switch.SwitchPosition.LEFT, playerState.getHighlightAvailable() ? VISIBLE : GONE);
                modeSwitcher.setButtonVisibility(Switch.SwitchPosition.CENTER, playerState.getHdAvailable() ? VISIBLE : GONE);
                modeSwitcher.setButtonVisibility(Switch.SwitchPosition.RIGHT, playerState.getPanoAvailable() ? VISIBLE : GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Walks the children of container and assigns a ViewType to each known id. Known groups
     * (controls, switch_modes, add_tag) are registered themselves and their children are walked
     * too. Clickable types get a listener that reports the type to interactionListener, which is
     * read at click time, so a listener set later still receives clicks. Display-only types such
     * as labels, logos and the three mode buttons get no listener.
     */
    private void registerViews(final ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); ++i) {
            View child = container.getChildAt(i);
            ViewType viewType = null;
            boolean clickable = true;
            switch (child.getId()) {
                case R.id.event_logo:
                    viewType = ViewType.EVENT_LOGO;
                    clickable = false;
                    break;
                case R.id.name:
                    viewType = ViewType.EVENT_NAME;
                    clickable = false;
                    break;
                case R.id.live:
                    viewType = ViewType.LIVE_INDICATOR;
                    clickable = false;
                    break;
                case R.id.menu_icon:
                    viewType = ViewType.MENU;
                    break;
                case R.id.share_icon:
                    viewType = ViewType.SHARE;
                    break;
                case R.id.execution_progress:
                    viewType = ViewType.EXECUTION_PROGRESS;
                    clickable = false;
                    break;
                case R.id.controls:
                    viewType = ViewType.CONTROLS;
                    clickable = false;
                    registerViews(controls);
                    break;
                case R.id.application_logo:
                    viewType = ViewType.APPLICATION_LOGO;
                    clickable = false;
                    break;
                case R.id.switch_modes:
                    viewType = ViewType.PLAY_MODES;
                    clickable = false;
                    registerViews(modeSwitcher);
                    break;
                // The switch's own buttons get no click listener; their taps reach
                // interactionListener through the toggle listener set in initView.
                case R.id.leftButton:
                    viewType = ViewType.HIGHLIGHT;
                    clickable = false;
                    break;
                case R.id.centerButton:
                    viewType = ViewType.HD;
                    clickable = false;
                    break;
                case R.id.rightButton:
                    viewType = ViewType.PANO;
                    clickable = false;
                    break;
                case R.id.menu_cut_clip:
                    viewType = ViewType.CUT_CLIP;
                    break;
                case R.id.play_pause:
                    viewType = ViewType.PLAY_PAUSE;
                    break;
                case R.id.move_forward_30:
                    viewType = ViewType.FORWARD_30;
                    break;
                case R.id.move_forward:
                    viewType = ViewType.FORWARD_5;
                    break;
                case R.id.move_backward_30:
                    viewType = ViewType.BACKWARD_30;
                    break;
                case R.id.move_backward:
                    viewType = ViewType.BACKWARD_5;
                    break;
                case R.id.min_max:
                    viewType = ViewType.MIN_MAX;
                    break;
                case R.id.time_label_progress:
                    viewType = ViewType.PROGRESS;
                    clickable = false;
                    break;
                case R.id.time_label_duration:
                    viewType = ViewType.DURATION;
                    clickable = false;
                    break;
                case R.id.add_tag:
                    viewType = ViewType.ADD_TAG;
                    registerViews(addTag);
                    break;
                case R.id.add_tag_notification:
                    viewType = ViewType.ADD_TAG_NOTIFICATION;
                    clickable = false;
                    break;
                case R.id.create_highlight_button:
                    viewType = ViewType.CREATE_HIGHLIGHT_BUTTON;
                    break;
                // Unlisted groups get no ViewType but are still searched, so controls nested in
                // plain layouts are found.
                default:
                    if (child instanceof ViewGroup) {
                        registerViews((ViewGroup) child);
                    }
            }
            // Registering again, as each attach does, replaces the map entry and the click
            // listener rather than adding a second one.
            if (viewType != null) {
                if (clickable) {
                    final ViewType clickType = viewType;
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (interactionListener != null) interactionListener.onControlClick(v, clickType);
                        }
                    });
                }

                viewsByType.put(viewType, child);
            }
        }
    }

    /**
     * Inflates into this view, binds the fields and registers the views, so calls made before the
     * first attach (such as disabling a control) reach them; each attach registers them again.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_controls, this);
        unbinder = ButterKnife.bind(this, this);
        registerViews(this);

        // Maps switch positions to HIGHLIGHT, PANO and HD, so mode taps reach the same callback as
        // other controls, with the switch as the view.
        modeSwitcher.setSwitchToggleListener(new Switch.OnSwitchToggleListener() {
            @Override
            public void onToggle(Switch.SwitchPosition position) {
                switch (position) {
                    case LEFT:
                        if (interactionListener != null)
                            interactionListener.onControlClick(modeSwitcher, ViewType.HIGHLIGHT);
                        break;

                    case RIGHT:
                        if (interactionListener != null)
                            interactionListener.onControlClick(modeSwitcher, ViewType.PANO);
                        break;

                    case CENTER:
                        if (interactionListener != null)
                            interactionListener.onControlClick(modeSwitcher, ViewType.HD);
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Does nothing when the type has no registered view, which includes any time after detach.
     */
    public void setControlEnabled(ViewType viewType, boolean enabled) {
        View view = getView(viewType);
        if(view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Animated: fades controls and bottomControls to alpha 1 or 0 over 150 ms, and fades
     * logoLayout the opposite way. Any visibility other than VISIBLE counts as hiding, so
     * INVISIBLE and GONE both fade out. Not animated: applies visibility at once and leaves
     * PlayerState.state and the auto-hide timer as they are.
     */
    public void setControlsVisible(final int visibility, boolean animated) {
        if (animated) {
            final boolean show = visibility == VISIBLE;
            final ObjectAnimator alphaTop = ObjectAnimator.ofFloat(controls, ALPHA, show ? 1f : 0f).setDuration(150);
            final ObjectAnimator alphaBottom = ObjectAnimator.ofFloat(bottomControls, ALPHA, show ? 1f : 0f).setDuration(150);
            // A running fade of the groups is cancelled before the new set replaces it, so the
            // groups are not driven by two sets at once.
            if (controlsAnimator != null && controlsAnimator.isRunning()) {
                controlsAnimator.cancel();
            }
            controlsAnimator = new AnimatorSet();
            controlsAnimator.play(alphaTop);
            controlsAnimator.play(alphaBottom);
            controlsAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (controlsListener != null) {
                        controlsListener.onControlsVisibilityChanging(visibility);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // State reaches its final value only here; toggleControls treats APPEARING,
                    // HIDING and HIDDEN alike as not visible.
                    playerState.state = show ? ControlVisibility.VISIBLE : ControlVisibility.HIDDEN;

                    if (isAttachedToWindow()) {
                        controls.setVisibility(visibility);
                        bottomControls.setVisibility(visibility);
                    }

                    // If the fade ended hidden, or playback is paused, any pending hide is
                    // removed. If it ended shown during playback, the 4100 ms countdown restarts.
                    // Both are skipped in the edit-tag screen.
                    if (!show || !playerState.isPlaying()) {
                        cancelAutoHide();
                    } else {
                        scheduleAutoHide();
                    }

                    viewModel.updateApplicationLogoVisibility();
                    viewModel.updateEventLogoVisibility();

                    if (controlsListener != null) {
                        controlsListener.onControlsVisibilityChanged(visibility);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            controlsAnimator.start();
            // Marks the transition while the fade runs; onAnimationEnd then replaces it with the
            // final state.
            playerState.state = show ? ControlVisibility.APPEARING : ControlVisibility.HIDING;
            // The logo layout fades out while the controls are shown and back in when they hide
            ObjectAnimator.ofFloat(logoLayout, ALPHA, visibility == View.VISIBLE ? 0f : 1f)
                .setDuration(150)
                .start();
        } else {
            // As in the animated path, visibility is applied only while the view is attached to a
            // window.
            if (isAttachedToWindow()) {
                controls.setVisibility(visibility);
                bottomControls.setVisibility(visibility);
            }

            viewModel.updateApplicationLogoVisibility();
            viewModel.updateEventLogoVisibility();
        }
    }

    public void setControlVisibility(ViewType viewType, int visibility) {
        changeVisibility(viewType, visibility, false);
    }

    public SeekBarWithTimelineTags getSeekBarWithTimelineTags() {
        return progress;
    }

    /**
     * Both branches do the same thing. For CUT_CLIP its label takes the same visibility, and for
     * PLAY_MODES the mode buttons are refreshed from PlayerState before the switch itself changes.
     * Unregistered types are ignored.
     */
    public void changeVisibility(ViewType viewType, int visibility, boolean animated) {
        if (animated) {
            View view = getView(viewType);
            if (view != null) {
                Log.d(TAG, "changeVisibility: " + viewType + " visibility:" + visibility);
                if (viewType == ViewType.CUT_CLIP) {
                    cutClipLabel.setVisibility(visibility);
                }
                updateSwitchModes(viewType);
                view.setVisibility(visibility);
            }

        } else {
            View view = getView(viewType);
            if (view != null) {
                Log.d(TAG, "changeVisibility: " + viewType + " visibility:" + visibility);
                if (viewType == ViewType.CUT_CLIP) {
                    cutClipLabel.setVisibility(visibility);
                }
                updateSwitchModes(viewType);
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Keeps the auto-hide in step with playback: a countdown while playing, no pending hide while
     * paused.
     */
    public void refreshControlsVisibility() {
        if (playerState.isPlaying()) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }
    }

    /**
     * Does nothing in the edit-tag screen, so a hide already posted is left in place there.
     */
    public void cancelAutoHide() {
        if (!playerState.getInEditTagScreen()) {
            removeCallbacks(hideControlsTask);
        }
    }

    /**
     * Restarts rather than stacks. The pending hide is removed before posting, so with calls at 0
     * ms and 2000 ms the hide runs at 6100 ms. Ignored in the edit-tag screen.
     */
    public void scheduleAutoHide() {
        if (!playerState.getInEditTagScreen()) {
            removeCallbacks(hideControlsTask);
            postDelayed(hideControlsTask, 4100);
        }
    }

    /**
     * Returns null for a type with no registered view; callers in this class check for that.
     */
    public View getView(ViewType viewType) {
        return viewsByType.get(viewType);
    }

    /**
     * Throws instead of returning a default when the type is not registered. viewsByType is empty
     * after detach.
     */
    public int getControlVisibility(ViewType viewType) {
        View view = getView(viewType);
        if (view != null) {
            return view.getVisibility();
        }
        throw new IllegalStateException("View with type " + viewType + " doesn't exists.");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow: ");
        // Bind first: a previous detach cleared the bound fields that registerViews uses
        unbinder = ButterKnife.bind(this, this);
        registerViews(this);
    }

    /**
     * Stops the pending hide and the running fade, clears the index and releases the bindings.
     * unbinder is nulled, so a second detach with no attach in between does not call unbind again,
     * which would throw.
     */
    @Override
    protected void onDetachedFromWindow() {
        cancelAutoHide();

        if (controlsAnimator != null) {
            controlsAnimator.cancel();
        }

        viewsByType.clear();
        if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Watches touches without consuming them: the superclass result is always returned. For
     * single-pointer gestures, down pauses the auto-hide and up or cancel restarts it during
     * playback; multi-touch events are passed over.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(event);

        if (event.getPointerCount() > 1) {
            return intercepted;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelAutoHide();
        } else {
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && playerState.isPlaying()) {
                scheduleAutoHide();
            }
        }
        return intercepted;
    }

    /**
     * Only EVENT_NAME, DURATION and PROGRESS accept text, and any other type throws, so a new
     * labelled control needs a case here.
     */
    public void setControlText(ViewType viewType, String time) {
        switch (viewType) {
            case EVENT_NAME:
                name.setText(time);
                break;
            case DURATION:
                timeLabelDuration.setText(time);
                break;
            case PROGRESS:
                timeLabelProgress.setText(time);
                break;
            default:
                throw new IllegalStateException("This ViewType doesn't support text changes");
        }
    }

    /**
     * No-op in the edit-tag screen. It hides only from VISIBLE; from any other state, even
     * mid-fade, it shows the controls if PlayerState allows. For example, a tap during HIDING
     * fades them back in when getShouldShowControls is true.
     */
    public void toggleControls() {
        if (!playerState.getInEditTagScreen()) {
            if (playerState.state == ControlVisibility.VISIBLE) {
                setControlsVisible(View.INVISIBLE, true);
            } else if (playerState.getShouldShowControls()) {
                setControlsVisible(VISIBLE, true);
            }
        }
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void setPlayerControlsListener(PlayerControlsListener controlsListener) {
        this.controlsListener = controlsListener;
    }

    public void setPlayerControlsViewModel(PlayerControlsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * PlayerState is shared with the caller: this view writes its state field and reads its flags.
     */
    public void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /**
     * Keys of viewsByType. CONTROLS, PLAY_MODES and ADD_TAG name groups whose children are
     * registered too.
     */
    public enum ViewType {
        CUT_CLIP,
        PLAY_PAUSE,
        FORWARD_5,
        FORWARD_30,
        BACKWARD_5,
        BACKWARD_30,
        MENU,
        SHARE,
        ADD_TAG,
        MIN_MAX,
        PLAY_MODES,
        HD,
        PANO,
        HIGHLIGHT,
        LIVE_INDICATOR,
        EVENT_NAME,
        PROGRESS,
        DURATION,
        EVENT_LOGO,
        APPLICATION_LOGO,
        ADD_TAG_NOTIFICATION,
        EXECUTION_PROGRESS,
        CREATE_HIGHLIGHT_BUTTON,
        CONTROLS
    }

    /**
     * Receives taps on clickable controls and mode-switch toggles, with the view and its type.
     */
    public interface InteractionListener {
        void onControlClick(View view, ViewType viewType);
    }

    /**
     * Changing fires when an animated fade starts and Changed when it ends; an immediate change
     * fires neither.
     */
    public interface PlayerControlsListener {
        void onControlsVisibilityChanging(int visibility);
        void onControlsVisibilityChanged(int visibility);
    }
}
