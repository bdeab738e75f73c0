/*
 * Gets a device location for a fragment and passes it to a LocationProviderView, following the
 * AndroidX lifecycle. start() and ON_RESUME call startIfReady. With permission granted, it shows
 * the cached last location. When that fix is missing, older than 10 s or less accurate than 300 m,
 * it checks the location settings and asks for one high-accuracy update, and the callback shows
 * any fix that isBetterLocation accepts. The host must forward permission results (code 34) to
 * handlePermissionResult and settings-dialog results (code 35) to handleActivityResult. ON_PAUSE
 * removes the updates and clears requestInProgress.
 */
package com.syvonex.player.presentation;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.storage.ToastFacade;

import app.util.AppUtils;

import app.player.control.Lifecycle;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;


import di.CommonFactory;

public class LocationPresenter implements Lifecycle, LifecycleObserver {

    /**
     * 10 000 ms. It serves both as the maximum age of a cached fix and as the time window in
     * isBetterLocation.
     */
    private static final long MAX_LOCATION_AGE_MILLIS = TimeUnit.SECONDS.toMillis(10L);
    private static final String TAG = LocationPresenter.class.getSimpleName();

    private Fragment fragment;
    private Activity activity;
    private androidx.lifecycle.Lifecycle lifecycle;
    private LocationProviderView locationProviderView;
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private String lastLocationTime;

    private ToastFacade dataSource;

    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private LocationSettingsRequest locationSettingsRequest;
    /**
     * Set when a permission or location request starts. It is cleared after updates are removed on
     * pause, when the settings dialog is cancelled, or when settings cannot be changed. While it
     * is set, startIfReady does nothing.
     */
    private volatile boolean requestInProgress = false;
    /**
     * Set only by start(). It is cleared when the user denies permission or cancels the settings
     * dialog, so ON_RESUME alone never begins a request before start() or after such a refusal.
     */
    private boolean started;
    /**
     * Best fix so far. It is written by requestLastLocation and by isBetterLocation, and it is the
     * value passed to showLocation.
     */
    private Location lastLocation;
    /**
     * Non-null while a settings check is outstanding, which stops startLocationUpdates2 from
     * issuing a second check. Both listeners reset it.
     */
    private Task<LocationSettingsResponse> pendingSettingsTask;

    public LocationPresenter(Fragment fragment,
                             LocationProviderView locationProviderView,
                             CommonFactory commonFactory,
                             androidx.lifecycle.Lifecycle lifecycle) {
        AppUtils.checkNotNull(fragment, " Fragment for LocationPresenter can't be null");
        // requireActivity throws when the fragment is not attached, so the presenter must be built
        // after attachment.
        this.activity = fragment.requireActivity();
        AppUtils.checkNotNull(activity, " Activity for LocationPresenter can't be null");
        this.lifecycle = lifecycle;
        // Registration is what makes the ON_RESUME and ON_PAUSE methods below run. destroy()
        // removes it.
        lifecycle.addObserver(this);

        this.locationProviderView = locationProviderView;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        settingsClient = LocationServices.getSettingsClient(activity);
        this.fragment = fragment;

        dataSource = commonFactory.getToastFacade();

        initialize();
    }

    private void initialize() {
        createLocationCallback();
        createLocationRequest();
        // Must follow createLocationRequest, because the settings request embeds the current
        // locationRequest.
        buildLocationSettingsRequest();
    }

    private void startIfReady() {
        if (started && !requestInProgress) {
            if (locationProviderView == null) {
                Log.e(TAG, " Can't start LocationProvider; locationProviderView == null ");
                return;
            }
            if (fragment == null || activity == null) {
                Log.e(TAG, " Can't start LocationPresenter; Activity == null ");
                return;
            }

            // Set before branching, so repeated resume or start calls do not launch a second
            // permission prompt or last-location query while one is pending.
            requestInProgress = true;
            if (hasLocationPermission(activity)) {
                requestLastLocation(activity);
            } else {
                requestLocationPermission(fragment);
            }
        }
    }

    // Request used to check the device location settings
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        locationSettingsRequest = builder.build();
    }

    private void requestPermissionFromFragment(Fragment fragment) {
        // 34 is the permission request code handled in handlePermissionResult()
        fragment.requestPermissions(new String[]{ACCESS_FINE_LOCATION}, 34);
    }

    private void requestLocationPermission(Fragment fragment) {
        boolean shouldProvideRationale = fragment.shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION);

        // Both branches make the same request. The rationale flag only changes the log message.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            requestPermissionFromFragment(fragment);

        } else {
            Log.i(TAG, "Requesting permission");
            requestPermissionFromFragment(fragment);
        }
    }

    private boolean hasLocationPermission(Activity activity) {
        int permissionState = ContextCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the device settings against locationRequest. On success it requests updates on the
     * calling thread's looper. If a resolution is required, it opens the system dialog with
     * request code 35, whose result arrives in handleActivityResult. If settings cannot be
     * changed, it shows a long toast and clears requestInProgress. Other status codes only reset
     * pendingSettingsTask.
     */
    private void startLocationUpdates2(Activity activity) {

        if (pendingSettingsTask == null) {
            pendingSettingsTask =
                    settingsClient.checkLocationSettings(locationSettingsRequest)
                            .addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {

                                @SuppressLint("MissingPermission")
                                @Override
                                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                                    // Cleared first so that a later start can run a fresh settings
                                    // check.
                                    pendingSettingsTask = null;
                                    Log.i(TAG, "All location settings are satisfied.");
                                    if (locationCallback != null) {
                                        // Because the request asks for a single update,
                                        // locationCallback receives one result and delivery then
                                        // stops.
                                        fusedLocationClient.requestLocationUpdates(locationRequest,
                                                locationCallback, Looper.myLooper());
                                        //Looper.myLooper() == requires that the calling thread have an active Looper.
                                    } else {
                                        Log.e(TAG, "Can't request location; locationCallback == null");
                                    }
                                }
                            })
                            .addOnFailureListener(activity, new OnFailureListener() {

                                @Override
                                public void onFailure(Exception e) {
                                    pendingSettingsTask = null;
                                    int statusCode = ((ApiException) e).getStatusCode();
                                    switch (statusCode) {
                                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                            Log.i(TAG, "LocationEntity settings are not satisfied. Attempting to upgrade " +
                                                    "location settings ");
                                            try {
                                                // Show the dialog by calling startResolutionForResult(), and check the
                                                // result in handleActivityResult().
                                                ResolvableApiException rae = (ResolvableApiException) e;
                                                rae.startResolutionForResult(activity, 35);
                                            } catch (IntentSender.SendIntentException sie) {
                                                Log.i(TAG, "PendingIntent unable to execute request.");
                                            }
                                            break;
                                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                            String errorMessage = "LocationEntity settings are inadequate, and cannot be " +
                                                    "fixed here. Fix in Settings.";
                                            Log.e(TAG, errorMessage);
                                            dataSource.showText(errorMessage, Toast.LENGTH_LONG, 1);
                                            requestInProgress = false;
                                            break;
                                    }
                                }
                            });
        } else {
            Log.e(TAG, "Skipping repeating startLocationUpdates()");
        }
    }

    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                lastLocationTime = DateFormat.getTimeInstance().format(new Date());
                if (isBetterLocation(locationResult.getLastLocation())) {
                    if (locationProviderView != null)
                        locationProviderView.showLocation(lastLocation);
                }
            }
        };
    }

    private void requestLastLocation(Activity activity) {
        // The task may succeed with a null result when no cached fix exists. That case is handled
        // like a failure and falls through to a live update.
        Task<Location> locationTask = fusedLocationClient.getLastLocation();

        locationTask.addOnCompleteListener(activity, new OnCompleteListener<Location>() {

            @Override
            public void onComplete(Task<Location> task) {
                // A cached fix is first stored as lastLocation, so isBetterLocation later compares
                // live fixes against it.
                if (task.isSuccessful() && task.getResult() != null) {
                    lastLocation = task.getResult();

                    // Runs before the cached fix is shown. A stale or coarse fix is therefore
                    // displayed at once while a fresher one is requested, and the callback
                    // replaces it if accepted.
                    restartIfStale(activity, lastLocation);

                    if (locationProviderView != null) {
                        locationProviderView.showLocation(lastLocation);
                    } else {
                        Log.e(TAG, "Can't display last location; locationProviderView != null");
                    }
                } else {
                    Log.w(TAG, "getLastLocation:exception", task.getException());
                    startLocationUpdates2(activity);
                }
            }
        }).addOnFailureListener(activity, new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                // A failed task reaches both this listener and the else branch above. The
                // pendingSettingsTask guard skips the second settings check while the first is
                // still outstanding.
                startLocationUpdates2(activity);
            }
        });
    }

    private void restartIfStale(Activity activity, Location location) {
        // Example: a fix 15 s old gives 15 000 > 10 000 and triggers an update. A 3 s old fix with
        // 500 m accuracy also triggers one. A 3 s old fix with 50 m accuracy is kept and nothing
        // more is requested.
        if (System.currentTimeMillis() - location.getTime() > MAX_LOCATION_AGE_MILLIS) {
            startLocationUpdates2(activity);
        } else if (location.getAccuracy() > 300) {
            startLocationUpdates2(activity);
        }
    }

    /**
     * Returns true only for request code 35, so the host can pass other codes on to its own
     * handling.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code supplied to startResolutionForResult().
            case 35:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // startIfReady proceeds only when started is set and no request is marked
                        // in progress.
                        startIfReady();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Clearing started stops later resumes from reopening the settings dialog
                        // until start() is called again.
                        started = false;
                        requestInProgress = false;
                        Log.e(TAG, "User denied using GPS. Can't get location without GPS. ");
                        break;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true for code 34 whatever the outcome, and false for any other code.
     */
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 34:
                // An empty result leaves started and requestInProgress unchanged.
                if (grantResults.length <= 0) {
                    // If user interaction was interrupted, the permission request is cancelled and you
                    // receive empty arrays.
                    Log.i(TAG, "User interaction was cancelled.");
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted.
                    if (locationProviderView == null) {
                        Log.e(TAG, " Can't start LocationProvider; locationProviderView==null ");
                        return true;
                    }
                    // Calls requestLastLocation directly rather than startIfReady, because
                    // requestInProgress is already set from the original prompt.
                    if (activity != null) {
                        requestLastLocation(activity);
                    }
                    return true;
                } else {
                    // Permission denied.
                    started = false;
                }
                return true;

            default:
                return false;
        }
    }

    private void createLocationRequest() {
        // Asks for one high-accuracy fix, with a 500 ms interval and a 100 ms fastest interval.
        // After that single fix the fused client stops calling locationCallback.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(500);
        locationRequest.setNumUpdates(1);
        locationRequest.setFastestInterval(100);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Accepts and stores a fix when there was none before. It also accepts a fix within 10 s of
     * the stored one if its accuracy radius is smaller, and any fix more than 10 s newer
     * regardless of accuracy. Example with a stored fix of 40 m at t=0: 20 m at t=5 s is accepted,
     * 60 m at t=5 s is rejected, and 60 m at t=12 s is accepted. A null incoming fix returns
     * false.
     */
    private boolean isBetterLocation(Location location) {
        // A new location is always better than no location
        if (lastLocation == null || location == null) {
            if (lastLocation == null && location != null) {
                lastLocation = location;
                return true;
            } else {
                return false;
            }
        }

        // The age test compares the fixes' own timestamps, not the wall clock, so a delayed
        // delivery does not count as newer.
        if (lastLocation.getAccuracy() > location.getAccuracy()
                && location.getTime() - lastLocation.getTime() <= MAX_LOCATION_AGE_MILLIS) {
            lastLocation = location;
            return true;
        }
        if (location.getTime() - lastLocation.getTime() > MAX_LOCATION_AGE_MILLIS) {
            lastLocation = location;
            return true;
        }

        return false;
    }

    @Override
    public void destroy() {
        // Drops the view, fragment and activity references but does not remove location updates.
        // Later pause or start attempts only log and return.
        lifecycle.removeObserver(this);
        locationProviderView = null;
        fragment = null;
        activity = null;
    }

    @Override
    public void start() {
        // Sets started before trying, so an ON_RESUME that comes later can still begin the request
        // if this attempt could not.
        started = true;
        startIfReady();
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_RESUME)
    private void onLifecycleResume() {
        startIfReady();
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE)
    private void onLifecycleStop() {
        // Runs on ON_PAUSE, so updates stop whenever the fragment leaves the foreground.
        stopLocationUpdates();
    }

    private void stopLocationUpdates() {
        // After destroy() these guards return early, so updates are not removed and
        // requestInProgress stays as it was.
        if (locationProviderView == null) {
            Log.e(TAG, "Can't handle fragment state onPause; locationProviderView == null");
            return;
        }
        if (fragment == null) {
            Log.e(TAG, "Can't handle fragment state onPause; fragment == null");
            return;
        }

        if (locationCallback != null) {
            // Removal is asynchronous. requestInProgress is cleared only when it completes, and
            // only while an activity is still held, so the next resume can start a new request.
            Task<Void> task = fusedLocationClient.removeLocationUpdates(locationCallback);
            if (activity != null) {
                task.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        requestInProgress = false;
                    }
                });
            }
        } else {
            Log.e(TAG, "Can't remove location callback; locationCallback == null");
        }
    }
}
