/*
 * Shares one location client across the app and fans each location fix out to the registered
 * listeners. getInstance creates the manager on its first call, from the application context, and
 * wires it in as the client's listener. onStart and onStop start and stop location updates. Every
 * fix that reaches onLocationChanged goes to each listener in turn, sorted by its error code.
 */
package com.talrelia.pos.factory;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the one AMap location client and hands its fixes to the listeners: a fix with error code
 * 0 to onLocationChange, any other to onLocationError.
 */
public class AMapManager implements AMapLocationListener {
    private static AMapManager instance;

    private final AMapLocationClient client;
    /**
     * Copy-on-write, so a listener may be added while a fix is being dispatched; a listener added
     * twice is called twice.
     */
    private final List<OnAMapLocationChangeListener> listeners = new CopyOnWriteArrayList<>();

    private AMapManager(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an activity.
        client = new AMapLocationClient(context.getApplicationContext());
        client.setLocationListener(this);
    }

    public static synchronized AMapManager getInstance(Context context) {
        if (instance == null) {
            instance = new AMapManager(context);
        }
        return instance;
    }

    public void addOnAMapLocationChangeListener(OnAMapLocationChangeListener listener) {
        listeners.add(listener);
    }

    public void onStart() {
        client.startLocation();
    }

    public void onStop() {
        client.stopLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        for (OnAMapLocationChangeListener listener : listeners) {
            if (location.getErrorCode() == 0) {
                listener.onLocationChange(location);
            } else {
                listener.onLocationError(location);
            }
        }
    }

    public interface OnAMapLocationChangeListener {
        void onLocationChange(AMapLocation location);

        void onLocationError(AMapLocation location);
    }
}
