package com.syvonex.player.core.presentation.model;

import android.util.Log;

import y8.c_2;

public enum Provider {

    @c_2("local")
    LOCAL("local"), @c_2("facebook")
    FACEBOOK("facebook"), @c_2("undefined")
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
     * Matches the text ignoring case. Null or unknown input is logged and yields UNDEFINED instead
     * of null or an exception.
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
