package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one deep link (its action and link) received before the user was signed in, so it can be
 * handled after login.
 */
public class LocalStore {

    private static final String PREFS_NAME = "local_store";
    private static final String KEY_DEEP_LINK_ACTION = "deep_link_action";
    private static final String KEY_DEEP_LINK = "deep_link";

    private final SharedPreferences prefs;

    public LocalStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces any deep link stored earlier.
     */
    public void save(String action, String link) {
        prefs.edit()
                .putString(KEY_DEEP_LINK_ACTION, action)
                .putString(KEY_DEEP_LINK, link)
                .apply();
    }

    public String getDeepLinkAction() {
        return prefs.getString(KEY_DEEP_LINK_ACTION, null);
    }

    public String getDeepLink() {
        return prefs.getString(KEY_DEEP_LINK, null);
    }

    public boolean isValidDeepLink(String action, String link) {
        return ValidationUtils.hasVisibleText(action) && ValidationUtils.hasVisibleText(link);
    }

    public void clear() {
        prefs.edit()
                .remove(KEY_DEEP_LINK_ACTION)
                .remove(KEY_DEEP_LINK)
                .apply();
    }
}
