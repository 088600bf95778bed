/*
 * Builds rounded-rectangle Paths and installs them as a view's clipping outline. setRoundCorner
 * attaches a ViewOutlineProvider; on each outline query it sizes the rectangle from the given or
 * current view dimensions and asks getG2RoundCornerPath for the shape. That method draws each
 * chosen corner as a cubic, a 40-degree circular arc and a second cubic, spreading the corner over
 * 1.3 radii of each edge. When the rectangle is too small for that, it hands the same Path to
 * getNormalCornerPath, which uses plain quarter arcs. Callers may pass a Path to reuse, and it is
 * reset first.
 */
package com.torviria.core.shape;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundRectPathUtils {

    /**
     * A width and height of 0 make the outline follow the view's current size, with all four
     * corners rounded.
     */
    public static boolean setRoundCorner(View child, float radius) {
        return setRoundCorner(child, 0, 0, radius, true, true, true, true);
    }

    public static boolean setRoundCorner(View child, float width, float height, float radius, boolean tLRound,
                                           boolean tRRound, boolean bRRound, boolean bLRound) {
        if(child == null) {
            return false;
        }

        // The provider keeps one Path and rebuilds it on every getOutline call, so with a width or
        // height of 0 or less the outline tracks later size changes.
        child.setOutlineProvider(new ViewOutlineProvider() {
            private Path path = new Path();

            @Override
            public void getOutline(View view, Outline outline) {
                float w = width;
                if (w <= 0) {
                    w = view.getWidth();
                }

                float h = height;
                if (h <= 0) {
                    h = view.getHeight();
                }
                getG2RoundCornerPath(path, 0, 0, w, h, radius, tLRound, tRRound, bRRound, bLRound);
                // The path outline is used only when the path is non-empty and the API level is at
                // least S_V2; otherwise setRoundRect gives a circular round rect with all four
                // corners rounded, whatever the corner flags say.
                if (!path.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                    outline.setPath(path);
                    outline.setAlpha(0.99f);
                    return;
                }
                outline.setRoundRect(0, 0, (int) w, (int) h, radius);
            }
        });
        // Clipping is turned on only for a positive radius, so radius 0 installs the provider
        // without clipping.
        child.setClipToOutline(radius > 0);
        return true;
    }
    
    /**
     * Rounded rectangle path with circular corners; a corner whose flag is false is a right angle.
     *
     * @return the path, or null if right is left of left or bottom is above top
     */
    public static Path getNormalCornerPath(Path normalPath, float left, float top, float right, float bottom,
                                                  float radius, boolean tLRound,
                                                  boolean tRRound, boolean bRRound, boolean bLRound) {
        // A null Path is replaced by a new one; a supplied Path is reset, so any contours it held
        // are lost.
        if(normalPath == null) {
            normalPath = new Path();
        }
        normalPath.reset();
        // Width and height are truncated to int, so the clamp below works on whole pixels: a
        // rectangle 40.7 pixels tall counts as 40.
        int width = (int) (right - left);
        int height = (int) (bottom - top);

        // Returns null for inverted bounds, after the passed Path has already been reset; the G2
        // method instead returns an empty Path.
        if (width < 0 || height < 0) {
            DebugLog.debug("getNormalCornerPath is  null");
            return null;
        }

        // Clamps the radius to half the shorter side so opposite corners cannot overlap: a 100 by
        // 40 rectangle with radius 30 gives 60 > 40, so the radius becomes 20.
        if(2 * radius > width || 2 * radius > height) {
            radius = Math.min(width, height) / 2.0f;
            DebugLog.debug("normal corner path radius max is " + radius);
        }

        // The outline starts on the left edge one radius below the top and runs clockwise on
        // screen: top-left, top-right, bottom-right, bottom-left.
        normalPath.moveTo(left, top + radius);

        //top-left corner
        if (tLRound) {
            // arcTo without forceMoveTo joins the current point to the arc's start with a line, so
            // each corner connects to the edge drawn before it.
            normalPath.arcTo(new RectF(left, top, left + 2 * radius, top + 2 * radius), 180, 90);
        } else {
            // A square corner goes out to the corner point and then one radius along the next
            // edge, ending where the arc would, so the following lineTo is the same in both
            // branches.
            normalPath.lineTo(left, top);
            normalPath.lineTo(left + radius, top);
        }

        //top-right corner
        normalPath.lineTo(right - radius, top);
        if (tRRound) {
            normalPath.arcTo(new RectF(right - 2 * radius, top, right, top + 2 * radius), 270, 90);
        } else {
            normalPath.lineTo(right, top);
            normalPath.lineTo(right, top + radius);
        }

        //bottom-right corner
        normalPath.lineTo(right, bottom - radius);
        if (bRRound) {
            normalPath.arcTo(new RectF(right - 2 * radius, bottom - 2 * radius, right, bottom), 0, 90);
        } else {
            normalPath.lineTo(right, bottom);
            normalPath.lineTo(right - radius, bottom);
        }

        //bottom-left corner
        normalPath.lineTo(left + radius, bottom);
        if (bLRound) {
            normalPath.arcTo(new RectF(left, bottom - 2 * radius, left + 2 * radius, bottom), 90, 90);
        } else {
            normalPath.lineTo(left, bottom);
            normalPath.lineTo(left, bottom - radius);
        }

        // Returns to the start point so the left edge is drawn before close().
        normalPath.lineTo(left, top + radius);
        normalPath.close(); // Make sure we connect back to the start

        return normalPath;
    }

    /**
     * G2 round corner path.
     * @return G2 round corner path
     */
    public static Path getG2RoundCornerPath(float left, float top, float right,
                                               float bottom, float radius) {
        // These convenience overloads pass a null Path, so each call allocates a new one.
        return getG2RoundCornerPath(null, left, top, right, bottom, radius, true, true, true, true);
    }

    /**
     * G2 round corner path.
     * @return G2 round corner path
     */
    public static Path getG2RoundCornerPath(float left, float top, float right,
                                               float bottom, float radius, boolean tLRound,
                                               boolean tRRound, boolean bRRound, boolean bLRound) {
        return getG2RoundCornerPath(null, left, top, right, bottom, radius, tLRound, tRRound, bRRound, bLRound);
    }

    /**
     * G2 round corner path. Falls back to the normal corner path when the bounds are
     * smaller than 2.6 times the radius.
     * @return G2 round corner path
     */
    public static Path getG2RoundCornerPath(Path g2Path, float left, float top, float right,
                                               float bottom, float radius, boolean tLRound,
                                               boolean tRRound, boolean bRRound, boolean bLRound) {
        // A supplied Path is reused after reset, which lets setRoundCorner's provider avoid
        // allocating in getOutline.
        if(g2Path == null) {
            g2Path = new Path();
        }
        g2Path.reset();
        float width = right - left;
        float height = bottom - top;
        float k = radius;
        // Inverted bounds return the reset, empty Path rather than null, which setRoundCorner's
        // isEmpty check then routes to setRoundRect.
        if (width < 0 || height < 0) {
            DebugLog.debug("getG2RoundConerPath is  null");
            return g2Path;
        }

        // Each rounded corner spans 1.3 radii along both of its edges, so every side needs at
        // least 2.6 radii; otherwise the normal path is drawn into the same Path. For a 100 by 50
        // rectangle, radius 20 gives 52 > 50 and falls back, while radius 15 gives 39 and stays
        // G2.
        if(2.6f * radius > width || 2.6f * radius > height) {
            DebugLog.debug("Return to normal rounded corners, g2 corner path radius max is " + radius);
            return getNormalCornerPath(g2Path, left, top, right, bottom, radius, tLRound, tRRound, bRRound, bLRound);
        }

        // 25 degrees in radians
        double firstRadian = 0.4363323129985824;
        // firstRadianX and firstRadianY are the offsets from a corner of the bounds to the point
        // 25 degrees into that corner's quarter circle, about 0.094 and 0.577 times k. With radius
        // 10 the top-left point is (left+0.94, top+5.77), exactly where the 205-degree arc begins.
        float firstRadianX = (float) (k - Math.cos(firstRadian) * k);
        float firstRadianY = (float) (k - Math.sin(firstRadian) * k);

        // The corner curve begins 1.3 radii from the corner along each edge, instead of the single
        // radius the normal path uses.
        float tmp = 1.30f;

        //move to start
        g2Path.moveTo(left, top + radius * tmp);

        //LTRound
        if (tLRound) {
            // The first cubic starts 1.3 radii below the top, with control points 0.55 radii up
            // the edge and 0.01 radii left of its end. With radius 10 it runs from (left, top+13)
            // via (left, top+7.5) and (left+0.84, top+5.77) to (left+0.94, top+5.77), the arc's
            // start.
            float lTRoundControlPoint1X = left;
            float lTRoundControlPoint1Y = top + radius * tmp;
            lTRoundControlPoint1Y = lTRoundControlPoint1Y - 0.55f * radius;

            float lTRoundControlPoint2X = left + firstRadianX;
            float lTRoundControlPoint2Y = top + firstRadianY;
            lTRoundControlPoint2X = lTRoundControlPoint2X - 0.01f * radius;

            float lTRoundControlPoint3X = left + firstRadianX;
            float lTRoundControlPoint3Y = top + firstRadianY;

            g2Path.cubicTo(lTRoundControlPoint1X, lTRoundControlPoint1Y, lTRoundControlPoint2X, lTRoundControlPoint2Y, lTRoundControlPoint3X, lTRoundControlPoint3Y);

            //arc
            g2Path.arcTo(new RectF(left, top, left + 2 * radius, top + 2 * radius), 205, 40);

            // The 205-to-245-degree arc covers only the middle 40 degrees of the quarter circle
            // and ends at (left+firstRadianY, top+firstRadianX). The second cubic starts there,
            // mirrors the first across the corner's diagonal, and ends 1.3 radii along the top
            // edge, at (left+13, top) for radius 10.
            float lTRoundControlPoint4X = left + firstRadianY;
            float lTRoundControlPoint4Y = top + firstRadianX;
            lTRoundControlPoint4Y = lTRoundControlPoint4Y - 0.01f * radius;

            float lTRoundControlPoint5X = left + tmp * radius;
            float lTRoundControlPoint5Y = top;
            lTRoundControlPoint5X = lTRoundControlPoint5X - 0.55f * radius;

            float lTRoundControlPoint6X = left + tmp * radius;
            float lTRoundControlPoint6Y = top;

            g2Path.cubicTo(lTRoundControlPoint4X, lTRoundControlPoint4Y, lTRoundControlPoint5X, lTRoundControlPoint5Y, lTRoundControlPoint6X, lTRoundControlPoint6Y);
        } else {
            // A square corner goes to the corner point and on to 1.3 radii along the top, the same
            // point where the rounded branch ends.
            g2Path.lineTo(left, top);
            g2Path.lineTo(left + tmp * radius, top);
        }

        //RTRound
        float rTRoundControlPoint1X = right - tmp * radius;
        // The straight top edge stops 1.3 radii before the right side, where the top-right corner
        // begins.
        float rTRoundControlPoint1Y = top;
        g2Path.lineTo(rTRoundControlPoint1X, rTRoundControlPoint1Y);

        // The other three corners repeat the top-left pattern mirrored: cubic in, an arc over the
        // middle 40 degrees of the quarter, cubic out. Their arcs run 295 to 335 here, then 25 to
        // 65 and 115 to 155.
        if (tRRound) {
            float rTRoundControlPoint2X = right - tmp * radius;
            float rTRoundControlPoint2Y = top;
            rTRoundControlPoint2X = rTRoundControlPoint2X + 0.55f * radius;

            float rTRoundControlPoint3X = right - firstRadianY;
            float rTRoundControlPoint3Y = top + firstRadianX;
            rTRoundControlPoint3Y = rTRoundControlPoint3Y - 0.01f * radius;

            float rTRoundControlPoint4X = right - firstRadianY;
            float rTRoundControlPoint4Y = top + firstRadianX;
            g2Path.cubicTo(rTRoundControlPoint2X, rTRoundControlPoint2Y, rTRoundControlPoint3X, rTRoundControlPoint3Y, rTRoundControlPoint4X, rTRoundControlPoint4Y);

            //arc
            g2Path.arcTo(new RectF(right - 2 * radius, top, right, top + 2 * radius), 295, 40);

            float rTRoundControlPoint6X = right - firstRadianX;
            float rTRoundControlPoint6Y = top + firstRadianY;
            rTRoundControlPoint6X = rTRoundControlPoint6X + 0.01f * radius;

            float rTRoundControlPoint7X = right;
            float rTRoundControlPoint7Y = top + tmp * radius;
            rTRoundControlPoint7Y = rTRoundControlPoint7Y - 0.55f * radius;

            float rTRoundControlPoint8X = right;
            float rTRoundControlPoint8Y = top + tmp * radius;

            g2Path.cubicTo(rTRoundControlPoint6X, rTRoundControlPoint6Y, rTRoundControlPoint7X, rTRoundControlPoint7Y, rTRoundControlPoint8X, rTRoundControlPoint8Y);
        } else {
            g2Path.lineTo(right, top);
            g2Path.lineTo(right, top + tmp * radius);
        }

        //RBRound
        float rBRoundControlPoint1X = right;
        float rBRoundControlPoint1Y = bottom - tmp * radius;
        g2Path.lineTo(rBRoundControlPoint1X, rBRoundControlPoint1Y);

        if (bRRound) {
            float rBRoundControlPoint2X = right;
            float rBRoundControlPoint2Y = bottom - tmp * radius;
            rBRoundControlPoint2Y = rBRoundControlPoint2Y + 0.55f * radius;

            float rBRoundControlPoint3X = right - firstRadianX;
            float rBRoundControlPoint3Y = bottom - firstRadianY;
            rBRoundControlPoint3X = rBRoundControlPoint3X + 0.01f * radius;

            float rBRoundControlPoint4X = right - firstRadianX;
            float rBRoundControlPoint4Y = bottom - firstRadianY;
            g2Path.cubicTo(rBRoundControlPoint2X, rBRoundControlPoint2Y, rBRoundControlPoint3X, rBRoundControlPoint3Y, rBRoundControlPoint4X, rBRoundControlPoint4Y);

            //arc
            g2Path.arcTo(new RectF(right - 2 * radius, bottom - 2 * radius, right, bottom), 25, 40);

            float rBRoundControlPoint6X = right - firstRadianY;
            float rBRoundControlPoint6Y = bottom - firstRadianX;
            rBRoundControlPoint6Y = rBRoundControlPoint6Y + 0.01f * radius;

            float rBRoundControlPoint7X = right - tmp * radius;
            float rBRoundControlPoint7Y = bottom;
            rBRoundControlPoint7X = rBRoundControlPoint7X + 0.55f * radius;

            float rBRoundControlPoint8X = right - tmp * radius;
            float rBRoundControlPoint8Y = bottom;

            g2Path.cubicTo(rBRoundControlPoint6X, rBRoundControlPoint6Y, rBRoundControlPoint7X, rBRoundControlPoint7Y, rBRoundControlPoint8X, rBRoundControlPoint8Y);
        } else {
            g2Path.lineTo(right, bottom);
            g2Path.lineTo(right - tmp * radius, bottom);
        }

        //LBRound
        float lBRoundControlPoint1X = left + tmp * radius;
        float lBRoundControlPoint1Y = bottom;
        g2Path.lineTo(lBRoundControlPoint1X, lBRoundControlPoint1Y);

        if (bLRound) {

            float lBRoundControlPoint2X = left + tmp * radius;
            float lBRoundControlPoint2Y = bottom;
            lBRoundControlPoint2X = lBRoundControlPoint2X - 0.55f * radius;

            float lBRoundControlPoint3X = left + firstRadianY;
            float lBRoundControlPoint3Y = bottom - firstRadianX;
            lBRoundControlPoint3Y = lBRoundControlPoint3Y + 0.01f * radius;

            float lBRoundControlPoint4X = left + firstRadianY;
            float lBRoundControlPoint4Y = bottom - firstRadianX;

            g2Path.cubicTo(lBRoundControlPoint2X, lBRoundControlPoint2Y, lBRoundControlPoint3X, lBRoundControlPoint3Y, lBRoundControlPoint4X, lBRoundControlPoint4Y);

            //arc
            g2Path.arcTo(new RectF(left, bottom - 2 * radius, left + 2 * radius, bottom), 115, 40);

            float lBRoundControlPoint6X = left + firstRadianX;
            float lBRoundControlPoint6Y = bottom - firstRadianY;
            lBRoundControlPoint6X = lBRoundControlPoint6X - 0.01f * radius;

            float lBRoundControlPoint7X = left;
            float lBRoundControlPoint7Y = bottom - tmp * radius;
            lBRoundControlPoint7Y = lBRoundControlPoint7Y + 0.55f * radius;

            float lBRoundControlPoint8X = left;
            float lBRoundControlPoint8Y = bottom - tmp * radius;
            g2Path.cubicTo(lBRoundControlPoint6X, lBRoundControlPoint6Y, lBRoundControlPoint7X, lBRoundControlPoint7Y, lBRoundControlPoint8X, lBRoundControlPoint8Y);
        } else {
            g2Path.lineTo(left, bottom);
            g2Path.lineTo(left, bottom - tmp * radius);
        }
        // Runs the left edge back up to the start point before close().
        g2Path.lineTo(left, top + tmp * radius);
        DebugLog.debug("getG2RoundConerPath is  nonull");
        g2Path.close();
        return g2Path;
    }
}
