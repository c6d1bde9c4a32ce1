// Stand-in for the AMap location client (the real one is a device service that cannot run here). It replaces
// this one class of the served location jar: positions come from Android's LocationManager (GPS or network
// provider, so a run can set them), are handed to the listener as the jar's AMapLocation, and, when the option
// asks for an address, are given one from the place table in com.amap.api.services.core.Places.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation last;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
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

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                Location best = null;
                try {
                    for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                        // Only the last known fix of each provider is read, so the first result
                        // can be old, or missing on a fresh device; the real client runs a new
                        // positioning instead.
                        Location l = manager.getLastKnownLocation(provider);
                        if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                    }
                    if (!option.isOnceLocation()) {
                        long interval = Math.max(1000, option.getInterval());
                        // Repeated updates come only from the GPS provider here, whereas the real
                        // client also uses network and Wi-Fi positioning according to the option's
                        // location mode.
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, updates, Looper.getMainLooper());
                    }
                } catch (SecurityException e) {
                    fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
                    return;
                } catch (IllegalArgumentException e) {
                    // no such provider on this device
                }
                if (best != null) {
                    deliver(best);
                } else {
                    fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no position from any provider");
                }
                if (option.isOnceLocation()) stopLocation();
            }
        });
    }

    public void stopLocation() {
        started = false;
        try {
            manager.removeUpdates(updates);
        } catch (RuntimeException ignored) {
        }
    }

    public boolean isStarted() {
        return started;
    }

    public AMapLocation getLastKnownLocation() {
        return last;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void fail(int code, String info) {
        AMapLocation l = new AMapLocation("");
        l.setErrorCode(code);
        l.setErrorInfo(info);
        if (listener != null) listener.onLocationChanged(l);
    }

    private void deliver(Location location) {
        AMapLocation l = new AMapLocation(location);
        l.setErrorCode(0);
        if (option.isNeedAddress()) {
            LatLonPoint p = new LatLonPoint(location.getLatitude(), location.getLongitude());
            PoiItem nearest = Places.nearest(p);
            if (nearest != null) {
                l.setProvince(nearest.getProvinceName());
                l.setCity(nearest.getCityName());
                l.setDistrict(nearest.getAdName());
                l.setPoiName(nearest.getTitle());
                // The address is taken from the nearest entry of the local place table, not from
                // the real client's server-side reverse geocoding, so a point far from every entry
                // still gets that entry's address.
                l.setAddress(nearest.getProvinceName() + nearest.getCityName() + nearest.getAdName() + nearest.getSnippet());
            }
        }
        last = l;
        if (listener != null) listener.onLocationChanged(l);
    }
}
