package org.brivirel.widgets.map.model;

/** A map point: latitude (a) and longitude (c). */
public class b_2 {
    public double a;
    public double c;

    public b_2(double latitude, double longitude) {
        this.a = latitude;
        this.c = longitude;
    }
}
