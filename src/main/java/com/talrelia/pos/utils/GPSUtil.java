/*
 * Location maths in three independent, stateless methods. The first turns a GCJ-02 point back into
 * WGS-84. The second measures the distance between two points through AMap's converter. The third
 * gives the initial bearing between two points on a sphere.
 */
package com.talrelia.pos.utils;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

public class GPSUtil {
    // Krasovsky 1940 ellipsoid, on which the GCJ-02 offset is defined
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * GCJ-02 to WGS-84: the GCJ-02 offset computed at the given point is taken off it.
     */
    public static DPoint gcj02ToWgs84(double lat, double lon) {
        // The offset polynomials are evaluated relative to longitude 105 and latitude 35, so x and
        // y are degrees from that point.
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        // magic and sqrtMagic give the ellipsoid's radii of curvature at this latitude:
        // A(1-EE)/magic^1.5 along the meridian and A/sqrtMagic across it, times cos for the
        // parallel. These turn the offsets from metres into degrees.
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        // The offset is found at the GCJ-02 point itself, not at the WGS-84 point being sought,
        // and it is subtracted once.
        return new DPoint(lat - dLat, lon - dLon);
    }

    /**
     * Distance in metres between two points.
     */
    public static float calculateLineDistance(double lat1, double lon1, double lat2, double lon2) {
        return CoordinateConverter.calculateLineDistance(new DPoint(lat1, lon1), new DPoint(lat2, lon2));
    }

    /**
     * Initial bearing from the first point to the second, in degrees 0-360 clockwise from north.
     */
    public static float bearingBetweenLocations(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
        // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps this to 0-360,
        // e.g. due west, -90, becomes 270.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
