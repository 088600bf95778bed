/*
 * Polyline settings with LatLng2 points, a colour string, optional texture, width, z-order and
 * dotted and geodesic flags.
 */
package org.brivirel.webviewapp.component.map.model;

import java.util.List;

public class PolylineOptions2 {

    public List<LatLng2> points;
    public String color;
    public String texture;
    public int width;
    public int zIndex;
    public boolean dottedLine;
    public boolean geodesic;
}
