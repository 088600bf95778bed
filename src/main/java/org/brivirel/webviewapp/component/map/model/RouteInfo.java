/*
 * Route description joining origin and destination LatLng2 points with int colour, dash and width
 * settings.
 */
package org.brivirel.webviewapp.component.map.model;

public class RouteInfo {

    public String name;
    public int color;
    public boolean dashed;
    public float width;
    public LatLng2 origin;
    public LatLng2 destination;
    public int index;
}
