/*
 * On confirmation, passes the event held by the owning DeleteDownloadAction to the fragment's
 * removeDownloadedEvent.
 */
package com.syvonex.player.ui.feed;

import android.content.DialogInterface;

class DeleteDownloadConfirmListener implements DialogInterface.OnClickListener {
    final DeleteDownloadAction action;

    DeleteDownloadConfirmListener(DeleteDownloadAction action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        action.fragment.removeDownloadedEvent(action.event);
    }
}
