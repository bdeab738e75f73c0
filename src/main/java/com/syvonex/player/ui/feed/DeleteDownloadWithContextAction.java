/*
 * Shows the same delete-download confirmation as DeleteDownloadAction, but also carries a Context
 * and the event's list label. Its confirm handler then calls the fragment's deleteEventDownloads,
 * which uses the Context to reach the system DownloadManager and the label to reset the in-memory
 * copy. setupEventActions builds it only for events with a playable copy and only when
 * getContext() is non-null.
 */
package com.syvonex.player.ui.feed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import app.actions.AdsController;

class DeleteDownloadWithContextAction implements AdsController.DeleteDownloadListener {
    final EventsListFragment fragment;
    final Event event;
    final Context context;
    final EventLabel label;

    DeleteDownloadWithContextAction(EventsListFragment fragment, Event event,
                                           Context context, EventLabel label) {
        this.fragment = fragment;
        this.event = event;
        this.context = context;
        this.label = label;
    }

    @Override
    public void onDeleteDownloadClicked() {
        // Any dialog still showing in the shared progressDialog field is closed before the new one
        // replaces it.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        fragment.progressDialog = new AlertDialog.Builder(fragment.getActivity(), R.style.AlertDialog)
                .setTitle(R.string.delete_download_event_popup_title)
                .setMessage(fragment.getString(R.string.are_you_sure_delete_download, event.getName()))
                .setPositiveButton(R.string.dialog_yes, new DeleteDownloadWithContextConfirmListener(
                        this))
                .setNegativeButton(R.string.dialog_cancel, new DeleteDownloadWithContextCancelListener(this))
                .create();

        fragment.progressDialog.show();
    }
}
