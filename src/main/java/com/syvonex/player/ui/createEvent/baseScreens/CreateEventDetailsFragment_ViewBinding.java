/*
 * Finds each view that the event details fragment needs inside the given root view, casts it to
 * the expected widget type, and stores it straight into the fragment's fields. Five of those views
 * also get debounced click listeners that forward to fragment methods. All lookups run once in the
 * constructor, so the fragment's fields are usable only after construction and until unbind. The
 * clickable views are also kept in this object's own fields so unbind can detach their listeners.
 * unbind is a one-shot teardown that nulls every field it set and throws if called a second time.
 */
package com.syvonex.player.ui.createEvent.baseScreens;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

public final class CreateEventDetailsFragment_ViewBinding implements Unbinder {
    private CreateEventDetailsFragment target;
    /**
     * Holds the start time view only so unbind can remove its click listener; the other four View
     * fields below do the same for their views.
     */
    private View startTimeView;
    private View endTimeView;
    private View permissionView;
    private View createButtonView;
    private View deleteEventView;

    /**
     * Every lookup is required: a missing id or a view of the wrong class stops construction with
     * an exception whose message uses the quoted description.
     */
    public CreateEventDetailsFragment_ViewBinding(final CreateEventDetailsFragment fragment, View source) {
        this.target = fragment;

        fragment.fieldEventName = Utils.findRequiredViewAsType(source, R.id.field_event_name, "field 'fieldEventName'", EditText.class);
        fragment.sportTypeName = Utils.findRequiredViewAsType(source, R.id.sport_type_name, "field 'sportTypeName'", TextView.class);
        fragment.sportTypeIcon = Utils.findRequiredViewAsType(source, R.id.sport_type_icon, "field 'sportTypeIcon'", ImageView.class);
        fragment.fieldSelectClub = Utils.findRequiredViewAsType(source, R.id.field_select_club, "field 'fieldSelectClub'", CustomEditText.class);
        fragment.fieldSelectSystem = Utils.findRequiredViewAsType(source, R.id.field_select_system, "field 'fieldSelectSystem'", CustomEditText.class);
        fragment.homeTeamImage = Utils.findRequiredViewAsType(source, R.id.home_team_image, "field 'homeTeamImage'", ImageView.class);
        fragment.guestTeamImage = Utils.findRequiredViewAsType(source, R.id.guest_team_image, "field 'guestTeamImage'", ImageView.class);
        fragment.fieldHomeTeam = Utils.findRequiredViewAsType(source, R.id.field_home_team, "field 'fieldHomeTeam'", CustomEditText.class);
        fragment.labelVs = Utils.findRequiredViewAsType(source, R.id.label_vs, "field 'labelVs'", TextView.class);
        fragment.fieldGuestTeam = Utils.findRequiredViewAsType(source, R.id.field_guest_team, "field 'fieldGuestTeam'", CustomEditText.class);
        // The view is fetched once as a plain View so the same reference can be cast into the
        // fragment field and also kept for unbind.
        View view = Utils.findRequiredView(source, R.id.field_start_time, "field 'fieldStartTime' and method 'showDateTimePickerDialog$app_syvonexRelease'");
        fragment.fieldStartTime = Utils.castView(view, R.id.field_start_time, "field 'fieldStartTime'", CustomEditText.class);
        this.startTimeView = view;
        // DebouncingOnClickListener drops clicks that arrive before the previous one has been
        // released, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The start and end time fields share showDateTimePickerDialog, which receives the
                // clicked view as its argument.
                fragment.showDateTimePickerDialog(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.field_end_time, "field 'fieldEndTime' and method 'showDateTimePickerDialog$app_syvonexRelease'");
        fragment.fieldEndTime = Utils.castView(view, R.id.field_end_time, "field 'fieldEndTime'", CustomEditText.class);
        this.endTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                fragment.showDateTimePickerDialog(clicked);
            }
        });

        fragment.firstTeamScore = Utils.findRequiredViewAsType(source, R.id.first_team_score, "field 'firstTeamScore'", CustomEditText.class);
        fragment.secondTeamScore = Utils.findRequiredViewAsType(source, R.id.second_team_score, "field 'secondTeamScore'", CustomEditText.class);
        fragment.addEditScore = Utils.findRequiredViewAsType(source, R.id.add_edit_score, "field 'addEditScore'", TextView.class);
        // scoreLayout is stored as a plain View with no cast, so any widget type is accepted for
        // this id.
        fragment.scoreLayout = Utils.findRequiredView(source, R.id.score_layout, "field 'scoreLayout'");

        view = Utils.findRequiredView(source, R.id.field_select_permission, "field 'fieldSelectPermission' and method 'onSelectPermission$app_syvonexRelease'");
        fragment.fieldSelectPermission = Utils.castView(view, R.id.field_select_permission, "field 'fieldSelectPermission'", CustomEditText.class);
        this.permissionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                fragment.onSelectPermission(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.create_button, "field 'createButton' and method 'onCreateEvent$app_syvonexRelease'");
        fragment.createButton = Utils.castView(view, R.id.create_button, "field 'createButton'", Button.class);
        this.createButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Unlike the other handlers, onCreateEvent takes no argument, so the clicked view
                // is not passed on.
                fragment.onCreateEvent();
            }
        });

        fragment.rootScrollView = Utils.findRequiredViewAsType(source, R.id.root_scroll_view, "field 'rootScrollView'", ScrollView.class);
        view = Utils.findRequiredView(source, R.id.delete_event_button, "field 'deleteEventButton' and method 'deleteEvent$app_syvonexRelease'");
        fragment.deleteEventButton = Utils.castView(view, R.id.delete_event_button, "field 'deleteEventButton'", TextView.class);
        this.deleteEventView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                fragment.deleteEvent(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy keeps the fragment reachable for clearing its fields after this.target is
        // set to null.
        CreateEventDetailsFragment fragment = this.target;
        if (fragment == null) {
            // A second unbind lands here because target was nulled by the first.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            fragment.fieldEventName = null;
            fragment.sportTypeName = null;
            fragment.sportTypeIcon = null;
            fragment.fieldSelectClub = null;
            fragment.fieldSelectSystem = null;
            fragment.homeTeamImage = null;
            fragment.guestTeamImage = null;
            fragment.fieldHomeTeam = null;
            fragment.labelVs = null;
            fragment.fieldGuestTeam = null;
            fragment.fieldStartTime = null;
            fragment.fieldEndTime = null;
            fragment.firstTeamScore = null;
            fragment.secondTeamScore = null;
            fragment.addEditScore = null;
            fragment.scoreLayout = null;
            fragment.fieldSelectPermission = null;
            fragment.createButton = null;
            fragment.rootScrollView = null;
            fragment.deleteEventButton = null;
            // Removing the listeners means the views no longer hold the anonymous listeners, each
            // of which captures the fragment.
            this.startTimeView.setOnClickListener(null);
            this.startTimeView = null;
            this.endTimeView.setOnClickListener(null);
            this.endTimeView = null;
            this.permissionView.setOnClickListener(null);
            this.permissionView = null;
            this.createButtonView.setOnClickListener(null);
            this.createButtonView = null;
            this.deleteEventView.setOnClickListener(null);
            this.deleteEventView = null;
        }
    }
}
