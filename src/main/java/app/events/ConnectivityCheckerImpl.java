/*
 * Reports network connectivity by asking the system's ConnectivityManager for the active network
 * on each call, with nothing cached between calls.
 */
package app.events;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system on every call whether a network connection is up.
 */
public class ConnectivityCheckerImpl implements ConnectivityChecker {
    private final Context context;

    public ConnectivityCheckerImpl(Context context) {
        // Only the application context is kept, whatever context the caller passes.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service or no active network both count as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
