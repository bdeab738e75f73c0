/*
 * Shows one event in a dialog with its sport icon, its name and the whole minutes left. The user
 * can move the end time in ten-minute steps, slide to a confirm panel to end the event a minute
 * from now, confirm the event, or ask to edit it. The event comes from the arguments bundle, and
 * add, remove and end-now change its end date, so the listener receives the edited object. A
 * Handler redraws the remaining time every ten seconds from onCreateView until onDestroyView, and
 * each redraw also re-checks whether add and remove are enabled.
 */
package com.syvonex.player.ui.feed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;

import app.sharing.DrawableResources;
import app.storage.CacheTimeouts;
import app.ui.SportTypeIcons;

import dialog.BaseDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EditEventDialog extends BaseDialogFragment {

    /**
     * 10 minutes is 600000 ms. It is the step for add and remove, and the labels show it as 600000
     * / 60000 = 10.
     */
    private static final long EXTEND_STEP_MS = TimeUnit.MINUTES.toMillis(10);
    public static final long AUTO_REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);

    @BindView(R.id.timeRemainingValue)
    TextView timeRemainingValue;
    @BindView(R.id.end_now)
    AppCompatButton endNow;
    @BindView(R.id.cancel_action)
    AppCompatButton cancelAction;
    @BindView(R.id.yes_action)
    AppCompatButton yesAction;
    @BindView(R.id.ok)
    AppCompatButton ok;
    @BindView(R.id.event_name)
    TextView eventName;
    @BindView(R.id.main_edit_event_content)
    ConstraintLayout mainContent;
    @BindView(R.id.secondary_content)
    ConstraintLayout secondaryContent;

    @BindView(R.id.add)
    FloatingActionButton add;
    @BindView(R.id.remove)
    FloatingActionButton remove;
    @BindView(R.id.textView3)
    TextView textView3;
    @BindView(R.id.sport_type_icon)
    ImageView sportTypeIcon;
    @BindView(R.id.edit)
    ImageView edit;
    @BindView(R.id.header_divider)
    View headerDivider;
    @BindView(R.id.footer_divider)
    View footerDivider;
    @BindView(R.id.secondary_footer_divider)
    View secondaryFooterDivider;
    @BindView(R.id.add_label)
    TextView addLabel;
    @BindView(R.id.remove_label)
    TextView removeLabel;

    private Unbinder mUnbinder;

    /**
     * Created in onCreate with the no-argument constructor, so it posts to the looper of the
     * thread running the lifecycle.
     */
    private Handler handler;

    /**
     * Read from the arguments in onCreateView. The add, remove and end-now actions change its end
     * date directly.
     */
    private Event event;

    public static final String TAG = EditEventDialog.class.getSimpleName();

    /**
     * Reschedules itself only while isAdded() is true. stopCountdown in onDestroyView removes any pending post.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimeRemaining(event);
            if (isAdded()) {
                handler.postDelayed(this, AUTO_REFRESH_INTERVAL_MS);
            }
        }
    };


    /**
     * The first redraw comes one interval after start, and bindEvent fills in the initial value.
     */
    private void startCountdown() {
        handler.postDelayed(countdownRunnable, AUTO_REFRESH_INTERVAL_MS);
    }

    private void stopCountdown() {
        handler.removeCallbacks(countdownRunnable);
    }

    /**
     * Kept so that a new animation, or onDestroyView, can cancel one still running.
     */
    AnimatorSet animatorSet;

    /**
     * Showing slides mainContent left by its own width while secondaryContent slides in from that
     * width to 0 and fades in. Hiding reverses both. A running set is cancelled first so the two
     * never fight over the same properties.
     */
    private void animateSecondaryContent(boolean show) {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        if (show) {
            // Starts the secondary panel just off the right edge before it slides in.
            secondaryContent.setTranslationX(mainContent.getWidth());
        }
        ObjectAnimator mainAnimator = ObjectAnimator.ofFloat(mainContent, View.TRANSLATION_X,
                show ? -mainContent.getWidth() : 0);
        ObjectAnimator secondaryAnimator = ObjectAnimator.ofFloat(secondaryContent, View.TRANSLATION_X,
                show ? 0 : mainContent.getWidth());
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(secondaryContent, View.ALPHA, show ? 1 : 0);

        animatorSet.playTogether(mainAnimator, secondaryAnimator, alphaAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * diff may be negative once the end has passed, and toMinutes truncates toward zero. For
     * example, 9 min 59 s gives 9, and any negative result is shown as 0.
     */
    private void updateTimeRemaining(Event event) {
        Calendar now = new GregorianCalendar(Locale.ENGLISH);

        long diff = event.getEndDate().getTime() - now.getTimeInMillis();
        long remMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        if (remMinutes > 0) {
            timeRemainingValue.setText(getString(R.string.format_min,
                    remMinutes));
        } else {
            timeRemainingValue.setText(getString(R.string.format_min, 0));
        }

        // calculate end time if event is extended by 10 min
        diff = diff + EXTEND_STEP_MS;
        // time left until the latest allowed end of the event
        long maxDeltaMs = event.getStartDate().getTime() + CacheTimeouts.fiveHoursMillis - now.getTimeInMillis();
        // Add stays enabled only if another step keeps the end strictly before start plus
        // fiveHoursMillis. Example: started 100 min ago, max 120, 15 left, so 15 + 10 = 25
        // is not under 20, and Add is disabled.
        boolean enabled = maxDeltaMs > diff;
        add.setEnabled(enabled);
        addLabel.setEnabled(enabled);

        // Remove needs more than one full step left. With 11 minutes left it is enabled and leaves
        // 1, while at 10 it is disabled.
        enabled = remMinutes > 10;
        remove.setEnabled(enabled);
        removeLabel.setEnabled(enabled);
    }

    /**
     * Callbacks fired by the confirm, end-now and edit buttons before the dialog dismisses.
     */
    interface EditEventListener {
        void onEditRequested();

        void onConfirmed(Event event);

        void onEndRequested(Event event);
    }

    /**
     * May stay null. Every action still dismisses the dialog without reporting.
     */
    private EditEventListener listener;

    /**
     * Passed under the key "event" and read back in onCreateView.
     */
    public static EditEventDialog newInstance(Event event) {
        EditEventDialog fragment = new EditEventDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    private void bindEvent(Event event) {
        if (event == null) {
            Log.w(TAG, "event is null.. ");
            return;
        }
        if (!isAdded()) {
            Log.w(TAG, "Fragment is not added yet..");
            return;
        }

        sportTypeIcon.setImageDrawable(DrawableResources.getTintedDrawable(getContext(), R.color.general_blue_gray,
                SportTypeIcons.INSTANCE.getIconResId(event.getSportType())));
        eventName.setText(event.getName());
        updateTimeRemaining(event);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_edit_event_view, container, false);
        // Views are bound before bindEvent so it can fill them. mUnbinder is released in
        // onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            event = bundle.getParcelable("event");
            bindEvent(event);
        }
        // Both labels show the step in minutes, 600000 / 60000 = 10.
        addLabel.setText(getString(R.string.format_min,
                EXTEND_STEP_MS / 60000));
        removeLabel.setText(getString(R.string.format_min,
                EXTEND_STEP_MS / 60000));
        startCountdown();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stopped before unbind so no pending run touches views that have been set to null.
        stopCountdown();
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    @OnClick({R.id.end_now, R.id.yes_action, R.id.cancel_action, R.id.edit, R.id.ok, R.id.add, R.id.remove})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.end_now:
                animateSecondaryContent(true);
                break;
            case R.id.cancel_action:
                animateSecondaryContent(false);
                break;
            case R.id.yes_action:
                if (listener != null) {
                    // End-now sets the end to one minute after the current time and then reports
                    // the event. The dialog dismisses whether or not a listener is set.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, 1);
                    event.setEndDate(calendar.getTime());
                    listener.onEndRequested(event);
                }
                dismiss();
                break;

            case R.id.ok:
                if (listener != null) {
                    listener.onConfirmed(event);
                }
                dismiss();
                break;

            case R.id.edit:
                if (listener != null) {
                    listener.onEditRequested();
                }
                dismiss();
                break;

            case R.id.add:
                // Shifts the Date returned by getEndDate through setTime instead of setting a new
                // one. The redraw then re-checks both buttons, and a disabled button ignores
                // clicks.
                Date date = event.getEndDate();
                date.setTime(date.getTime() + EXTEND_STEP_MS);
                updateTimeRemaining(event);
                break;

            case R.id.remove:
                date = event.getEndDate();
                date.setTime(date.getTime() - EXTEND_STEP_MS);
                updateTimeRemaining(event);
                break;
        }
    }


    public void setListener(EditEventListener listener) {
        this.listener = listener;
    }
}
