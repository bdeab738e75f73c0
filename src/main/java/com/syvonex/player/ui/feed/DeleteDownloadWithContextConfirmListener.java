/*
 * On confirmation, forwards the stored Context, event and label to the fragment's
 * deleteEventDownloads, which clears the event's download records and reloads its label.
 */
package com.syvonex.player.ui.feed;

import android.content.DialogInterface;

class DeleteDownloadWithContextConfirmListener implements DialogInterface.OnClickListener {
    final DeleteDownloadWithContextAction action;

    DeleteDownloadWithContextConfirmListener(DeleteDownloadWithContextAction action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        action.fragment.deleteEventDownloads(action.context, action.event, action.label);
    }
}
