package error;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;

import errorhandling.ErrorDetails;

/**
 * The application-update dialog. Error code 1: this app version is no longer supported, the dialog
 * cannot be dismissed. Error code 2: the version is deprecated but still works, the user may go on.
 * It survives activity changes: hide() on pause, reshow(activity) on the next resume.
 */
public class ErrorDialog {
    public static final int CODE_UNSUPPORTED = 1;
    public static final int CODE_DEPRECATED = 2;

    private final int errorCode;
    private final ErrorDetails errorDetails;
    private AlertDialog dialog;

    private ErrorDialog(final int errorCode, final ErrorDetails errorDetails) {
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    public static ErrorDialog create(final Activity activity, final int errorCode, final ErrorDetails errorDetails) {
        return new ErrorDialog(errorCode, errorDetails);
    }

    /**
     * A dialog made for another error code has to be replaced.
     */
    public static boolean needsRecreate(final ErrorDialog dialog, final int errorCode) {
        return dialog == null || dialog.errorCode != errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ErrorDetails getErrorDetails() {
        return errorDetails;
    }

    public void show(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        final boolean unsupported = errorCode == CODE_UNSUPPORTED;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(unsupported ? R.string.app_update_required_title : R.string.app_update_available_title)
                .setMessage(unsupported ? R.string.app_update_required_message : R.string.app_update_available_message)
                .setCancelable(!unsupported)
                .setPositiveButton(R.string.app_update_button, (d, which) -> openStore(activity));
        if (!unsupported) {
            // The user chose to go on with this version, so the dialog is not shown again.
            builder.setNegativeButton(R.string.app_update_later_button, (d, which) -> SyvonexApplication.getInstance().clearDialog());
            builder.setOnCancelListener(d -> SyvonexApplication.getInstance().clearDialog());
        }
        dialog = builder.create();
        dialog.show();
    }

    public void reshow(final Activity activity) {
        hide();
        show(activity);
    }

    /**
     * Takes the dialog off the screen but keeps this object, so reshow can bring it back.
     */
    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void dismiss() {
        hide();
    }

    private static void openStore(final Activity activity) {
        final String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
