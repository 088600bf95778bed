/*
 * Wraps a drawable, sizes it to the host view minus a padding, and clips its drawing to a rounded
 * rectangle. Each edge marked hidden moves the bounds outward by the stroke width, so a stroke
 * along that edge falls outside the view's own rectangle. StrokeInsets holds the hidden flags and
 * the width and turns them into per-edge insets. computeGravity turns the same flags into the
 * gravity that places the clip rectangle in draw. The padding, hidden-edge, width and radius
 * setters each recompute the bounds from the host view.
 */
package com.torviria.widget.edittext;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import java.util.Locale;

public class StrokeDrawable extends InsetDrawable {
    /**
     * Only bits 0x1 and 0x2 are read, in draw, to decide whether the hidden-edge insets change the
     * clip size.
     */
    private int gravity = 3;

    private StrokeInsets strokeInsets = new StrokeInsets();

    private Rect padding = new Rect();

    /**
     * Eight values, an x and a y radius for each corner, in the layout Path.addRoundRect expects.
     */
    private float[] cornerRadii = new float[8];
    private Path clipPath = new Path();

    public StrokeDrawable(Drawable drawable, int insetLeft, int insetTop, int insetRight, int insetBottom) {
        super(drawable, insetLeft, insetTop, insetRight, insetBottom);
    }

    public StrokeDrawable(Drawable drawable) {
        this(drawable, 0);
    }

    public StrokeDrawable(Drawable drawable, int inset) {
        this(drawable, inset, inset, inset, inset);
    }

    public void setPadding(Rect padding) {
        this.padding.set(padding);
        updateBounds();
    }

    private void updateBounds() {
        // Starts from the host view's size at origin 0,0, and returns early when the callback is
        // not a View, leaving the bounds as they are.
        Rect bounds = getContentBounds();
        if (bounds == null)
            return;
        // Padding shrinks the rectangle, then hidden-edge insets grow it; a 200 by 80 view with no
        // padding, width 2 and only the top hidden gives (0, -2, 200, 80).
        bounds.left += this.padding.left;
        bounds.top += this.padding.top;
        bounds.right -= this.padding.right;
        bounds.bottom -= this.padding.bottom;
        bounds.left += this.strokeInsets.getLeftInset();
        bounds.top += this.strokeInsets.getTopInset();
        bounds.right -= this.strokeInsets.getRightInset();
        bounds.bottom -= this.strokeInsets.getBottomInset();
        // setBounds calls onBoundsChange, which runs updateBounds again; the second pass computes
        // the same rectangle, so setBounds makes no further call and the recursion stops.
        setBounds(bounds);
        invalidateSelf();
    }

    public void setStrokeHidden(boolean hideLeft, boolean hideTop, boolean hideRight, boolean hideBottom) {
        this.strokeInsets.setHidden(hideLeft, hideTop, hideRight, hideBottom);
        updateBounds();
        invalidateSelf();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeInsets.setStrokeWidth(strokeWidth);
        updateBounds();
        invalidateSelf();
    }

    public void setCornerRadius(float radius) {
        this.cornerRadii[0] = radius;
        this.cornerRadii[1] = radius;
        this.cornerRadii[2] = radius;
        this.cornerRadii[3] = radius;
        this.cornerRadii[4] = radius;
        this.cornerRadii[5] = radius;
        this.cornerRadii[6] = radius;
        this.cornerRadii[7] = radius;
        updateBounds();
        invalidateSelf();
    }

    public Rect getContentBounds() {
        Drawable.Callback callback = getCallback();
        if (!(callback instanceof View))
            return null;
        View view = (View)callback;
        return new Rect(0, 0, view
                .getRight() - view.getLeft(), view.getBottom() - view.getTop());
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    // Gravity of the clip area, derived from which stroke edges are hidden.
    public int computeGravity() {
        // The horizontal and vertical parts are chosen separately. Neither edge hidden, both
        // hidden, and only the first hidden each pick their own value, while only the second
        // hidden keeps the initial one; the parts are then combined with OR.
        int horizontalGravity = 3;
        if (this.strokeInsets.hideLeft || this.strokeInsets.hideRight) {
            if (this.strokeInsets.hideLeft && this.strokeInsets.hideRight) {
                horizontalGravity = 1;
            } else if (this.strokeInsets.hideLeft && !this.strokeInsets.hideRight) {
                horizontalGravity = 5;
            }
        } else {
            horizontalGravity = 7;
        }
        int verticalGravity = 48;
        if (this.strokeInsets.hideTop || this.strokeInsets.hideBottom) {
            if (this.strokeInsets.hideTop && this.strokeInsets.hideBottom) {
                verticalGravity = 16;
            } else if (this.strokeInsets.hideTop && !this.strokeInsets.hideBottom) {
                verticalGravity = 80;
            }
        } else {
            verticalGravity = 112;
        }
        return horizontalGravity | verticalGravity;
    }

    public float[] getCornerRadii() {
        // Returns the live array, so a caller's writes change the next clip path without updating
        // the bounds.
        return this.cornerRadii;
    }

    public int getOpacity() {
        Drawable drawable = getDrawable();
        int opacity = drawable.getOpacity();
        if (opacity == -2)
            return -2;
        return this.strokeInsets.equals(new Rect(0, 0, 0, 0)) ? opacity : -3;
    }

    protected void onBoundsChange(Rect bounds) {
        updateBounds();
        if (getDrawable() != null)
            getDrawable().setBounds(bounds);
    }

    public int getIntrinsicWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    public void draw(Canvas canvas) {
        if (this.clipPath == null)
            this.clipPath = new Path();
        Drawable drawable = getDrawable();
        Rect outerBounds = new Rect();
        Rect bounds = getBounds();
        int boundsWidth = bounds.width();
        // With bit 0x1 set, the left and right insets are added; they are zero or negative, so a
        // width of 204 becomes 200 when both sides are hidden at width 2.
        if ((this.gravity & 0x1) != 0)
            boundsWidth += this.strokeInsets.getLeftInset() + this.strokeInsets.getRightInset();
        int boundsHeight = bounds.height();
        if ((this.gravity & 0x2) != 0)
            boundsHeight += this.strokeInsets.getTopInset() + this.strokeInsets.getBottomInset();
        // Places a rectangle of that size inside the bounds using the gravity computed from the
        // hidden edges, not the gravity field.
        Gravity.apply(computeGravity(), boundsWidth, boundsHeight, bounds, outerBounds, getLayoutDirection());
        if (outerBounds.width() > 0 && outerBounds.height() > 0) {
            canvas.save();
            RectF outerRect = new RectF(outerBounds);
            this.clipPath.reset();
            // The clip sits between save and restore, so it does not affect later drawing on the
            // same canvas.
            this.clipPath.addRoundRect(outerRect, this.cornerRadii, Path.Direction.CW);
            canvas.clipPath(this.clipPath);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public int getLayoutDirection() {
        // Direction comes from the default locale, not from the host view's own layout direction.
        Locale locale = Locale.getDefault();
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }

    public static class StrokeInsets {
        private boolean hideLeft;

        private boolean hideTop;

        private boolean hideRight;

        private boolean hideBottom;

        private int strokeWidth;

        public void setHidden(boolean hideLeft, boolean hideTop, boolean hideRight, boolean hideBottom) {
            this.hideLeft = hideLeft;
            this.hideTop = hideTop;
            this.hideRight = hideRight;
            this.hideBottom = hideBottom;
        }

        public void setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public int getLeftInset() {
            // A hidden edge gives minus the stroke width and a shown edge 0, so insets never push
            // the bounds inward.
            return this.hideLeft ? -this.strokeWidth : 0;
        }

        public int getTopInset() {
            return this.hideTop ? -this.strokeWidth : 0;
        }

        public int getRightInset() {
            return this.hideRight ? -this.strokeWidth : 0;
        }

        public int getBottomInset() {
            return this.hideBottom ? -this.strokeWidth : 0;
        }

        public String toString() {
            return "StrokeRect{strokeWidth=" + this.strokeWidth + ", hideLeft=" + this.hideLeft +
                    ", hideTop=" + this.hideTop + ", hideRight=" + this.hideRight + ", hideBottom=" + this.hideBottom + ",\n " + "left=" +
                    getLeftInset() + ", top=" + getTopInset() + ", right=" +
                    getRightInset() + ", bottom=" + getBottomInset() + "}";
        }
    }
}
