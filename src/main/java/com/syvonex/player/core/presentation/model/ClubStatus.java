package com.syvonex.player.core.presentation.model;

import android.util.Log;

import y8.c_2;

public enum ClubStatus {

    @c_2("pending")
    PENDING("pending"),
    @c_2("joined")
    JOINED("joined"),
    @c_2("rejected")
    REJECTED("rejected"),
    @c_2("other")
    OTHER("other");

    private static final String TAG = ClubStatus.class.getSimpleName();

    final private String text;

    ClubStatus(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Matches the text ignoring case. Null or unknown input is logged and mapped to OTHER, so
     * callers never receive null.
     */
    public static ClubStatus fromString(String clubStatus) {
        if (clubStatus != null) {
            for (ClubStatus cs : ClubStatus.values()) {
                if (clubStatus.equalsIgnoreCase(cs.text)) {
                    return cs;
                }
            }
        }

        Log.e(TAG, " Undefined ClubStatus; clubStatus = " + clubStatus);
        return OTHER;
    }
}
