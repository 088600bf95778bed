package com.torviria.core.shape;

import android.graphics.Canvas;
import android.view.View;

/** The system's night-mode switch of a view or canvas (see ReflectUtils.setNightMode). */
public class ApiFeature {

    public static void applyFeature(View view, int mode) {
        ReflectUtils.setNightMode(view, mode);
    }

    public static void applyToView(View view, int mode) {
        ReflectUtils.setNightMode(view, mode);
    }

    public static void applyToCanvas(Canvas canvas, int mode) {
        ReflectUtils.setNightMode(canvas, mode);
    }
}
