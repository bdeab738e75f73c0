/*
 * Keeps one error dialog and one pending dialog fragment for the whole app and ties them to
 * activity pauses and resumes. The dialog stays stored across activities: onPause hides it and
 * onResume reshows it on the resumed activity until clearDialog drops it. A pending fragment is
 * shown by the next onResume only when no dialog is stored, and is then cleared so it shows once.
 * getOrCreateDialog reuses the stored dialog unless ErrorDialog.needsRecreate reports that a new
 * error code needs a new one.
 */
package com.syvonex.player;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import error.ErrorDialog;
import errorhandling.ErrorDetails;

public class DialogManager {
    private static final String TAG = "a";
    private ErrorDialog dialog;
    /**
     * Pending fragment; fragmentTag is the tag it is later shown with.
     */
    private DialogFragment fragment;
    private String fragmentTag;

    private void hideDialog(final ErrorDialog dialog, final Activity activity) {
        if (dialog != null) {
            dialog.hide();
        }
    }

    private void showDialogOrFragment(final ErrorDialog dialog, final Activity activity) {
        if (activity != null) {
            if (dialog != null) {
                dialog.reshow(activity);
            } else if (fragment != null) {
                // The resumed activity must be an AppCompatActivity here, or this cast throws
                // ClassCastException.
                fragment.show(((AppCompatActivity)activity).getSupportFragmentManager(), fragmentTag);
                fragment = null;
            }
        }
    }

    void clearDialog() {
        dialog = null;
    }

    /**
     * A null activity only logs a warning; the null is still passed on to ErrorDialog.create. When
     * a replacement is needed, the old dialog is dismissed before the new one is stored.
     */
    public ErrorDialog getOrCreateDialog(final Activity currentActivity, final int errorCode, final ErrorDetails errorDetails) {
        if (currentActivity == null) {
            Log.w(TAG, "Current activity == null; Cant show dialog");
        }
        if(dialog == null) {
            synchronized(this) {
                if(dialog == null) {
                    dialog = ErrorDialog.create(currentActivity, errorCode, errorDetails);
                }
                else if(ErrorDialog.needsRecreate(dialog, errorCode)) {
                    dialog.dismiss();
                    dialog = ErrorDialog.create(currentActivity, errorCode, errorDetails);
                }
            }
        }
        else if(ErrorDialog.needsRecreate(dialog, errorCode)) {
            dialog.dismiss();
            dialog = ErrorDialog.create(currentActivity, errorCode, errorDetails);
        }
        return dialog;
    }

    public boolean hasDialog() {
        return dialog != null;
    }

    public void onPause(final Activity activity) {
        hideDialog(dialog, activity);
    }

    public void onResume(final Activity activity) {
        showDialogOrFragment(dialog, activity);
    }

    /**
     * Shows the given fragment at once and empties the pending slot, so a fragment queued earlier
     * is no longer shown by onResume.
     */
    public void showFragment(final FragmentManager fragmentManager, final DialogFragment fragment, final String tag) {
        if(this.fragment != null && this.fragment.isAdded()) {
            this.fragment.dismiss();
        }
        fragment.show(fragmentManager, tag);
        this.fragmentTag = tag;
        this.fragment = null;
    }

    /**
     * A newly set pending fragment replaces the earlier one, which is dismissed first.
     */
    public void setPendingFragment(final DialogFragment fragment, final String tag) {
        if(this.fragment != null && this.fragment.isAdded()) {
            this.fragment.dismiss();
        }
        this.fragmentTag = tag;
        this.fragment = fragment;
    }
}
