/*
 * Static helpers used across the app: they build HTTP header values (an Accept-Language list and a
 * user agent that combines the core singleton's server URL, API key and client id with the system
 * agent), check arguments for null, test build type, orientation and layout direction, and show or
 * hide the soft keyboard. The system agent is read and sanitized once, when the class loads, and
 * every user-agent string reuses that value. All fields are static and final, so calls can come in
 * any order.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syvonex.player.core.SyvonexApplicationCore;

import java.io.File;
import java.util.Locale;

public class AppUtils {
    private static final String TAG = "p";

    /**
     * The system property may be absent; null becomes an empty string before sanitizing, so the
     * header part is never the text "null".
     */
    private static final String userAgent = System.getProperty("http.agent");
    private static final String sanitizedUserAgent =
            sanitizeHeaderValue(userAgent != null ? userAgent : "");

    /**
     * Fixed to false, so shouldUseRtl returns false whatever the device layout direction.
     */
    private static final Boolean rtlEnabled = Boolean.FALSE;

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object cannot be null");
        }
    }

    public static void checkNotNull(Object object,  String msg) {
        if (object == null) {
            throw new IllegalArgumentException("Object " + msg + "cannot be null");
        }
    }

    // Builds an Accept-Language value from the device locales, always including English.
    @SuppressLint("NewApi")
    public static String getAcceptLanguage() {
        StringBuilder acceptLanguage = new StringBuilder();

        boolean containsEng = false;
        LocaleList list = LocaleList.getDefault();
        // Each locale gets a weight that falls by 0.1 per position, e.g. [fr_FR, de_DE] gives
        // "fr_FR;q=1.0, de_DE;q=0.9, en;q=0.1".
        for (int i = 0; i < list.size(); i++) {
            String l = list.get(i).toString();
            // Compares the first two characters of the locale string with "en", ignoring case, so
            // en_US and en_GB both count as English.
            if (l.substring(0, Locale.ENGLISH.toString().length()).equalsIgnoreCase(Locale.ENGLISH.toString())) {
                containsEng = true;
            }
            acceptLanguage.append(l);
            acceptLanguage.append(";");
            // From the tenth locale on, the weight would drop below 0.1 or reach zero, so it is
            // clamped to 0.1; Locale.ENGLISH keeps the decimal separator a dot.
            float q = 1.0f - (i * 0.1f);
            acceptLanguage.append("q=");
            acceptLanguage.append(String.format(Locale.ENGLISH, "%.1f", q < 0.1f ? 0.1f : q));

            if (i < list.size() - 1) {
                acceptLanguage.append(", ");
            }
        }
        // English is added last with the lowest weight, so the server can still fall back to it.
        if (!containsEng) {
            acceptLanguage.append(", ");
            acceptLanguage.append(Locale.ENGLISH.toString());
            acceptLanguage.append(";");
            acceptLanguage.append("q=");
            acceptLanguage.append(0.1f);
        }
        return acceptLanguage.toString();
    }

    /**
     * Returns the app name held by the core singleton.
     */
    public static String getCoreVersion() {
        return SyvonexApplicationCore.getInstance().getAppName();
    }

    public static File getStorageDirectory() {
        // Only builds the path under the shared Movies directory; the folder is not created here.
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File syvonexDirectory = new File(directory, "Syvonex");
        return syvonexDirectory;
    }

    public static String getUserAgentString() {
        SyvonexApplicationCore core = SyvonexApplicationCore.getInstance();
        // Shape is serverUrl/apiKey(clientId  agent), with two spaces between client id and the
        // sanitized system agent.
        return core.getServerUrl() + "/"
                + core.getApiKey() + "("
                + core.getClientId() + "  "
                + sanitizedUserAgent + ")";
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing happens when no view has focus.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            Log.e(TAG, "Can't hide keyboard; view = null");
            return;
        }
        final Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // A view not yet attached to a window has no token, and hiding would have no target, so
        // this only logs.
        if (view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            Log.e(TAG, "Can't hide keyboard; WindowToken = null");
        }
    }

    /**
     * Calls equals on the argument, so a null build type throws here, unlike the release checks
     * below, which treat null as not release.
     */
    public static boolean isDebugBuildType(String buildType) {
        return buildType.equals("debug");
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNotReleaseBuild(String buildType) {
        return !"release".equals(buildType);
    }

    public static boolean isReleaseBuild(String buildType) {
        return "release".equals(buildType);
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtl(int layoutDirection) {
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isPortrait(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean shouldUseRtl(Context context) {
        return AppUtils.rtlEnabled && AppUtils.isRtlLayout(context);
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it; the view should already hold focus
     * for this to take effect.
     */
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    // Replaces every code point outside printable ASCII with '?'.
    private static String sanitizeHeaderValue(String value) {
        int length = value.length();
        // Fast path: walks code points and returns the input unchanged when all of them are
        // printable ASCII.
        for (int i = 0, codePoint; i < length; i += Character.charCount(codePoint)) {
            codePoint = value.codePointAt(i);
            // Control characters (0–31) and everything from DEL (127) upward are not allowed in
            // header values.
            if (codePoint <= 31 || codePoint >= 127) {
                okio.Buffer buffer = new okio.Buffer();
                // Copies the clean prefix, then rewrites the rest so each bad code point becomes
                // one '?', e.g. "café" becomes "caf?" and a surrogate pair gives a single '?'.
                buffer.writeUtf8(value, 0, i);
                for (int j = i; j < length; j += Character.charCount(codePoint)) {
                    codePoint = value.codePointAt(j);
                    buffer.writeUtf8CodePoint(codePoint > 31 && codePoint < 127 ? codePoint : '?');
                }
                return buffer.readUtf8();
            }
        }

        return value;
    }
}
