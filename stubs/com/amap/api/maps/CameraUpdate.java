// Stand-in for the AMap 3D map SDK (the real map is a native renderer): a move of the map camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom; // NaN: keep the current zoom
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    CameraPosition apply(CameraPosition from) {
        if (bounds != null) {
            // the smallest web-mercator zoom that shows the whole span on a 256-pixel-wide tile
            double span = Math.max(bounds.northeast.longitude - bounds.southwest.longitude,
                    bounds.northeast.latitude - bounds.southwest.latitude);
            // Zoom depends only on the span, not on the map view's size or any padding, so it can
            // differ from the real map, which fits the bounds to the view.
            float z = span <= 0 ? 17f : (float) Math.min(19, Math.max(3, Math.floor(Math.log(360 / span) / Math.log(2))));
            return new CameraPosition(bounds.getCenter(), z, from.tilt, from.bearing);
        }
        return new CameraPosition(target != null ? target : from.target, Float.isNaN(zoom) ? from.zoom : zoom,
                from.tilt, from.bearing);
    }
}
