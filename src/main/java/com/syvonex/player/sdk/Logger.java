/*
 * Sends a message under the given tag to the Android log at debug level.
 */
package com.syvonex.player.sdk;

import android.util.Log;

class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
