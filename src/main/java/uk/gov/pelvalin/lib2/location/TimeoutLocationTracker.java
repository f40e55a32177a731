/*
 * Picks one location fix for a listener, with everything running on the main looper. The
 * constructor takes the newest last-known fix younger than maxAge and posts it. Failing that, it
 * registers locationListener with every enabled provider and schedules timeoutRunnable. Both paths
 * end in deliver or the timeout, and each checks stopped and calls stop() before calling the
 * listener, so at most one callback is ever made. stop() clears every handler message and the
 * provider updates together, and because all of this runs on one looper the stopped flag needs no
 * locking.
 */
package uk.gov.pelvalin.lib2.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Finds the device location once. Tracking starts when it is built: a last-known fix younger than
 * maxAge is taken at once, otherwise every enabled provider is asked for updates and the first fix
 * is taken. With no fix within the timeout, onLocationTimeout is called instead. Either way the
 * tracker then stops; callbacks run on the main thread and never after stop().
 */
public class TimeoutLocationTracker {

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location);

        void onLocationTimeout();
    }

    private final LocationManager locationManager;
    private final OnLocationChangedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by stop() and never cleared, so a tracker serves a single fix only.
     */
    private boolean stopped;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                stop();
                listener.onLocationTimeout();
            }
        }
    };

    /**
     * @param timeout how long to wait for a fix, in milliseconds
     * @param maxAge the oldest last-known fix that is still taken, in milliseconds
     */
    public TimeoutLocationTracker(Context context, long timeout, long maxAge, OnLocationChangedListener listener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;

        List<String> providers = locationManager.getProviders(true);
        Location lastKnown = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            // A fix taken 30000 ms ago with maxAge 60000 passes, since 30000 < 60000; a fix
            // exactly maxAge old fails. Among the fixes that pass, the one with the greatest
            // getTime wins.
            if (location != null && System.currentTimeMillis() - location.getTime() < maxAge
                    && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                lastKnown = location;
            }
        }

        if (lastKnown != null) {
            // Posted, so the caller has its tracker before the callback runs.
            final Location fix = lastKnown;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        } else {
            for (String provider : providers) {
                // A minimum time and distance of zero ask for every update; the first one that
                // arrives ends tracking through deliver.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
            handler.postDelayed(timeoutRunnable, timeout);
        }
    }

    private void deliver(Location location) {
        if (!stopped) {
            stop();
            listener.onLocationChanged(location);
        }
    }

    /**
     * Stops the updates and the timeout; no callback follows.
     */
    public void stop() {
        stopped = true;
        // A null token removes every pending message, which covers both the posted last-known fix
        // and the timeout.
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(locationListener);
    }
}
