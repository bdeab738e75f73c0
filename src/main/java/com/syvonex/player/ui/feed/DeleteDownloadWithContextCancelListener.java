/*
 * Closes the context-aware delete-download confirmation on cancel, leaving stored downloads and
 * the list untouched.
 */
package com.syvonex.player.ui.feed;

import android.content.DialogInterface;

class DeleteDownloadWithContextCancelListener implements DialogInterface.OnClickListener {
    final DeleteDownloadWithContextAction action;

    DeleteDownloadWithContextCancelListener(DeleteDownloadWithContextAction action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
