/*
 * Case-sensitive checks for the two coordinate type names, gcj02 and wgs84; null matches neither.
 */
package org.brivirel.webviewapp.component.map;

/**
 * 地图坐标类型
 */
public class CoordinateType {

    public static boolean isSupported(String type) {
        return "gcj02".equals(type) || "wgs84".equals(type);
    }

    public static boolean isWgs84(String type) {
        return "wgs84".equals(type);
    }

    public static boolean isGcj02(String type) {
        return "gcj02".equals(type);
    }

}
