/*
 * Converts account provider strings to enum constants and back, using the same lowercase text for
 * Gson through @SerializedName and for toString.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum Provider {

    @SerializedName("local")
    LOCAL("local"), @SerializedName("facebook")
    FACEBOOK("facebook"), @SerializedName("undefined")
    UNDEFINED("undefined");

    private static final String TAG = Provider.class.getSimpleName();

    final private String text;

    Provider(String text) {
        this.text = text;
    }


    @Override
    public String toString() {
        return text;
    }

    /**
     * Compares case-insensitively, so "Facebook" yields FACEBOOK. Null or an unknown provider is
     * logged as an error and becomes UNDEFINED instead of throwing.
     */
    public static Provider fromString(String provider) {
        if (provider != null) {
            for (Provider p : Provider.values()) {
                if (provider.equalsIgnoreCase(p.text)) {
                    return p;
                }
            }
        }

        Log.e(TAG, " Provider type undefined; Provider = " + provider);
        return UNDEFINED;
    }
}
