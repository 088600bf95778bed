/*
 * Holds a label and stroke and fill colours as ARGB ints, both sharing one default.
 */
package org.brivirel.webviewapp.component.map.model;

public class OverlayStyle {

    public String label;
    public int strokeColor = 0x2687CEEB;
    public int fillColor = 0x2687CEEB;
}
