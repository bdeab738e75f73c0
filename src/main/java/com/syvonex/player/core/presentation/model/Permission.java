package com.syvonex.player.core.presentation.model;

import android.util.Log;

import y8.c_2;

public enum Permission {

    @c_2("all")
    ALL("all"), @c_2("club")
    CLUB("club"), @c_2("admin")
    ADMIN("admin"), @c_2("undefined")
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
     * Matches the text ignoring case. Null or unknown input is logged and yields UNDEFINED, never
     * null, so callers need no null check.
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
