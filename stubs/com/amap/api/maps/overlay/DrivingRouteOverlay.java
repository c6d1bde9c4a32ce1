// Stand-in for the AMap driving-route overlay (com.amap.api.maps.overlay, shipped with the AMap demo code and
// in none of the served AMap jars). It puts the route of a DrivePath on the (stand-in) map as a start marker,
// an end marker and one line through every step's points, and moves the camera over the whole route.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
    private final AMap map;
    private final DrivePath path;
    private final LatLng start;
    private final LatLng end;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> lines = new ArrayList<Polyline>();

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
        this.map = map;
        this.path = path;
        this.start = toLatLng(start);
        this.end = toLatLng(end);
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return p == null ? null : new LatLng(p.getLatitude(), p.getLongitude());
    }

    private List<LatLng> points() {
        List<LatLng> points = new ArrayList<LatLng>();
        if (start != null) {
            points.add(start);
        }
        if (path != null && path.getSteps() != null) {
            for (DriveStep step : path.getSteps()) {
                if (step.getPolyline() != null) {
                    for (LatLonPoint p : step.getPolyline()) {
                        points.add(toLatLng(p));
                    }
                }
            }
        }
        if (end != null) {
            points.add(end);
        }
        return points;
    }

    public void addToMap() {
        if (start != null) {
            markers.add(map.addMarker(new MarkerOptions().position(start).title("起点")));
        }
        if (end != null) {
            markers.add(map.addMarker(new MarkerOptions().position(end).title("终点")));
        }
        lines.add(map.addPolyline(new PolylineOptions().addAll(points())));
    }

    public void removeFromMap() {
        for (Marker m : markers) {
            m.remove();
        }
        for (Polyline l : lines) {
            l.remove();
        }
        markers.clear();
        lines.clear();
    }

    public void zoomToSpan() {
        List<LatLng> points = points();
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (LatLng p : points) {
            b.include(p);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
    }
}
