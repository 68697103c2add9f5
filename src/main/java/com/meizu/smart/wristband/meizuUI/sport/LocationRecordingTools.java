/*
 * Wraps GPS updates in one process-wide recorder: startRecord subscribes to fixes every second on
 * the main looper, onLocationChanged adds the distance from the previous fix and keeps each fix
 * while recording is on, and stopRecord unsubscribes. Pausing keeps the subscription but drops
 * fixes and forgets the last one, so the gap is never counted. getDistance and getRecords stay
 * readable after a stop until the next start.
 */
package com.meizu.smart.wristband.meizuUI.sport;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a run's GPS fixes: the distance between the fixes taken while recording, and the fixes
 * themselves. A pause stops both; the first fix after resuming starts a new stretch. Each fix
 * recorded goes to the listeners.
 */
public class LocationRecordingTools implements LocationListener {

    private static final long INTERVAL = 1000;
    private static LocationRecordingTools instance;

    private final LocationManager manager;
    private final List<LocationListener> listeners = new ArrayList<>();
    private final List<Location> records = new ArrayList<>();
    private Location last;
    private float distance;
    private boolean recording;

    private LocationRecordingTools(Context context) {
        // Holds the application context's service, so the singleton keeps no activity.
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationRecordingTools getInstance(Context context) {
        if (instance == null) {
            instance = new LocationRecordingTools(context);
        }
        return instance;
    }

    /** Starts a new record. */
    public void startRecord() {
        records.clear();
        distance = 0;
        last = null;
        recording = true;
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without location permission the request throws and recording stays off, so no fixes
            // are kept.
            recording = false;
        }
    }

    public void pauseRecord() {
        recording = false;
        // Clearing last means the first fix after resuming only starts a new stretch: fixes 5 m
        // apart, a pause, then fixes 4 m apart add up to 9 m.
        last = null;
    }

    public void resumeRecord() {
        recording = true;
    }

    public void stopRecord() {
        recording = false;
        manager.removeUpdates(this);
    }

    public void addListener(LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Meters run. */
    public float getDistance() {
        return distance;
    }

    public List<Location> getRecords() {
        return new ArrayList<>(records);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!recording) {
            return;
        }
        if (last != null) {
            distance += last.distanceTo(location);
        }
        last = location;
        records.add(location);
        // Iterates a copy, so a listener may add listeners while it is being called.
        for (LocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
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
}
