/*
 * Reads a last known location, first from the network provider and then from GPS only if that gave
 * none. It registers itself for updates from whichever provider it queries. getLocation runs from
 * the constructor and may be called again to refresh the latitude and longitude fields.
 * stopUsingGPS removes the update requests. The class has no no-argument constructor, so it is
 * created with new rather than started by the system as a Service.
 */
package in.dorrovel.helper;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

@SuppressWarnings({"unused", "MissingPermission"})
public class GPSTracker extends Service implements LocationListener {

    // Used for the location service lookup and for the permission checks.
    private final Context context;
    protected LocationManager locationManager;
    // Latitude and longitude stay 0.0 until some provider returns a last known location.
    double latitude;
    double longitude;
    boolean isGpsEnabled = false;    // flag for GPS status
    // flag for network status
    boolean isNetworkEnabled = false;
    // Set true when either provider is enabled, even if permission is missing or no fix exists.
    boolean canGetLocation = false;
    Location location;

    public GPSTracker(Context context) {

        this.context = context;

        getLocation();
    }

    // Returns the location found, or null when neither location permission is granted. The
    // location field keeps any value from an earlier call.
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGpsEnabled || isNetworkEnabled) {
                this.canGetLocation = true;
                if (isNetworkEnabled) {


                    // Stops only when both fine and coarse permission are denied. Either grant is
                    // enough to go on.
                    if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        return null;
                    }
                    // The request asks for updates at most every 60000 ms and 10 m, with this
                    // object as the listener until stopUsingGPS. onLocationChanged is empty, so
                    // latitude and longitude change only through getLocation.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);

                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGpsEnabled) {
                    // GPS is consulted only when location is still null. If the network provider
                    // is disabled and an earlier call found a location, that earlier value is
                    // returned unchanged.
                    if (location == null) {

                        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                            return null;
                        }
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from the location manager is logged, and whatever location holds at
            // that point is returned.
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Removes this tracker's update requests, so the location manager lets go of it and its context.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    // Returns null, so any attempt to bind to this service gets no interface.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
