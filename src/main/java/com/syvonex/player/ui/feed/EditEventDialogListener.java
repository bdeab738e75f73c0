/*
 * Handles the three outcomes of EditEventDialog for the event held by an EditEventAction. Asking
 * for a full edit opens CreateEventActivity. Confirming or ending both call the fragment's
 * submitEventEdit with the baseline data captured before the dialog opened. The two differ only in
 * the last flag, which selects the ended or updated success message.
 */
package com.syvonex.player.ui.feed;

import androidx.fragment.app.FragmentActivity;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventData;
import com.syvonex.player.ui.createEvent.CreateEventActivity;

class EditEventDialogListener implements EditEventDialog.EditEventListener {
    final EditEventAction action;
    final EventData data;

    EditEventDialogListener(EditEventAction action, EventData data) {
        this.action = action;
        this.data = data;
    }

    @Override
    public void onEditRequested() {
        FragmentActivity activity = action.fragment.getActivity();
        CreateEventActivity.start(activity, action.event, action.ended);
    }

    @Override
    public void onConfirmed(Event event) {
        action.fragment.submitEventEdit(event, data, action.ended, false);
    }

    @Override
    public void onEndRequested(Event event) {
        action.fragment.submitEventEdit(event, data, action.ended, true);
    }
}
