package com.syvonex.player.core.presentation.model;

import android.util.Log;

import y8.c_2;

public enum EventType {

    @c_2("game")
    GAME("game"), @c_2("training")
    TRAINING("training"), @c_2("other")
    OTHER("other"), @c_2("undefined")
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
     * Matches the text ignoring case. Null or unknown input is logged and yields UNDEFINED, never
     * null. OTHER comes back only for the text "other".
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
