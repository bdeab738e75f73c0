package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import di.CommonFactory;

/**
 * Leaving screens, and the image files the logo and photo pickers write.
 */
public class AppNavigator {

    public static final AppNavigator instance = new AppNavigator();

    /**
     * Called before the activity finishes on back: hides its soft keyboard.
     */
    public void onBackPressed(Activity activity, CommonFactory factory) {
        AppUtils.hideKeyboard(activity);
    }

    /**
     * Called after an event was submitted, just before its screen finishes: hides the soft
     * keyboard so it does not stay over the screen below.
     */
    public void navigateAfterSubmit(Context context, ExceptionLogger exceptionLogger) {
        if (context instanceof Activity) {
            AppUtils.hideKeyboard((Activity) context);
        }
    }

    public static File getCropCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        return dir;
    }

    public static Uri createTempImageUri(File dir, String prefix, String extension) throws IOException {
        return Uri.fromFile(File.createTempFile(prefix, extension, dir));
    }

    public static File getMergedImageFile(Context context) {
        return new File(getCropCacheDir(context), "merged_" + System.nanoTime() + ".png");
    }

    public static File createImageFile(Context context, SimpleDateFormat dateFormat) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile("JPEG_" + dateFormat.format(new Date()) + "_", ".jpg", dir);
    }
}
