/*
 * Converts visibility permission strings to enum constants and back. Gson uses the same lowercase
 * text through @SerializedName, and getName and toString both return it.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum Permission {

    @SerializedName("all")
    ALL("all"), @SerializedName("club")
    CLUB("club"), @SerializedName("admin")
    ADMIN("admin"), @SerializedName("undefined")
    UNDEFINED("undefined");

    private static final String TAG = Permission.class.getSimpleName();


    final private String text;

    Permission(String text) {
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
     * Compares each constant's text case-insensitively, so "CLUB" yields CLUB. Null or an
     * unmatched value is logged as an error and returns UNDEFINED instead of throwing.
     */
    public static Permission fromString(String permission) {
        if (permission != null) {
            for (Permission p : Permission.values()) {
                if (permission.equalsIgnoreCase(p.text)) {
                    return p;
                }
            }
        }

        Log.e(TAG, " Permission type undefined; permission = " + permission);
        return UNDEFINED;
    }
}
