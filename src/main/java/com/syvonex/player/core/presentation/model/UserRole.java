/*
 * Converts user role strings to enum constants and back, using the same text for Gson through
 * @SerializedName and for toString. Any input that matches no role becomes READONLY.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum UserRole {

    @SerializedName("admin")
    ADMIN("admin"),
    /**
     * The wire text is "user", so "user" parses to READONLY, while the string "readonly" matches
     * nothing.
     */
    @SerializedName("user")
    READONLY("user"),
    @SerializedName("demouser")
    DEMO_USER("demouser");

    private static final String TAG = UserRole.class.getSimpleName();

    private String text;

    UserRole(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Compares case-insensitively with each role's text. A non-null unmatched value reaches both
     * log calls. Null reaches only the second. Either way the result is READONLY, and no exception
     * is thrown.
     */
    public static UserRole fromString(String userRole) {
        if (userRole != null) {
            for (UserRole role : UserRole.values()) {
                if (userRole.equalsIgnoreCase(role.text)) {
                    return role;
                }
            }
            Log.e(TAG, "Can't parse user role; role=" + userRole
                    + " . Setting by default role = UserRole.READONLY");
        }
        Log.e(TAG, "Can't parse user role; current user role == null; Setting by default role = UserRole.READONLY");
        return READONLY;
    }
}
