package app.util;

import java.util.List;

/**
 * The app's stored settings and small pieces of state. {@link ClipEventPrefs} is the implementation.
 */
public interface Preferences {

    /**
     * Told the key of every changed preference.
     */
    interface Listener {
        void onPreferenceChanged(String changedKey);
    }

    String getString(String key, String defaultValue);

    /**
     * Null when the key is not stored.
     */
    String getString(String key);

    void writeString(String key, String value);

    boolean getBoolean(String key, boolean defaultValue);

    void putBoolean(String key, boolean value);

    void removeKeys(List<String> keys);

    void registerListener(Listener listener);

    void unregisterListener(Listener listener);

    int getNearestClubsDistance();

    boolean isStackTraceEnabled();

    boolean isRedirectEnabled();

    boolean isDebugEnabled();

    String getSessionClubName();

    void setHighlightsVisible(boolean visible);

    void setLogo(String logo);

    /**
     * The last playback position, in milliseconds, reported for each stream type.
     */
    void saveHdPosition(long position);

    void savePanoramicPosition(long position);

    void saveHighlightPosition(long position);

    int getRetryCount(int defaultValue);

    void setRetryCount(int count);

    int getAttemptCount(int defaultValue);

    void setAttemptCount(int count);

    void setFailureCount(int count);

    long getFirstAttemptTime(long defaultValue);

    void setFirstAttemptTime(long time);

    boolean isPanoEnabled(boolean defaultValue);

    void setPanoEnabled(boolean enabled);
}
