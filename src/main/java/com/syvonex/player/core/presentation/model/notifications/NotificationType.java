/*
 * Maps notification type strings to enum constants, ignoring case, and carries the same lowercase
 * text in SerializedName so Gson reads and writes the identical wire values. Null or unknown text
 * is logged and resolved to UNDEFINED.
 */
package com.syvonex.player.core.presentation.model.notifications;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum NotificationType {
    @SerializedName("personal")
    PERSONAL("personal"),
    @SerializedName("club")
    CLUB("club"),
    @SerializedName("undefined")
    UNDEFINED("undefined");

    private String text;

    NotificationType(String text) {
        this.text = text;
    }

    private static final String TAG = NotificationType.class.getSimpleName();

    /**
     * Example: "Club" matches CLUB without logging, and "undefined" matches UNDEFINED directly,
     * also without logging. "group" or null falls through the loop, is logged as an error and
     * returns UNDEFINED.
     */
    public static NotificationType fromString(String text) {
        if (text != null) {
            for (NotificationType b : NotificationType.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        Log.e(TAG, " Undefined NotificationType; notificationType = "+text);
        return UNDEFINED;
    }

    public String getName() {
        return text;
    }

    @Override
    public String toString() {
        // Gives the same value as getName(), so concatenation and logging show the wire text
        // rather than the constant name.
        return text;
    }

}
