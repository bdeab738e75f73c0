/*
 * Converts event type strings to enum constants and back. Gson uses the same lowercase text
 * through @SerializedName, and getName and toString both return that text.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum EventType {

    @SerializedName("game")
    GAME("game"), @SerializedName("training")
    TRAINING("training"), @SerializedName("other")
    OTHER("other"), @SerializedName("undefined")
    UNDEFINED("undefined");

    private static final String TAG = EventType.class.getSimpleName();

    final private String text;

    EventType(String text) {
        this.text = text;
    }

    public String getName() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Compares case-insensitively, so "Training" yields TRAINING. Null or unknown input is logged
     * and returns UNDEFINED, which is separate from the OTHER constant that "other" maps to.
     */
    public static EventType fromString(String eventType) {
        if (eventType != null) {
            for (EventType et : EventType.values()) {
                if (eventType.equalsIgnoreCase(et.text)) {
                    return et;
                }
            }
        }

        Log.e(TAG, "Undefined EventType; eventType = " + eventType);
        return UNDEFINED;
    }
}
