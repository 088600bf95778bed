/*
 * Holds the southwest and northeast corners of a box; toString prints them through
 * LatLng2.toString, e.g. LatLngBounds:southwest: (1.0, 2.0) northeast: (3.0, 4.0).
 */
package org.brivirel.webviewapp.component.map.model;

public class LatLngBounds2 {

    public final LatLng2 southwest;
    public final LatLng2 northeast;

    public LatLngBounds2(LatLng2 southwest, LatLng2 northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds:" + ("southwest: " + southwest) + " " + ("northeast: " + northeast);
    }
}
