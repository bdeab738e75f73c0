/*
 * Base activity that tracks whether an active network exists and exposes shared services to
 * subclasses. onCreate checks connectivity once and then fetches the exception logger, Mixpanel
 * and toast facade from the application's CommonFactory. Between onStart and onStop, a receiver
 * listens for connectivity broadcasts. Every check stores the result and calls onNetworkEnabled or
 * onNetworkDisabled, which are empty hooks for subclasses to override. onDestroy unbinds any view
 * binding and flushes Mixpanel.
 */
package app.setup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Unbinder;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.SyvonexApplication;

import di.CommonFactory;
import app.storage.ToastFacade;
import app.util.ExceptionLogger;

@SuppressLint("Registered")
public class NetworkAwareActivity extends AppCompatActivity {

    private static final String TAG = "b";

    protected Unbinder unbinder;
    protected ExceptionLogger exceptionLogger;

    private MixpanelAPI mixpanel;

    private final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * Never changed here, so the receiver is registered on every onStart.
     */
    private boolean networkListening = true;
    private boolean networkAvailable;
    protected CommonFactory commonFactory;
    protected ToastFacade messageDisplay;

    final BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            handleConnectivityChange(NetworkAwareActivity.this, context);
        }
    };

    /**
     * Guards onStop so it unregisters only after onStart has registered.
     */
    private boolean receiverRegistered = false;

    static void handleConnectivityChange(NetworkAwareActivity instance, Context context) {
        instance.updateNetworkState(context);
    }

    /**
     * Any non-null active network counts as available; its connection state is not inspected.
     */
    private void updateNetworkState(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            networkAvailable = true;
            Log.d(TAG, "onNetworkEnabled");
            onNetworkEnabled();
        } else {
            networkAvailable = false;
            Log.d(TAG, "onNetworkDisabled");
            onNetworkDisabled();
        }
    }

    /**
     * Returns the result of the most recent connectivity check, not a live query.
     */
    public boolean isLoginVisible() {
        return networkAvailable;
    }

    protected MixpanelAPI getMixpanel() {
        return mixpanel;
    }

    protected void onNetworkDisabled() {

    }

    protected void onNetworkEnabled() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hooks fire here, before commonFactory and the services below are assigned, so overrides
        // called during onCreate cannot use them.
        updateNetworkState(this);

        SyvonexApplication application = SyvonexApplication.getInstance();
        commonFactory = application.getCommonFactory();
        exceptionLogger = commonFactory.getExceptionLogger();
        mixpanel = commonFactory.getMixpanel();
        messageDisplay = commonFactory.getToastFacade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        // Sends queued Mixpanel events before the activity goes away.
        mixpanel.flush();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (networkListening) {
            registerReceiver(networkReceiver, connectivityFilter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverRegistered) {
            unregisterReceiver(networkReceiver);
        }
    }
}
