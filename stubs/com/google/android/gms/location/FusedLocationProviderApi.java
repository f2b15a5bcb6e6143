// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi (not
// served here): hands on the platform LocationManager's fixes from its enabled network and GPS
// providers to the Play services listener, on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        forwarders.put(listener, forwarder);
        LocationManager manager = locationManager(client);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            // A provider that is off at request time is never listened to, even once switched on,
            // so with both off no fix ever arrives.
            if (manager.isProviderEnabled(provider)) {
                // Only interval is used: fastestInterval and priority are ignored, and each
                // provider's fixes arrive separately rather than fused into one stream.
                manager.requestLocationUpdates(provider, request.interval, 0, forwarder, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) locationManager(client).removeUpdates(forwarder);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
