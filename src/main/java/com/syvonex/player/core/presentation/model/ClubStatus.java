/*
 * Converts club membership status strings to enum constants and back. Gson uses the same lowercase
 * values through @SerializedName, and toString returns them, so each constant prints as its wire
 * text.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum ClubStatus {

    @SerializedName("pending")
    PENDING("pending"),
    @SerializedName("joined")
    JOINED("joined"),
    @SerializedName("rejected")
    REJECTED("rejected"),
    @SerializedName("other")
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
     * Matches case-insensitively against each constant's text, so "Joined" yields JOINED. Null or
     * an unmatched string is logged as an error and falls back to OTHER rather than throwing.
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
