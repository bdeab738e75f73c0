/*
 * Decides how the edit menu entry opens for one event. As the fragment builds it, canEnd carries
 * the edit permission and ended carries the edit-rights flag that later reaches submitEventEdit or
 * CreateEventActivity. A live-ready event gets EditEventDialog with an EditEventDialogListener
 * holding a data snapshot. A team-label event accepted by Event.shouldShowEditDialog gets the
 * fragment's scoreboard dialog. Any other event opens CreateEventActivity directly.
 */
package com.syvonex.player.ui.feed;

import androidx.fragment.app.FragmentActivity;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventData;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.ui.createEvent.CreateEventActivity;

import app.events3.EventStore;

import app.actions.AdsController;

class EditEventAction implements AdsController.EditListener {
    final EventsListFragment fragment;
    final boolean canEnd;
    final Event event;
    final boolean ended;

    EditEventAction(EventsListFragment fragment, boolean canEnd, Event event, boolean ended) {
        this.fragment = fragment;
        this.canEnd = canEnd;
        this.event = event;
        this.ended = ended;
    }

    @Override
    public void onEditClicked() {
        // a live event is edited through the end-event dialog
        final boolean doShowDialog = canEnd && EventStore.isLiveReady(event);
        final boolean isUpcomingLabel = EventStore.isTeamLabel(event.getEventLabel());

        if (doShowDialog) {
            // Mapped from a copy, so the baseline later passed to submitEventEdit as initial data
            // is not the event object itself.
            final EventData initialData =
                    EventMapper.INSTANCE.fromEventToData(new Event(event));
            final EditEventDialog dialog = EditEventDialog.newInstance(event);
            dialog.show(fragment.getActivity().getSupportFragmentManager(), EditEventDialog.TAG);
            dialog.setListener(new EditEventDialogListener(this, initialData));
        } else if (canEnd && isUpcomingLabel && Event.shouldShowEditDialog(event)) {
            fragment.showEditDialog(event, ended);
        } else {
            FragmentActivity activity = fragment.getActivity();
            CreateEventActivity.start(activity, event, ended);
        }
    }
}
