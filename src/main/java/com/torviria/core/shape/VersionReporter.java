/*
 * Debug helpers that tag views and drawables with a version label and a colored frame. One flag
 * gates the text, drawable and badge methods; it is read from the system property
 * "persist.sys.torviria.debug" when the class loads. When that flag is off, these methods return
 * their input unchanged, return "" or do nothing. getVersionPrefix and getColor map a version
 * string to the label and color that BadgeDrawable and addStrokeLayer reuse.
 */
package com.torviria.core.shape;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;

public class VersionReporter {

    /**
     * True only when the property equals exactly "1", and fixed once the class has loaded.
     */
    private static final boolean debug = SystemPropertiesUtils.getString("persist.sys.torviria.debug", "0").equals("1");
    public static CharSequence prefixVersion(CharSequence text, String version) {
        if(!debug) {
            return text;
        }
        return getVersionPrefix(version)+text;
    }

    /**
     * With debug off, a null text becomes "" rather than null.
     */
    public static String toVersionString(CharSequence text, String version) {
        if(!debug) {
            if(text == null) {
                return "";
            } else {
                return text.toString();
            }
        }
        return getVersionPrefix(version)+text;
    }

    public static String getVersionPrefix(String version) {
        if(!debug) {
            return "";
        }
        // Only prefixes are checked: "5.0.3" gives "V5" and "4.2" gives "V4", while "5.1", null or
        // empty give "V".
        if(version == null || TextUtils.isEmpty(version)) {
            return "V";
        }
        if(version.startsWith("5.0")) {
            return "V5";
        }
        if(version.startsWith("4.")) {
            return "V4";
        }
        return "V";
    }

    /**
     * Version color: blue for 5.0, red otherwise.
     */
    public static int getColor(String version) {

        // Independent of the debug flag: "5.0.x" is blue, and anything else, including null, is
        // red.
        if(version != null && !TextUtils.isEmpty(version)) {
            if (version.startsWith("5.0")) {
                return Color.BLUE;
            }
        }
        return Color.RED;
    }

    public static Drawable wrapDrawable(Drawable child, String version) {
        if(child == null) {
            return child;
        }
        if(!debug) {
            return child;
        }
        return addStrokeLayer(child, 5, getColor(version));
    }

    public static Drawable addStrokeLayer(Drawable child, int strokeWidth, int strokeColor) {
        if(child == null) {
            return child;
        }
        if(!debug) {
            return child;
        }
        // Layer 0 is the original drawable and layer 1 a stroked rectangle, so the frame is drawn
        // on top of the content.
        Drawable[] layers = new Drawable[2];
        layers[0] = child;
        GradientDrawable strokeDrawable = new GradientDrawable();
        strokeDrawable.setShape(GradientDrawable.RECTANGLE);
        strokeDrawable.setStroke(strokeWidth, strokeColor);
        layers[1] = strokeDrawable;
        return new LayerDrawable(layers);
    }

    public static Paint createPaint(String version) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor(version));
        paint.setTextSize(16.0f);
        return paint;
    }

    /** Marks the view with the widget's version badge (debug only). */
    public static void report(View view, String version) {
        attachBadge(view, getVersionPrefix(version));
    }

    /**
     * reportVersion and register both simply call report.
     */
    public static void reportVersion(View view, String version) {
        report(view, version);
    }

    public static void register(View view, String version) {
        report(view, version);
    }

    public static void attachBadge(View view, String text) {
        if(view == null) {
            return;
        }
        if(!debug) {
            return;
        }
        // The badge is built after a 33 ms delay on the view's message queue, so its bounds come
        // from the view's size at that moment, not at call time.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    BadgeDrawable badge = new BadgeDrawable(text);
                    Rect badgeBounds = new Rect();
                    view.getDrawingRect(badgeBounds);
                    // An empty drawing rect falls back to the measured size; if that is also zero,
                    // an error is logged and the badge is still added with empty bounds.
                    if (badgeBounds.width() == 0 && badgeBounds.height() == 0) {
                        if (view.getMeasuredWidth() != 0 && view.getMeasuredHeight() != 0) {
                            badgeBounds.set(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                        } else {
                            DebugLog.error("TorviRiaDebugUtils", "setTorviRiaDebugUtils ERROR !!! , badgeBounds : " + badgeBounds.toString() + " , view : " + view);
                        }
                    }
                    badge.setBounds(badgeBounds);
                    // The badge goes into the view's overlay, so it draws above the content
                    // without affecting layout, and each call adds another badge.
                    view.getOverlay().add(badge);
                }
            }
        }, 33);
    }
}
