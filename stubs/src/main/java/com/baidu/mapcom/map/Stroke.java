// Stand-in for com.baidu.mapcom.map.Stroke of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: the outline of a shape.
package com.baidu.mapcom.map;

public class Stroke {

    public final int strokeWidth;
    public final int color;

    public Stroke(int width, int color) {
        this.strokeWidth = width;
        this.color = color;
    }
}
