/*
 * Shows toasts in two ways, depending on whether a live Activity is attached. With an Activity, it
 * inflates a custom layout, picks a background by type, places it across the top at a vertical
 * offset, and keeps it as the current toast after cancelling the previous one. Without an
 * Activity, it falls back to a plain Toast on the application context. In both paths a thread id
 * of 1 is treated as the main thread, and any other caller posts the work to the main Looper.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.sharing.CrashReporter;
import app.storage.ToastFacade;
import app.util.ExceptionLogger;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.SyvonexApplicationCore;

import java.lang.ref.WeakReference;

public class ToastProvider extends ToastFacade {
     /**
      * Held weakly so a finished Activity can still be collected. It starts empty, so get()
      * returns null until attachActivity runs.
      */
     private WeakReference<Activity> activityRef = new WeakReference<>(null);
     /**
      * Only toasts shown through showToast are stored here. Fallback toasts and those returned by
      * makeToast are never stored, so cancel() cannot reach them.
      */
     private Toast currentToast;
     private final ExceptionLogger logger = new CrashReporter("release");

    ToastProvider() {
    }

    @Override
    public void attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void cancel() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    private Toast createToastFromResource(final Activity context, int type, int textId, int duration, float yOffset) {
        return createToast(context, type, context.getString(textId), duration, yOffset);
    }

    private Toast createToast(final Activity activity, int type, String text, int duration, float yOffset) {
        // The activity's container is passed only to supply layout parameters, since attachToRoot
        // is false. If that container is missing, the root is null.
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_container), false);

        int backgroundId;
        // Type 1 gets the warning background and 0 the default. Any other value is logged and also
        // gets the default.
        switch (type) {
            case 1:
                backgroundId = R.drawable.toast_background_warning;
                break;
            case 0:
                backgroundId = R.drawable.toast_background_default;
                break;
            default:
                Log.e("ToastProviderImpl", " Can't customise Toast UI, using default; Unknown ToastUiType; type = " + type);
                backgroundId = R.drawable.toast_background_default;
        }

        TextView tv = view.findViewById(R.id.text);
        tv.setBackgroundResource(backgroundId);
        tv.setText(text);

        // The text is given to CustomToast only for its log lines; what the user sees is the
        // TextView set as the toast's view.
        Toast toast = new CustomToast(activity, text);
        // The vertical margin is a fraction of the container height. The default 0.18 places the
        // toast 18% of the height below the top.
        toast.setMargin(0, yOffset);
        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP|Gravity.LEFT, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);

        return toast;
    }

    private void logShow(int message) {
        logger.logDebug("ToastProviderImpl", "Show toast..." + "Message:" + message + "Thread:" + Thread.currentThread().getId());
    }

    private void logShow(String message) {
        logger.logDebug("ToastProviderImpl", "Show toast..." + "Message:" + message + "Thread:" + Thread.currentThread().getId());
    }

    private void logFinished(int message) {
        logger.logDebug("ToastProviderImpl", "Toast is finished..." + "Message:" + message + "Thread:" + Thread.currentThread().getId());
    }

    private void logFinished(String message) {
        logger.logDebug("ToastProviderImpl", "Toast is finished..." + "Message:" + message + "Thread:" + Thread.currentThread().getId());
    }

    private void showToast(final Activity activity, int type, float yOffset, String text, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        // Cancelling first means at most one custom toast from this provider is tracked at a time,
        // and a new one replaces the last.
        currentToast = createToast(activity, type, text, duration, yOffset);
        currentToast.show();
    }

    /**
     * Fallback used when no Activity is attached: shows a plain toast on the application context,
     * either immediately or after posting to the main Looper.
     */
    private void showOnMainThread(final int message, final int duration) {
        // Thread id 1 is the main thread
        if (Thread.currentThread().getId() == 1) {
            logShow(message);

            Toast.makeText(SyvonexApplication.getInstance(), message, duration).show();

            logFinished(message);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    logShow(message);

                    Toast.makeText(SyvonexApplication.getInstance(), message, duration).show();

                    logFinished(message);
                }
            });
        }
    }

    /**
     * Same flow as the resource-id overload, but it takes already-resolved text.
     */
    private void showOnMainThread(final String message, final int duration) {
        if (Thread.currentThread().getId() == 1) {
            logShow(message);

            Toast.makeText(SyvonexApplication.getInstance(), message, duration).show();

            logFinished(message);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    logShow(message);

                    Toast.makeText(SyvonexApplication.getInstance(), message, duration).show();

                    logFinished(message);
                }
            });
        }
    }

    /**
     * Builds a styled toast but does not show or track it; the caller must call show(). Without an
     * attached Activity it returns null.
     */
    @Override
    public Toast makeToast(int textId, int type, int duration, float yOffset) {
        Activity activity = activityRef.get();
        if (activity == null) {
            Log.e("TAG", " Can't display toast message; Activity == null");

            return null;
        }

        return createToastFromResource(activity, type, textId, duration, yOffset);
    }

    /**
     * Despite its name, this shows a message: it is resolved through the Activity and routed to
     * showText with the 0.18 default offset. Otherwise it shows a plain toast and logs the missing
     * Activity after posting.
     */
    @Deprecated
    @Override
    public void setGravity(final int message, final int type, final int duration) {
        Activity activity = activityRef.get();
        if (activity != null) {
            showText(activity.getString(message), type, duration);
        } else {
            showOnMainThread(message, duration);

            Log.e("TAG", " Can't display toast message; Activity == null");
        }
    }

    /**
     * Resolves the text through the application context, so it works before an Activity is
     * attached, then lets showTextOffset choose between the styled and plain paths.
     */
    @Override
    public void setGravityOffset(final int message, final int type, final int duration, final float yOffset) {
        Context context = SyvonexApplicationCore.getInstance().getApplicationContext();
        showTextOffset(context.getString(message), type, duration, yOffset);
    }

    @Deprecated
    @Override
    public void showText(String message, int type, int duration) {
        showTextOffset(message, type, duration,0.18f);
    }

    /**
     * With an Activity, the styled toast is shown on the main thread; without one, the plain toast
     * is used and the offset is ignored.
     */
    @Override
    public void showTextOffset(final String message, final int type, final int duration, final float offset) {
        final Activity activity = activityRef.get();
        if (activity != null) {
            if (Thread.currentThread().getId() == 1) {
                showToast(activity, type, offset, message, duration);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(activity, type, offset, message, duration);
                    }
                });
            }
        } else {
            showOnMainThread(message, duration);

            Log.e("TAG", " Can't display toast message; Activity == null");
        }
    }

    /**
     * Adds Crashlytics log lines around show(). They are written only when FirebaseApp.getApps
     * returns no initialised apps.
     */
    private static class CustomToast extends Toast {
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        final public String message;

        CustomToast(Context ctx, String message) {
            super(ctx);
            this.message = message;
        }

        private boolean isDebugBuild() {
            return FirebaseApp.getApps(SyvonexApplication.getInstance()).isEmpty();
        }

        @Override
        public void show() {
            if (isDebugBuild()) {
                crashlytics.log("DEBUG ToastProviderImpl: Show Custom Toast. Message" + message + ". Thread:" + Thread.currentThread().getId());
            }

            super.show();

            if (isDebugBuild()) {
                crashlytics.log("DEBUG ToastProviderImpl: Custom Toast Finished. Message:" + message + ". Thread:" + Thread.currentThread().getId());
            }
        }
    }
}
