/*
 * Plain public-field record describing a place with its coordinates; it has no behaviour.
 */
package org.brivirel.webviewapp.component.map.model;

public class PlaceInfo {

    public int type;
    public String label;
    public String name;
    public String snippet;
    public int count;
    public double latitude;
    public double longitude;
    public int level;
}
