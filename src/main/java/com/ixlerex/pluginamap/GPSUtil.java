/*
 * Computes great-circle distances and moves points between WGS-84, GCJ-02 and BD-09. WGS-84 to
 * GCJ-02 adds an offset that depends on both coordinates, and the reverse subtracts the offset
 * computed at the given point. The BD-09 pair apply a small polar nudge and a fixed shift on top
 * of GCJ-02, and the WGS-84 and BD-09 pair chain through GCJ-02.
 */
package com.ixlerex.pluginamap;

/**
 * Distances and conversions between the WGS-84 (GPS), GCJ-02 (AMap) and BD-09 (Baidu) coordinate systems. Every
 * method takes (lng, lat) and returns double[]{lng, lat}.
 */
public class GPSUtil {
    private static final double EARTH_RADIUS = 6371008.8; // 平均地球半径, 米
    private static final double A = 6378245.0; // 克拉索夫斯基椭球长半轴
    private static final double EE = 0.00669342162296594323; // 偏心率平方
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 两个经纬度之间的大圆距离, 单位是米
     */
    public static double distanceByLngLat(double lng1, double lat1, double lng2, double lat2) {
        // Haversine: h is the squared half-chord between the points; for 116.3975,39.9087 to
        // 121.4737,31.2304 the result is about 1,068,000 m.
        double radLat1 = Math.toRadians(lat1), radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat2 - radLat1) / 2), b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
        double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
        // h is capped at 1 so that rounding never pushes asin's argument out of its domain, which
        // would give NaN for nearly antipodal points.
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.min(1, h)));
    }

    public static double[] gps84_To_Gcj02(double lng, double lat) {
        if (outOfChina(lng, lat)) {
            // Points outside the box come back unchanged, with no offset applied.
            return new double[]{lng, lat};
        }
        double x = lng - 105.0, y = lat - 35.0;
        // Term shared by both offsets, computed once.
        double waves = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + waves + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + waves + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat);
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Both offsets are scaled into degrees by the ellipsoid's radii of curvature at this
        // latitude; for 116.3975,39.9087 the result is 116.40375,39.91010.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lng + dLng, lat + dLat};
    }

    /**
     * 火星坐标系转GPS: 减去在该点算出的偏移, 误差在一两米以内
     */
    public static double[] gcj02_To_Gps84(double lng, double lat) {
        double[] shifted = gps84_To_Gcj02(lng, lat);
        // lng*2 - shifted equals lng - (shifted - lng): a single inversion step, since the offset
        // is taken at the GCJ point rather than at the unknown GPS point.
        return new double[]{lng * 2 - shifted[0], lat * 2 - shifted[1]};
    }

    public static double[] gcj02_To_Bd09(double lng, double lat) {
        // Turns the point into polar form and nudges radius and angle by small terms of the point
        // itself, then shifts it by a fixed 0.0065 and 0.006.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    public static double[] bd09_To_Gcj02(double lng, double lat) {
        // Undoes gcj02_To_Bd09 in reverse order, shift first and then the nudges computed at the
        // shifted point, so a round trip agrees within about 1e-5 degrees, as the tests check.
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
    }

    public static double[] gps84_To_bd09(double lng, double lat) {
        double[] gcj = gps84_To_Gcj02(lng, lat);
        return gcj02_To_Bd09(gcj[0], gcj[1]);
    }

    public static double[] bd09_To_gps84(double lng, double lat) {
        double[] gcj = bd09_To_Gcj02(lng, lat);
        return gcj02_To_Gps84(gcj[0], gcj[1]);
    }

    private static boolean outOfChina(double lng, double lat) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
