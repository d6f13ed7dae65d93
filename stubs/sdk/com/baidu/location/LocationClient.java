// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the SDK is not served
// here). It hands on to Android's LocationManager: start() asks the GPS provider for updates every
// scan span and passes each fix, on the main thread, to the registered listeners as a BDLocation;
// stop() ends them. Without the location permission or a GPS provider no fix comes, as with the SDK.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            BDLocation location = new BDLocation(fix);
            for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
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

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Math.max(0, option.getScanSpan()), 0, androidListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission or no GPS provider: no fix will come.
        }
    }

    public void stop() {
        if (started) {
            locationManager.removeUpdates(androidListener);
            started = false;
        }
    }
}
