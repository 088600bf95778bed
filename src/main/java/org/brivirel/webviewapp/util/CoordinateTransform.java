/*
 * Shifts WGS-84 longitude and latitude to GCJ-02 for points inside a rough bounding box of China
 * and returns other points unchanged. transformLat and transformLng compute offset terms for the
 * point relative to 105°E, 35°N. wgs84ToGcj02 scales these by the ellipsoid's radii of curvature
 * at that latitude into degree offsets and adds them to the input.
 */
package org.brivirel.webviewapp.util;

/*
* WGS-84 与 国测局坐标系 (GCJ-02) 之间的坐标转换
*/
public class CoordinateTransform {
    /**
     * a is the ellipsoid's semi-major axis and ee its eccentricity squared, as their use in the
     * curvature radii below shows.
     */
    static double a = 6378245.0;
    static double ee = 0.00669342162296594323;
    static double pi = 3.14159265358979324;
    static double xPi = 52.35987755982988;

    /**
     * WGS-84 to GCJ-02
     * 传入的参数是 WGS84 的经纬度
     */
    public static double[] wgs84ToGcj02(double lng, double lat) {
        if (outOfChina(lng, lat)) {
            return new double[]{lng, lat};
        } else {
            double dlat = transformLat(lng - 105.0, lat - 35.0);
            double dlng = transformLng(lng - 105.0, lat - 35.0);
            double radlat = lat / 180.0 * pi;
            double magic = Math.sin(radlat);
            magic = 1 - ee * magic * magic;
            double sqrtmagic = Math.sqrt(magic);
            // Divides by the meridian radius a(1-ee)/(1-ee·sin²φ)^1.5 times π/180 to turn the
            // latitude term into degrees.
            dlat = (dlat * 180.0) / ((a * (1 - ee)) / (magic * sqrtmagic) * pi);
            // Longitude uses the parallel's radius a·cosφ/√(1-ee·sin²φ) instead.
            dlng = (dlng * 180.0) / (a / sqrtmagic * Math.cos(radlat) * pi);
            double mglat = lat + dlat;
            double mglng = lng + dlng;
            // Result order is {longitude, latitude}, the same as the argument order.
            return new double[]{mglng, mglat};
        }
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 判断是否在国内，不在国内则不做坐标转换
     */
    public static boolean outOfChina(double lng, double lat) {
        // A plain box: longitude outside 72.004–137.8347 or latitude outside 0.8293–55.8271 counts
        // as outside, and points on the borders count as inside.
        return (lng < 72.004 || lng > 137.8347) || ((lat < 0.8293 || lat > 55.8271));
    }
}
