// Stand-in for the AMap 3D map SDK (the real map is a native renderer): a circle the map keeps.
package com.amap.api.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    /**
     * Only the center and radius are kept here; AMap circles also keep the fill color, stroke
     * color and stroke width.
     */
    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public boolean contains(LatLng p) {
        return com.amap.api.maps.AMapUtils.calculateLineDistance(center, p) <= radius;
    }
}
