/*
 * Marker settings where Double.MAX_VALUE and Integer.MAX_VALUE mark coordinates, screen position
 * and size as unset; the anchor starts at x 0.5, y 1.
 */
package org.brivirel.webviewapp.component.map.model;

import android.graphics.Color;

public class MarkerOptions2 {

    /**
     * Setting only latitude still leaves hasLatLng true, since one unset coordinate is enough.
     */
    public double latitude = Double.MAX_VALUE;
    public double longitude = Double.MAX_VALUE;
    public int screenX = Integer.MAX_VALUE;
    public int screenY = Integer.MAX_VALUE;
    public String iconPath;
    public String coordType;
    public String title;
    public String snippet;
    public int width = Integer.MAX_VALUE;
    public int height = Integer.MAX_VALUE;
    public int priority;
    public String infoWindowTitle;
    public String infoWindowSnippet;
    public int color = Color.WHITE;
    public float scale = 1f;
    public float rotation = 0f;
    public Anchor anchor = new Anchor();

    public MarkerOptions2() {
        // Overrides Anchor's zero defaults for every new marker.
        anchor.x = 0.5f;
        anchor.y = 1f;
    }

    // true when either coordinate is still unset
    public boolean hasLatLng() {
        return latitude == Double.MAX_VALUE || longitude == Double.MAX_VALUE;
    }

    // true when either screen coordinate is still unset
    public boolean hasScreenPosition() {
        return screenX == Integer.MAX_VALUE || screenY == Integer.MAX_VALUE;
    }

    public static class Anchor {

        public float x;
        public float y;
    }
}
