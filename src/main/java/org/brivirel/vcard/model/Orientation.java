package org.brivirel.vcard.model;

/**
 * The orientation of the screen a page is shown on: "portrait" or "landscape", and the angle.
 */
public class Orientation {
    private final String orientation;
    private final float angle;

    public Orientation(String orientation, float angle) {
        this.orientation = orientation;
        this.angle = angle;
    }

    public String getOrientation() {
        return orientation;
    }

    public float getAngle() {
        return angle;
    }
}
