/*
 * Single app-wide helper that finds the device position and writes it to the file cache and the
 * preferences. startLocation first saves the newest last-known fix across the enabled providers.
 * It then asks each non-passive provider for a single update through one shared listener. Every
 * fix that arrives goes through the same saveLocation, so later fixes overwrite earlier ones.
 * Coordinates are written at once, while the area name is looked up on a separate thread, so it
 * may arrive later or not at all.
 */
package com.rennemex.dianshua.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.rennemex.dianshua.utils.ACache;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the device position with the platform LocationManager and keeps it in ACache, where the
 * payment code reads it (and in the "dianshua" preferences for the Cordova pages): "latitude", "longitude" and, when a geocoder is present,
 * "province_city_district". startLocation stores the last known fix at once and asks each
 * enabled provider for one fresh fix. Without a location permission nothing is stored, so the
 * callers keep treating the position as unknown.
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final Context mContext;
    private final LocationManager mLocationManager;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            saveLocation(location);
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

    private LocationHelper(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context passed on
     * any later call is ignored.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        if (mLocationManager == null || !hasPermission()) {
            return;
        }
        // Passing true limits the list to enabled providers. An empty list means nothing is saved
        // and nothing is requested.
        List<String> providers = mLocationManager.getProviders(true);
        Location best = null;
        for (String provider : providers) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            // Keeps the fix with the largest timestamp. For example, a fix at time 1000 ms wins
            // over one at 900 ms, whichever provider gave it.
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (best != null) {
            saveLocation(best);
        }
        for (String provider : providers) {
            // The passive provider only relays fixes that other requests produce, so it gets no
            // single-update request of its own.
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // With the main looper, onLocationChanged and its file and preference writes run
                // on the main thread.
                mLocationManager.requestSingleUpdate(provider, mListener, Looper.getMainLooper());
            }
        }
    }

    private boolean hasPermission() {
        // Either fine or coarse location permission is enough to go on.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void saveLocation(final Location location) {
        ACache.get(mContext).put("latitude", String.valueOf(location.getLatitude()));
        ACache.get(mContext).put("longitude", String.valueOf(location.getLongitude()));
        // The Cordova pages' getLocation reads the "dianshua" preferences.
        mContext.getSharedPreferences("dianshua", 0).edit().putString("latitude", String.valueOf(location.getLatitude()))
                .putString("longitude", String.valueOf(location.getLongitude())).apply();
        // Without a geocoder the coordinates are still saved, but province_city_district keeps
        // whatever value it had before.
        if (!Geocoder.isPresent()) {
            return;
        }
        // Geocoder lookups can block on the network, so each save starts its own new thread for
        // the lookup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(mContext, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        // Joins province, city and district with no separator. A missing part adds
                        // nothing, so an address with no sublocality gives just province and city.
                        ACache.get(mContext).put("province_city_district", join(address.getAdminArea())
                                + join(address.getLocality()) + join(address.getSubLocality()));
                    }
                } catch (IOException e) {
                    // A failed lookup only prints the trace; the coordinates saved above stay in
                    // place.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns null into an empty string, so a missing address part does not add the text "null" to
     * the joined name.
     */
    private static String join(String part) {
        return part == null ? "" : part;
    }
}
