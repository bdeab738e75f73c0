/*
 * Shows a dialog for one event with its sport icon, name, team names and logos, and lets the user
 * enter both teams' scores. newInstance stores the event in the arguments. onCreateView inflates
 * and binds the views, prepares Glide, reads the event back, fills the header, and then hides
 * score entry. The add_score button reveals the two score fields and enables ok. ok validates and
 * parses both fields, writes the scores into the event, and passes it to the listener. The edit
 * and later actions notify the listener the same way, and every action except add_score then
 * dismisses the dialog.
 */
package com.syvonex.player.ui.feed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import app.storage.ToastFacade;

import dialog.BaseDialogFragment;

import app.sharing.DrawableResources;

import app.util.ValidationUtils;

import app.ui.SportTypeIcons;

public class EditScoreboardDialog extends BaseDialogFragment {
    public static final String TAG = "EditScoreboardDialog";
    private Unbinder unbinder;
    /**
     * This is set only from the "event" argument in onCreateView. The ok and later actions write
     * into this object before handing it to the listener.
     */
    private Event event;
    /**
     * The listener is optional, because every callback site checks it for null. Without
     * setListener the action buttons still dismiss the dialog.
     */
    private Listener listener;
    private ToastFacade messageDisplayer;
    private RequestManager glideManager;
    private RequestOptions requestOptions;
    private androidx.vectordrawable.graphics.drawable.VectorDrawableCompat placeholderDrawable;

    @BindView(R.id.add_score)
    AppCompatButton addScore;

    @BindView(R.id.edit)
    ImageView edit;

    @BindView(R.id.event_name)
    TextView eventName;

    @BindView(R.id.first_team_logo)
    ImageView firstTeamLogo;

    @BindView(R.id.first_team_name)
    TextView firstTeamName;

    @BindView(R.id.first_team_score)
    CustomEditText firstTeamScore;

    @BindView(R.id.footer_divider)
    View footerDivider;

    @BindView(R.id.header_divider)
    View headerDivider;

    @BindView(R.id.later)
    AppCompatButton later;

    @BindView(R.id.ok)
    AppCompatButton ok;

    @BindView(R.id.second_team_logo)
    ImageView secondTeamLogo;

    @BindView(R.id.second_team_name)
    TextView secondTeamName;

    @BindView(R.id.second_team_score)
    CustomEditText secondTeamScore;

    @BindView(R.id.sport_type_icon)
    ImageView sportTypeIcon;

    @BindView(R.id.textView4)
    TextView textView4;

    /**
     * Each callback fires just before dismiss(). onEditRequested comes from the edit icon,
     * onScoreSaved comes after valid scores are stored, and onLaterSelected comes from the later
     * button.
     */
    interface Listener {
        void onEditRequested();

        void onScoreSaved(Event event);

        void onLaterSelected(Event event);
    }

    /**
     * Releases the ButterKnife bindings before super.onDestroyView(); nulling the field makes a second call
     * skip unbind() instead of hitting its "Bindings already cleared" exception.
     */
    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        Unbinder unbinder = this.unbinder;
        if (unbinder != null) {
            unbinder.unbind();
            this.unbinder = null;
        }
        super.onDestroyView();
    }

    /**
     * This folds one field into a running result. A field with no visible text is marked and
     * returns false whatever came in. A filled field loses its mark and passes the incoming value
     * through, so once the result is false it stays false. For example, an empty first field gives
     * false, and a filled second field still returns that false.
     */
    private boolean validateField(EditText view, boolean mandatoryFieldsValid) {
        if (!ValidationUtils.hasVisibleText(view.getText().toString())) {
            markInvalid(view);
            return false;
        }
        clearInvalid(view);
        return mandatoryFieldsValid;
    }

    /**
     * Only CustomEditText views are flagged, through their activated state; other view types are
     * left unchanged.
     */
    private void markInvalid(View view) {
        if (view instanceof CustomEditText) {
            view.setActivated(true);
        }
    }

    private void clearInvalid(View view) {
        if (view instanceof CustomEditText) {
            view.setActivated(false);
        }
    }

    /**
     * This sets the starting state: add_score is visible (0 is View.VISIBLE), while the score
     * fields and textView4 are gone (8 is View.GONE). ok stays disabled until add_score reveals
     * the inputs.
     */
    private void resetScoreViews() {
        this.addScore.setVisibility(0);
        this.firstTeamScore.setVisibility(8);
        this.secondTeamScore.setVisibility(8);
        this.textView4.setVisibility(8);
        this.ok.setEnabled(false);
    }

    /**
     * The event travels in the arguments Bundle under the key "event". onCreateView reads it back
     * with the same key, so the key must match on both sides.
     */
    public static EditScoreboardDialog newInstance(Event event) {
        EditScoreboardDialog fragment = new EditScoreboardDialog();
        Bundle args = new Bundle();
        args.putParcelable("event", event);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadTeamLogo(ImageView teamLogo, Team team) {
        // Any earlier Glide request on this view is cleared first, so an older load cannot later
        // overwrite the placeholder or the new logo.
        this.glideManager.clear(teamLogo);
        // A missing team or a blank logo URL skips loading and shows the placeholder straight
        // away.
        if (team != null && ValidationUtils.hasVisibleText(team.getSmallestLogo())) {
            this.glideManager.load(team.getSmallestLogo()).apply(this.requestOptions).into(teamLogo);
        } else {
            teamLogo.setImageDrawable(this.placeholderDrawable);
        }
    }

    private void loadTeamLogos(Event event) {
        loadTeamLogo(this.firstTeamLogo, event.getFirstTeam());
        loadTeamLogo(this.secondTeamLogo, event.getSecondTeam());
    }

    /**
     * Needs a non-null event and isAdded() true; otherwise it only logs and the views stay unbound.
     */
    private void bindEvent(Event event) {
        // Without an event, or before the fragment is added, this only logs a warning and leaves
        // the header views as inflated.
        if (event == null) {
            Log.w(TAG, "event is null.. ");
            return;
        }
        if (!isAdded()) {
            Log.w(TAG, "Fragment is not added yet..");
            return;
        } else {
            this.sportTypeIcon.setImageDrawable(DrawableResources.getTintedDrawable(getContext(), R.color.general_blue_gray, SportTypeIcons.INSTANCE.getIconResId(event.getSportType())));
        }
        loadTeamLogos(event);
        this.eventName.setText(event.getName());
        // A missing team sets the name text to null rather than throwing.
        this.firstTeamName.setText(event.getFirstTeam() != null ? event.getFirstTeam().getName() : null);
        this.secondTeamName.setText(event.getSecondTeam() != null ? event.getSecondTeam().getName() : null);
    }

    /**
     * Both fields are always validated, so each one gets its own invalid mark even when the first
     * has already failed.
     */
    private boolean validateScores() {
        boolean mandatoryFieldsValid = validateField(this.firstTeamScore, true);
        return validateField(this.secondTeamScore, mandatoryFieldsValid);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The call order below matters. The placeholder must exist before requestOptions, which
        // uses it, and glideManager and requestOptions must be set before bindEvent loads logos
        // with them.
        View view = inflater.inflate(R.layout.layout_edit_scoreboard_view, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        Context context = view.getContext();
        this.placeholderDrawable = DrawableResources.getVectorDrawable(context, R.drawable.icv_team_name_placeholder);
        this.messageDisplayer = SyvonexApplication.getInstance().getCommonFactory().getToastFacade();
        RequestManager requestManager = Glide.with(context);
        this.glideManager = requestManager;
        // Logos load at a fixed square size of edit_dialog_scoreboard_team_logo_size in both
        // dimensions. The placeholder shows while they load, and they are scaled to fit inside
        // that square without cropping.
        this.requestOptions = new RequestOptions().placeholder(this.placeholderDrawable).override(context.getResources().getDimensionPixelSize(R.dimen.edit_dialog_scoreboard_team_logo_size), context.getResources().getDimensionPixelSize(R.dimen.edit_dialog_scoreboard_team_logo_size)).priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerInside();
        Bundle arguments = getArguments();
        // With no arguments at all, binding is skipped and the header stays blank. With arguments
        // that hold no event, the method throws.
        if (arguments != null) {
            Event event = (Event) arguments.getParcelable("event");
            if (event != null) {
                this.event = event;
                bindEvent(event);
            } else {
                throw new IllegalArgumentException("Don't forget to ");
            }
        }
        // This runs after bindEvent, so the dialog always opens with score entry hidden and ok
        // disabled.
        resetScoreViews();
        return view;
    }

    /**
     * Branches on the view id for the four views the binding class wires to this method; any other
     * id is ignored.
     */
    @OnClick({R.id.later, R.id.ok, R.id.edit, R.id.add_score})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.add_score /* 2131361870 */:
                this.addScore.setVisibility(8);
                this.firstTeamScore.setVisibility(0);
                this.secondTeamScore.setVisibility(0);
                this.firstTeamScore.setVisibility(0);
                this.textView4.setVisibility(0);
                this.ok.setEnabled(true);
                // The first score field gets focus so the user can start typing at once.
                this.firstTeamScore.requestFocus();
                return;
            case R.id.edit /* 2131362056 */:
                Listener editListener = this.listener;
                if (editListener != null) {
                    editListener.onEditRequested();
                }
                dismiss();
                return;
            case R.id.later /* 2131362252 */:
                // The event is marked as seen even when the user postpones. ok also sets this
                // flag, but edit does not.
                Event laterEvent = this.event;
                if (laterEvent != null) {
                    laterEvent.setHasAlreadySeenEditDialog(true);
                }
                Listener laterListener = this.listener;
                if (laterListener != null) {
                    laterListener.onLaterSelected(this.event);
                }
                dismiss();
                return;
            case R.id.ok /* 2131362324 */:
                this.ok.requestFocus();
                // If a field is empty or only whitespace, a toast is shown and the method returns
                // early, so the dialog stays open.
                if (!validateScores()) {
                    this.messageDisplayer.setGravityOffset(R.string.create_event_validation_please_fill_in, 1, 1, 0.2f);
                    return;
                }
                // Visible but non-numeric text, such as "3a", makes parseInt throw, and the
                // exception is only printed. That score then stays null, and if the first field
                // fails, the second is never parsed. Text such as "12" gives 12.
                Integer firstTeamScoreValue = null;
                Integer secondTeamScoreValue = null;
                try {
                    firstTeamScoreValue = Integer.valueOf(Integer.parseInt(this.firstTeamScore.getText().toString()));
                    secondTeamScoreValue = Integer.valueOf(Integer.parseInt(this.secondTeamScore.getText().toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Scores are written and the listener is called only when an event is present; the
                // dialog is dismissed either way.
                Event scoredEvent = this.event;
                if (scoredEvent != null) {
                    scoredEvent.setFirstTeamScore(firstTeamScoreValue);
                    this.event.setSecondTeamScore(secondTeamScoreValue);
                    this.event.setHasAlreadySeenEditDialog(true);
                    Listener scoreListener = this.listener;
                    if (scoreListener != null) {
                        scoreListener.onScoreSaved(this.event);
                    }
                }
                dismiss();
                return;
            default:
                return;
        }
    }
}
