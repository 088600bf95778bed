package com.torviria.core.a;

import android.view.View;

import com.torviria.core.shape.RoundRectPathUtils;

/** Rounds a view's corners ({@link RoundRectPathUtils#setRoundCorner}) under this package's short name. */
public class b_2 {

    /** Width or height 0 means the view's own; each flag rounds one corner. */
    public static boolean a(View view, float width, float height, float radius, boolean leftTop,
            boolean rightTop, boolean leftBottom, boolean rightBottom) {
        return RoundRectPathUtils.setRoundCorner(view, width, height, radius, leftTop, rightTop, rightBottom, leftBottom);
    }
}
