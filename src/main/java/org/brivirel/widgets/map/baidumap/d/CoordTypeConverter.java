package org.brivirel.widgets.map.baidumap.d;

import org.brivirel.widgets.map.model.MapPoint;

/**
 * Converts a point between coordinate systems: the same system gives the point back, wgs84 and
 * gcj02 convert into each other (gcj02 to wgs84 by one inverse step, metres off at most); any
 * other pair gives null.
 */
public class CoordTypeConverter {
    private static final double SEMI_MAJOR_AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    public static MapPoint convert(String from, String to, double latitude, double longitude) {
        String source = from == null ? "" : from;
        String target = to == null ? "" : to;
        if (source.equalsIgnoreCase(target)) {
            return new MapPoint(latitude, longitude);
        }
        if ("wgs84".equalsIgnoreCase(source) && "gcj02".equalsIgnoreCase(target)) {
            double[] delta = offset(latitude, longitude);
            return new MapPoint(latitude + delta[0], longitude + delta[1]);
        }
        if ("gcj02".equalsIgnoreCase(source) && "wgs84".equalsIgnoreCase(target)) {
            double[] delta = offset(latitude, longitude);
            return new MapPoint(latitude - delta[0], longitude - delta[1]);
        }
        return null;
    }

    private static double[] offset(double latitude, double longitude) {
        double x = longitude - 105.0;
        double y = latitude - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = latitude / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }
}
