/*
 * Closes the delete-download confirmation when cancel is pressed; no record, file or list entry is
 * changed.
 */
package com.syvonex.player.ui.feed;

import android.content.DialogInterface;

class DeleteDownloadCancelListener implements DialogInterface.OnClickListener {
    final DeleteDownloadAction action;

    DeleteDownloadCancelListener(DeleteDownloadAction action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
