/*
 * Shows a yes/cancel confirmation before removing a downloaded event, replacing whatever dialog
 * the fragment holds in progressDialog. Yes hands the event to the fragment's
 * removeDownloadedEvent through DeleteDownloadConfirmListener. setupEventActions attaches it when
 * the event is not under an upcoming label and has a local HD, panoramic or highlight file.
 */
package com.syvonex.player.ui.feed;

import androidx.appcompat.app.AlertDialog;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;

import app.actions.AdsController;

class DeleteDownloadAction implements AdsController.DeleteDownloadListener {
    final EventsListFragment fragment;
    final Event event;

    DeleteDownloadAction(EventsListFragment fragment, Event event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onDeleteDownloadClicked() {
        // An open dialog is dismissed before the field is reassigned, so the earlier one cannot
        // stay on screen without a reference.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        fragment.progressDialog = new AlertDialog.Builder(fragment.getActivity(), R.style.AlertDialog)
                .setTitle(R.string.delete_download_event_popup_title)
                .setMessage(fragment.getString(R.string.are_you_sure_delete_download, event.getName()))
                .setPositiveButton(R.string.dialog_yes, new DeleteDownloadConfirmListener(this))
                .setNegativeButton(R.string.dialog_cancel, new DeleteDownloadCancelListener(this)).create();

        fragment.progressDialog.show();
    }
}
