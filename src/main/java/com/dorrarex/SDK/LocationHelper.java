/*
 * Process-wide helper that picks a coarse, low-power location provider once and tracks the latest
 * known location. getInstance creates the single instance lazily through a holder class and takes
 * the Context from the Dorrarex singleton, so that singleton must exist first. requestUpdates
 * registers a shared listener that overwrites the cached location. getLastLocation refreshes the
 * cache from the provider when it is enabled, and otherwise returns what was cached. The manager,
 * provider and cache are static and shared by all callers.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

class LocationHelper {
    private final Context context = Dorrarex.sharedInstance().getContext();

    private static LocationManager locationManager;

    private static Location lastLocation;

    /**
     * This default holds only until the constructor runs; getBestProvider then replaces it and may
     * set it to null.
     */
    private static String provider = LocationManager.NETWORK_PROVIDER;

    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            LogUtil.debug("Dorrarex", "onLocationChanged() called with: location = [" + location + "]");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.debug("Dorrarex", "onStatusChanged() called with: s = [" + provider + "], i = [" + status + "], bundle = [" + extras + "]");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.debug("Dorrarex", "onProviderEnabled() called with: s = [" + provider + "]");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.debug("Dorrarex", "onProviderDisabled() called with: s = [" + provider + "]");
        }
    };

    private LocationHelper() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低耗电
        // Passing false lets a disabled provider be chosen, which is why both methods check
        // isProviderEnabled before use.
        provider = locationManager.getBestProvider(criteria, false);
    }

    public static LocationHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 开始监听位置更新.
     */
    public void requestUpdates() {
        try {
            if (provider == null || !locationManager.isProviderEnabled(provider)) {
                return;
            }
            // Asks for updates at most every 10000 ms or 10 m of movement. The calling thread
            // needs a Looper for this overload. Exceptions, such as those from a missing location
            // permission, are caught below.
            locationManager.requestLocationUpdates(provider, 10000, 10.0f, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取到当前最新位置.
     */
    public Location getLastLocation() {
        try {
            if (provider == null || !locationManager.isProviderEnabled(provider)) {
                return lastLocation;
            }
            // getLastKnownLocation may return null, and that null then replaces any location
            // cached earlier.
            lastLocation = locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {
            e.printStackTrace();
            return lastLocation;
        }
        return lastLocation;
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so construction is lazy and
     * happens once.
     */
    private static class SingletonHolder {
        private static final LocationHelper INSTANCE = new LocationHelper();
    }
}
