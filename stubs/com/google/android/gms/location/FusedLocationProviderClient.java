// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient:
// fixes come from the device's LocationManager (GPS provider) instead of the fused provider.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * This returns the newest last-known fix across enabled providers, or null, and asks no fused
     * provider.
     */
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return Tasks.forResult(best);
    }

    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            private int count;

            @Override
            public void onLocationChanged(Location location) {
                // The listener is removed before the last fix is delivered.
                if (++count >= request.getNumUpdates()) {
                    removeLocationUpdates(callback);
                }
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(callback, listener);
        // Only GPS is used, and priority and fastest interval are ignored, unlike the fused
        // provider.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener,
                looper != null ? looper : Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
