package com.tencent.map.geolocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Tencent's location SDK (com.tencent.map.geolocation), which no registry serves:
 * fixes come from android.location. A single request answers with the newest known fix, or with
 * the next one to arrive within 30 seconds, else with an error.
 */
public class TencentLocationManager {
    public static final int ERROR_OK = 0;
    public static final int ERROR_NETWORK = 1;
    private static final long SINGLE_TIMEOUT = 30000;
    private static TencentLocationManager instance;

    private LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> updates = new HashMap<>();

    private TencentLocationManager(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) instance = new TencentLocationManager(context);
        instance.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return instance;
    }

    /** The SDK's privacy consent; the stand-in collects nothing, so there is nothing to gate. */
    public static void setUserAgreePrivacy(boolean agree) {
    }

    public void setDeviceID(Context context, String deviceId) {
    }

    @SuppressLint("MissingPermission")
    private Location lastKnown() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    /**
     * The request argument is ignored here, unlike the SDK, which applies its settings. A stored
     * fix, however old, is answered at once, where the SDK's fresh single request reports a newly
     * obtained fix.
     */
    @SuppressLint("MissingPermission")
    public int requestSingleFreshLocation(TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
        final Handler handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
        final Location known = lastKnown();
        if (known != null) {
            handler.post(() -> listener.onLocationChanged(new Fix(known), ERROR_OK, "OK"));
            return 0;
        }
        final LocationListener[] single = new LocationListener[1];
        final Runnable timeout = () -> {
            locationManager.removeUpdates(single[0]);
            listener.onLocationChanged(null, ERROR_NETWORK, "no location");
        };
        single[0] = new SimpleListener() {
            @Override
            public void onLocationChanged(Location location) {
                handler.removeCallbacks(timeout);
                locationManager.removeUpdates(this);
                listener.onLocationChanged(new Fix(location), ERROR_OK, "OK");
            }
        };
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, single[0], handler.getLooper());
        }
        handler.postDelayed(timeout, SINGLE_TIMEOUT);
        return 0;
    }

    /**
     * This returns 0 even when no provider is enabled, whereas the SDK returns a nonzero code when
     * it cannot start locating.
     */
    @SuppressLint("MissingPermission")
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        LocationListener updatesListener = new SimpleListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location), ERROR_OK, "OK");
            }
        };
        updates.put(listener, updatesListener);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0, updatesListener, Looper.getMainLooper());
        }
        final Location known = lastKnown();
        if (known != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (updates.get(listener) == updatesListener) updatesListener.onLocationChanged(known);
            });
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener updatesListener = updates.remove(listener);
        if (updatesListener != null) locationManager.removeUpdates(updatesListener);
    }

    private abstract static class SimpleListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private static class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public String getProvince() {
            return null;
        }

        public String getCity() {
            return null;
        }

        public String getDistrict() {
            return null;
        }

        @Override
        public String toString() {
            return "Fix(" + getLatitude() + "," + getLongitude() + ")";
        }
    }
}
