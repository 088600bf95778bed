/*
 * Polygon settings with LatLng2 vertices, colours kept as strings and a z-order value.
 */
package org.brivirel.webviewapp.component.map.model;

import java.util.List;

public class PolygonOptions2 {

    public List<LatLng2> points;
    public int strokeWidth;
    public String strokeColor;
    public String fillColor;
    public int zIndex;
}
