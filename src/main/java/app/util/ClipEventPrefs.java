/*
 * Keeps one process-wide wrapper around the default SharedPreferences, built on the first
 * getInstance call. The Preferences settings, the last played clip and the per-club notification
 * id sets are all read and written through it. Reads go straight to SharedPreferences. Writes go
 * through an editor finished with apply(), which updates the in-memory values at once and writes
 * to disk in the background, so a later read sees the new value. Change listeners are wrapped and
 * kept in a map, so unregistering needs the same listener object that was registered.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The {@link Preferences} of the app, kept in the default shared preferences; also holds the last
 * played clip, the notification ids stored per club and the app logo.
 */
public class ClipEventPrefs implements Preferences {

    /**
     * These keys live in the same default preferences file as any key handled by the generic
     * getString and writeString, so a caller key equal to one of them shares its value.
     */
    private static final String KEY_NEAREST_CLUBS_DISTANCE = "prefs_app_nearest_clubs_distance";
    private static final String KEY_STACK_TRACE_ENABLED = "prefs_app_stack_trace_enabled";
    private static final String KEY_REDIRECT_ENABLED = "prefs_app_redirect_enabled";
    private static final String KEY_DEBUG_ENABLED = "prefs_app_debug_enabled";
    private static final String KEY_ERROR_DIALOG_ENABLED = "prefs_app_error_dialog_enabled";
    private static final String KEY_SESSION_CLUB_NAME = "session_club_name";
    private static final String KEY_HIGHLIGHTS_VISIBLE = "highlights_visible";
    private static final String KEY_LOGO = "app_logo";
    private static final String KEY_HD_POSITION = "hd_position";
    private static final String KEY_PANORAMIC_POSITION = "panoramic_position";
    private static final String KEY_HIGHLIGHT_POSITION = "highlight_position";

    /**
     * Pano retry bookkeeping: three int counters and a long first-attempt time.
     */
    private static final String KEY_PANO_RETRY_COUNT = "pano_retry_count";
    private static final String KEY_PANO_ATTEMPT_COUNT = "pano_attempt_count";
    private static final String KEY_PANO_FAILURE_COUNT = "pano_failure_count";
    private static final String KEY_PANO_FIRST_ATTEMPT_TIME = "pano_first_attempt_time";
    private static final String KEY_PANO_ENABLED = "pano_enabled";

    /**
     * The nine fields of the last played clip; clearClipEvent removes them all in one edit.
     */
    private static final String KEY_CLIP_EVENT_NAME = "clip_event_name";
    private static final String KEY_CLIP_CONTENT_ID = "clip_content_id";
    private static final String KEY_CLIP_EVENT_LABEL = "clip_event_label";
    private static final String KEY_CLIP_PLAY_CONTEXT = "clip_play_context";
    private static final String KEY_CLIP_PLAY_MODE = "clip_play_mode";
    private static final String KEY_CLIP_SOURCE_ID = "clip_source_id";
    private static final String KEY_CLIP_START_TIME = "clip_start_time";
    private static final String KEY_CLIP_END_TIME = "clip_end_time";
    private static final String KEY_CLIP_PLAYED_TIME = "clip_played_time";

    /**
     * Each club's id set is stored under this prefix plus the club id, e.g. club "42" uses
     * "club_notifications_42"; clearNotification finds the sets by this prefix.
     */
    private static final String KEY_CLUB_NOTIFICATIONS_PREFIX = "club_notifications_";

    /**
     * Returned by getNearestClubsDistance while its key holds no value.
     */
    private static final int DEFAULT_NEAREST_CLUBS_DISTANCE = 50;

    /**
     * Set once by getInstance and never reset, so any context passed on a later call is ignored.
     */
    private static ClipEventPrefs instance;

    private final SharedPreferences prefs;
    /**
     * Keyed by the caller's listener, so unregisterListener can find the platform wrapper that was
     * registered for it.
     */
    private final Map<Listener, SharedPreferences.OnSharedPreferenceChangeListener> listeners = new HashMap<>();

    private ClipEventPrefs(Context context) {
        // Taking the application context keeps this long-lived singleton from holding a caller's
        // activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Synchronized so that two first calls on different threads cannot build two instances.
     */
    public static synchronized ClipEventPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ClipEventPrefs(context);
        }
        return instance;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public void writeString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void removeKeys(List<String> keys) {
        // All removals share one editor, so the keys go in a single commit; an empty list commits
        // no change.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    @Override
    public synchronized void registerListener(final Listener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener wrapper = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Passes on only the key; the SharedPreferences argument is dropped.
                listener.onPreferenceChanged(key);
            }
        };
        // SharedPreferences keeps its listeners weakly, so the wrapper is held here.
        listeners.put(listener, wrapper);
        prefs.registerOnSharedPreferenceChangeListener(wrapper);
    }

    @Override
    public synchronized void unregisterListener(Listener listener) {
        // Null for a listener that was never registered or was already removed; in that case
        // nothing is unregistered.
        SharedPreferences.OnSharedPreferenceChangeListener wrapper = listeners.remove(listener);
        if (wrapper != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(wrapper);
        }
    }

    @Override
    public int getNearestClubsDistance() {
        return prefs.getInt(KEY_NEAREST_CLUBS_DISTANCE, DEFAULT_NEAREST_CLUBS_DISTANCE);
    }

    /**
     * This debug switch and the ones below default to false when unset.
     */
    @Override
    public boolean isStackTraceEnabled() {
        return prefs.getBoolean(KEY_STACK_TRACE_ENABLED, false);
    }

    @Override
    public boolean isRedirectEnabled() {
        return prefs.getBoolean(KEY_REDIRECT_ENABLED, false);
    }

    @Override
    public boolean isDebugEnabled() {
        return prefs.getBoolean(KEY_DEBUG_ENABLED, false);
    }

    /**
     * Not declared in Preferences, so it can be reached only through this class.
     */
    public boolean isErrorDialogEnabled() {
        return prefs.getBoolean(KEY_ERROR_DIALOG_ENABLED, false);
    }

    @Override
    public String getSessionClubName() {
        // Empty, not null, when no club name is stored.
        return prefs.getString(KEY_SESSION_CLUB_NAME, "");
    }

    @Override
    public void setHighlightsVisible(boolean visible) {
        prefs.edit().putBoolean(KEY_HIGHLIGHTS_VISIBLE, visible).apply();
    }

    @Override
    public void setLogo(String logo) {
        prefs.edit().putString(KEY_LOGO, logo).apply();
    }

    /**
     * The three stream positions use separate keys, so saving one leaves the other two unchanged.
     */
    @Override
    public void saveHdPosition(long position) {
        prefs.edit().putLong(KEY_HD_POSITION, position).apply();
    }

    @Override
    public void savePanoramicPosition(long position) {
        prefs.edit().putLong(KEY_PANORAMIC_POSITION, position).apply();
    }

    @Override
    public void saveHighlightPosition(long position) {
        prefs.edit().putLong(KEY_HIGHLIGHT_POSITION, position).apply();
    }

    /**
     * The pano getters return the caller's default while the key is unset.
     */
    @Override
    public int getRetryCount(int defaultValue) {
        return prefs.getInt(KEY_PANO_RETRY_COUNT, defaultValue);
    }

    @Override
    public void setRetryCount(int count) {
        prefs.edit().putInt(KEY_PANO_RETRY_COUNT, count).apply();
    }

    @Override
    public int getAttemptCount(int defaultValue) {
        return prefs.getInt(KEY_PANO_ATTEMPT_COUNT, defaultValue);
    }

    @Override
    public void setAttemptCount(int count) {
        prefs.edit().putInt(KEY_PANO_ATTEMPT_COUNT, count).apply();
    }

    @Override
    public void setFailureCount(int count) {
        prefs.edit().putInt(KEY_PANO_FAILURE_COUNT, count).apply();
    }

    @Override
    public long getFirstAttemptTime(long defaultValue) {
        return prefs.getLong(KEY_PANO_FIRST_ATTEMPT_TIME, defaultValue);
    }

    @Override
    public void setFirstAttemptTime(long time) {
        prefs.edit().putLong(KEY_PANO_FIRST_ATTEMPT_TIME, time).apply();
    }

    @Override
    public boolean isPanoEnabled(boolean defaultValue) {
        return prefs.getBoolean(KEY_PANO_ENABLED, defaultValue);
    }

    @Override
    public void setPanoEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_PANO_ENABLED, enabled).apply();
    }

    // The clip played last, reported on the next start.

    public String getEventName() {
        // Clip strings read as null and clip times as 0 when unset, as after clearClipEvent().
        return prefs.getString(KEY_CLIP_EVENT_NAME, null);
    }

    public String getContentId() {
        return prefs.getString(KEY_CLIP_CONTENT_ID, null);
    }

    public String getEventLabel() {
        return prefs.getString(KEY_CLIP_EVENT_LABEL, null);
    }

    public String getPlayContext() {
        return prefs.getString(KEY_CLIP_PLAY_CONTEXT, null);
    }

    public String getPlayMode() {
        return prefs.getString(KEY_CLIP_PLAY_MODE, null);
    }

    public String getSourceId() {
        return prefs.getString(KEY_CLIP_SOURCE_ID, null);
    }

    /**
     * A returned 0 stands for both a stored 0 and no stored time.
     */
    public long getStartTime() {
        return prefs.getLong(KEY_CLIP_START_TIME, 0L);
    }

    public long getEndTime() {
        return prefs.getLong(KEY_CLIP_END_TIME, 0L);
    }

    public long getPlayedTime() {
        return prefs.getLong(KEY_CLIP_PLAYED_TIME, 0L);
    }

    /**
     * Forgets the stored clip once it has been reported.
     */
    public void clearClipEvent() {
        // One editor removes every clip key, so the old clip's values disappear in a single
        // commit.
        prefs.edit()
                .remove(KEY_CLIP_EVENT_NAME)
                .remove(KEY_CLIP_CONTENT_ID)
                .remove(KEY_CLIP_EVENT_LABEL)
                .remove(KEY_CLIP_PLAY_CONTEXT)
                .remove(KEY_CLIP_PLAY_MODE)
                .remove(KEY_CLIP_SOURCE_ID)
                .remove(KEY_CLIP_START_TIME)
                .remove(KEY_CLIP_END_TIME)
                .remove(KEY_CLIP_PLAYED_TIME)
                .apply();
    }

    // Notification ids of join requests, per club.

    public synchronized void saveJoinRequest(String clubId, int notificationId) {
        // Ids are stored as strings in a set, so saving id 7 twice for the same club keeps one
        // "7".
        Set<String> ids = new HashSet<>(getNotificationIds(clubId));
        ids.add(String.valueOf(notificationId));
        // This method and clearNotification are both synchronized on the instance, so their
        // read-modify-write steps do not interleave.
        prefs.edit().putStringSet(KEY_CLUB_NOTIFICATIONS_PREFIX + clubId, ids).apply();
    }

    public Set<String> getNotificationIds(String clubId) {
        // Returns a copy, so callers may change it without touching the stored set; an unknown
        // club gives an empty set.
        return new HashSet<>(prefs.getStringSet(KEY_CLUB_NOTIFICATIONS_PREFIX + clubId, new HashSet<String>()));
    }

    public void clearNotificationIds(String clubId) {
        // Drops the club's whole set at once, whereas clearNotification removes a single id.
        prefs.edit().remove(KEY_CLUB_NOTIFICATIONS_PREFIX + clubId).apply();
    }

    /**
     * Removes the id from whichever club it was stored for.
     */
    public synchronized void clearNotification(int notificationId) {
        String id = String.valueOf(notificationId);
        SharedPreferences.Editor editor = prefs.edit();
        // Scans every stored key, since the club holding the id is not known; the instanceof check
        // skips non-set values whose key shares the prefix.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_CLUB_NOTIFICATIONS_PREFIX) && entry.getValue() instanceof Set) {
                Set<String> ids = new HashSet<>(prefs.getStringSet(entry.getKey(), new HashSet<String>()));
                // Only sets that held the id are rewritten, and an id stored under two clubs
                // leaves both, e.g. 7 in club_notifications_1 and club_notifications_2.
                if (ids.remove(id)) {
                    editor.putStringSet(entry.getKey(), ids);
                }
            }
        }
        // If no set held the id, this applies an empty edit and nothing changes.
        editor.apply();
    }
}
