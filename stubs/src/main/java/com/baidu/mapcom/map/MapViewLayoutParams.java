// Stand-in for com.baidu.mapcom.map.MapViewLayoutParams of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: where a view is placed on the map.
package com.baidu.mapcom.map;

import android.graphics.Point;
import android.view.ViewGroup;

import com.baidu.mapcom.model.LatLng;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {

    public enum ELayoutMode {
        mapMode,
        absoluteMode
    }

    public enum ETouchMode {
        click,
        none
    }

    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 5;
    public static final int ALIGN_CENTER_HORIZONTAL = 4;
    public static final int ALIGN_TOP = 48;
    public static final int ALIGN_BOTTOM = 80;
    public static final int ALIGN_CENTER_VERTICAL = 16;

    public LatLng position;
    public Point point;
    public ELayoutMode layoutMode;
    public ETouchMode touchMode;
    public int xOffset;
    public int yOffset;
    public float alignX;
    public float alignY;

    MapViewLayoutParams(int width, int height) {
        super(width, height);
    }

    public static final class Builder {
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;
        private LatLng position;
        private Point point;
        private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
        private ETouchMode touchMode = ETouchMode.none;
        private int xOffset;
        private int yOffset;
        private float alignX = 0.5f;
        private float alignY = 1f;

        public Builder width(int width) { this.width = width; return this; }
        public Builder height(int height) { this.height = height; return this; }
        public Builder position(LatLng position) { this.position = position; return this; }
        public Builder point(Point point) { this.point = point; return this; }
        public Builder layoutMode(ELayoutMode mode) { this.layoutMode = mode; return this; }
        public Builder touchMode(ETouchMode mode) { this.touchMode = mode; return this; }
        public Builder yOffset(int yOffset) { this.yOffset = yOffset; return this; }
        public Builder xOffset(int xOffset) { this.xOffset = xOffset; return this; }
        public Builder align(int alignX, int alignY) {
            this.alignX = alignX == ALIGN_LEFT ? 0f : alignX == ALIGN_RIGHT ? 1f : 0.5f;
            this.alignY = alignY == ALIGN_TOP ? 0f : alignY == ALIGN_BOTTOM ? 1f : 0.5f;
            return this;
        }

        public MapViewLayoutParams build() {
            MapViewLayoutParams p = new MapViewLayoutParams(width, height);
            p.position = position;
            p.point = point;
            p.layoutMode = layoutMode;
            p.touchMode = touchMode;
            p.xOffset = xOffset;
            p.yOffset = yOffset;
            p.alignX = alignX;
            p.alignY = alignY;
            return p;
        }
    }
}
