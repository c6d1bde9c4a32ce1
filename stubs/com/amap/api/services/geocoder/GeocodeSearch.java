// Stand-in for the AMap geocoding client (its server cannot be reached from here). It replaces this one class
// of the served search jar and answers reverse-geocoding from the place table in
// com.amap.api.services.core.Places; the result classes are the jar's own.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public final class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Address of a point and the places around it (within the query radius, at least 1000 m). */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        RegeocodeAddress address = new RegeocodeAddress();
        PoiItem nearest = Places.nearest(point);
        if (nearest != null) {
            address.setProvince(nearest.getProvinceName());
            address.setCity(nearest.getCityName());
            address.setDistrict(nearest.getAdName());
            address.setFormatAddress(nearest.getProvinceName() + nearest.getCityName() + nearest.getAdName() + nearest.getSnippet());
        } else {
            address.setProvince("");
            address.setCity("");
            address.setDistrict("");
            address.setFormatAddress("");
        }
        List<PoiItem> pois = new ArrayList<PoiItem>(Places.near(point, Math.max(1000, query.getRadius())));
        address.setPois(pois);
        return address;
    }

    /**
     * The lookup itself runs on the main thread when the post comes due; AMap searches on a worker
     * thread and only calls back on the main thread.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, getFromLocation(query)), 1000);
                }
            }
        });
    }
}
