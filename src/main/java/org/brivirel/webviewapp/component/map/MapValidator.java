package org.brivirel.webviewapp.component.map;

import java.util.List;

import org.brivirel.webviewapp.component.map.model.LatLng2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the attribute values a page hands to the map before they reach the map SDK. Each check
 * throws IllegalArgumentException, which the Map component catches per attribute.
 */
public class MapValidator {

    public static void checkPoints(List<LatLng2> points) {
        // a line needs two points
        checkPoints(points, 2);
    }

    public static void checkPolygonPoints(List<LatLng2> points) {
        // a polygon needs three corners
        checkPoints(points, 3);
    }

    public static void checkCallout(String callout) {
        JSONObject json = parse(callout, "callout");
        String display = json.optString("display", "BYCLICK");
        if (!"BYCLICK".equals(display) && !"ALWAYS".equals(display)) {
            throw new IllegalArgumentException("callout display must be BYCLICK or ALWAYS: " + display);
        }
        checkTextAlign(json);
    }

    public static void checkLabel(String label) {
        checkTextAlign(parse(label, "label"));
    }

    private static void checkPoints(List<LatLng2> points, int minCount) {
        if (points == null || points.size() < minCount) {
            throw new IllegalArgumentException("at least " + minCount + " points are needed");
        }
        for (LatLng2 point : points) {
            // a missing coordinate arrives as NaN, which fails both ranges
            if (!(point.latitude >= -90 && point.latitude <= 90)
                    || !(point.longitude >= -180 && point.longitude <= 180)) {
                throw new IllegalArgumentException("invalid point " + point);
            }
        }
    }

    private static JSONObject parse(String value, String name) {
        try {
            return new JSONObject(value);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException(name + " is no JSON object: " + value);
        }
    }

    private static void checkTextAlign(JSONObject json) {
        String textAlign = json.optString("textAlign", "center");
        if (!"left".equals(textAlign) && !"right".equals(textAlign) && !"center".equals(textAlign)) {
            throw new IllegalArgumentException("textAlign must be left, right or center: " + textAlign);
        }
    }
}
