/*
 * Draws a rectangle whose corners can each be rounded with one shared radius, as a filled path
 * plus an optional outline. Fill and stroke colors come from ColorStateLists resolved against the
 * current drawable state and combined with separate fill and stroke alpha factors through
 * ColorTintUtils.applyAlpha. Setters store the new value, push resolved colors into the paints
 * through updateColors where colors or width change, and then invalidate. Both paths are rebuilt
 * on every draw from the bounds minus padding, so changes to radius or corner flags only need an
 * invalidate.
 */
package com.torviria.core.shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * @PackagePath: com.torviria.core.shape
 * @Description: 可动态设置圆角的drawable
 */
public class RoundRectDrawable extends Drawable {
    /**
     * Corners whose flag is false stay square; every constructor overwrites this default.
     */
    private float radius = 10;//圆角半径
    private ColorStateList fillColor;//填充颜色
    private ColorStateList strokeColor;//描边颜色
    /**
     * These four flags go straight to RoundRectPathUtils.getG2RoundCornerPath for both the fill
     * and the stroke path.
     */
    private boolean roundTopLeft = true;//左上角是否要添加圆角
    private boolean roundTopRight = true;//右上角是否要添加圆角
    private boolean roundBottomRight = true;//右下角是否要添加圆角
    private boolean roundBottomLeft = true;//左下角是否要添加圆角
    /**
     * Fraction passed to ColorTintUtils.applyAlpha with the resolved fill color; setAlpha maps
     * 0..255 onto it.
     */
    private float fillAlpha = 1f;//填充区域透明度
    private float strokeAlpha = 1f;//描边区域透明度
    /**
     * Stroke width in pixels; a width of 0 leaves the stroke paint at width 0, and draw then skips
     * the outline.
     */
    private int strokeWidth = 0;//描边的宽度
    /**
     * Subtracted from each side of getBounds in draw, so the shape is drawn inside the padded
     * area.
     */
    private Rect padding = new Rect();//内边距
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Reused path objects that draw rebuilds on each call.
     */
    private Path fillPath;
    private Path strokePath;
    /**
     * A negative value means getIntrinsicWidth and getIntrinsicHeight defer to Drawable's default.
     */
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;

    /**
     * 默认构造方法，半径、填充颜色、描边颜色、描边宽度均为0
     **/
    public RoundRectDrawable() {
        // Radius 0, fill and stroke color 0 and stroke width 0, so nothing visible is drawn until
        // setters are called.
        this(0, 0, 0, 0);
    }

    /**
     * 圆角填充drawable
     *
     * @param radius
     * @param fillColor
     */
    public RoundRectDrawable(int radius, int fillColor) {
        this(radius, fillColor, 0, 0);
    }

    /**
     * 圆角填充和描边drawable
     *
     * @param radius
     * @param fillColor
     * @param strokeColor
     * @param strokeWidth
     */
    public RoundRectDrawable(int radius, int fillColor, int strokeColor, int strokeWidth) {
        // Fields must be assigned before initPaints, because its updateColors call reads the color
        // lists, alphas and stroke width. ColorStateList.valueOf wraps the single color in a list
        // that is not stateful.
        this.radius = radius;
        this.fillColor = ColorStateList.valueOf(fillColor);
        this.strokeColor = ColorStateList.valueOf(strokeColor);
        this.strokeWidth = strokeWidth;
        initPaints();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Only a resolved color that differs from what the paint already holds counts as a change,
        // so a state change that leaves colors the same returns false and skips the redraw.
        boolean invalidateSelf = false;
        if (fillPaint != null && fillColor != null) {
            int color = resolveColor(fillColor, state, fillAlpha);
            int currentColor = fillPaint.getColor();
            if (currentColor != color) {
                fillPaint.setColor(color);
                invalidateSelf = true;
            }
        }
        if (strokePaint != null && strokeColor != null) {
            int color = resolveColor(strokeColor, state, strokeAlpha);
            int currentColor = strokePaint.getColor();
            if (currentColor != color) {
                strokePaint.setColor(color);
                invalidateSelf = true;
            }
        }
        if (invalidateSelf) {
            invalidateSelf();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null list resolves to 0, and a state with no entry falls back to 0 through
     * getColorForState's default.
     */
    private int resolveColor(ColorStateList colorStateList, int[] state, float alpha) {
        if (colorStateList == null) {
            return 0;
        }
        int color = colorStateList.getColorForState(state, 0);
        color = ColorTintUtils.applyAlpha(color, alpha);
        return color;
    }

    /**
     * Dereferences both paints, so it may only run after initPaints has created them.
     */
    private void updateColors() {
        int[] state = getState();
        fillPaint.setColor(resolveColor(fillColor, state, fillAlpha));
        strokePaint.setColor(resolveColor(strokeColor, state, strokeAlpha));
        strokePaint.setStrokeWidth(strokeWidth);
    }

    private void initPaints() {
        // Both paints are anti-aliased so the curved corners do not show jagged edges.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPath = new Path();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePath = new Path();
        updateColors();
    }

    @Override
    public void draw(Canvas canvas) {
        ReflectUtils.setCanvasMode(canvas, 0);
        Rect rect = getBounds();
        // Example: bounds (0, 0, 100, 40) with padding 4 on every side give a drawing area of (4,
        // 4, 96, 36).
        Rect bounds = new Rect(rect.left + padding.left, rect.top + padding.top, rect.right - padding.right, rect.bottom - padding.bottom);
        int saveCount = canvas.save();
        RectF rectF = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        RoundRectPathUtils.getG2RoundCornerPath(fillPath, rectF.left, rectF.top, rectF.right, rectF.bottom, radius,
                roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);
        canvas.drawPath(fillPath, fillPaint);
        // The outline is skipped when the stroke paint's width is 0 or less.
        boolean needDrawStroke = strokePaint != null && strokePaint.getStrokeWidth() > 0;
        if (needDrawStroke) {
            RectF strokeRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
            // A stroke is centred on its path, so insetting by half the width keeps it inside the
            // area: width 4 on 0..100 puts the path at 2..98 and the painted line covers 0..100.
            strokeRect.inset(strokePaint.getStrokeWidth() / 2, strokePaint.getStrokeWidth() / 2);
            RoundRectPathUtils.getG2RoundCornerPath(strokePath, strokeRect.left, strokeRect.top, strokeRect.right, strokeRect.bottom, radius,
                    roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);
            canvas.drawPath(strokePath, strokePaint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        // Example: alpha 128 becomes about 0.502 for both stroke and fill; each setter recomputes
        // colors and invalidates on its own.
        setStrokeAlpha(alpha / 255f);
        setFillAlpha(alpha / 255f);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter goes to both paints and takes effect on the next draw; no invalidate is
        // triggered here.
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        if (intrinsicWidth < 0) {
            return super.getIntrinsicWidth();
        }
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        if (intrinsicHeight < 0) {
            return super.getIntrinsicHeight();
        }
        return intrinsicHeight;
    }

    /**
     * 设置四个方向是否需要添加圆角
     *
     * @param topLeft     左上
     * @param topRight    右上
     * @param bottomRight 右下
     * @param bottomLeft  左下
     */
    public void setRoundedCorners(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        this.roundTopLeft = topLeft;
        this.roundTopRight = topRight;
        this.roundBottomRight = bottomRight;
        this.roundBottomLeft = bottomLeft;
        invalidateSelf();
    }

    /**
     * 设置圆角半径
     *
     * @param radius
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    /**
     * 设置圆角半径
     *
     * @param radius
     */
    public void setUniformRadius(float radius) {
        setRadius(radius);
    }

    /**
     * 设置各方向的圆角半径，取最大值作为半径
     *
     * @param radii 0、1、4或8个值（8个值时为4对[X,Y]半径）
     */
    public void setRadii(float... radii) {
        // Radius becomes the largest value given. Example: (8, 0, 8, 0) sets radius 8 with
        // top-left and bottom-right rounded, the other two square. With 8 values a corner is
        // rounded only when both its x and y radius are positive; no values gives radius 0 and
        // four square corners, and any other count throws.
        float max = 0;
        for (int i = 0; i < radii.length; i++) {
            max = Math.max(radii[i], max);
        }
        this.radius = max;
        if (radii.length == 0) {
            roundTopLeft = false;
            roundTopRight = false;
            roundBottomRight = false;
            roundBottomLeft = false;
        } else if (radii.length == 1) {
            roundTopLeft = true;
            roundTopRight = true;
            roundBottomRight = true;
            roundBottomLeft = true;
        } else if (radii.length == 4) {
            roundTopLeft = radii[0] > 0f;
            roundTopRight = radii[1] > 0f;
            roundBottomRight = radii[2] > 0f;
            roundBottomLeft = radii[3] > 0f;
        } else if (radii.length == 8) {
            roundTopLeft = radii[0] > 0f && radii[1] > 0f;
            roundTopRight = radii[2] > 0f && radii[3] > 0f;
            roundBottomRight = radii[4] > 0f && radii[5] > 0f;
            roundBottomLeft = radii[6] > 0f && radii[7] > 0f;
        } else {
            throw new IllegalArgumentException("unsupported radius size");
        }
        invalidateSelf();
    }

    /**
     * 设置填充色
     *
     * @param color stateful colors
     */
    public void setFillColor(ColorStateList color) {
        // A null list resolves to color 0, so the fill is drawn transparent.
        this.fillColor = color;
        updateColors();
        invalidateSelf();
    }

    /**
     * 设置描边
     *
     * @param strokeWidth stroke width
     * @param strokeColor stroke stateful colors
     */
    public void setStroke(int strokeWidth, ColorStateList strokeColor) {
        // Width and color are applied together, and updateColors copies the new width into the
        // stroke paint.
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        updateColors();
        invalidateSelf();
    }

    /**
     * 设置描边区域Alpha，但不会改变描边范围和颜色
     *
     * @param alpha
     */
    public void setStrokeAlpha(float alpha) {
        this.strokeAlpha = alpha;
        updateColors();
        invalidateSelf();
    }

    /**
     * 设置填充区域Alpha，但不会改变填充范围和颜色
     *
     * @param alpha
     */
    public void setFillAlpha(float alpha) {
        this.fillAlpha = alpha;
        updateColors();
        invalidateSelf();
    }

    /**
     * 设置固有大小，修改固有高宽
     *
     * @param intrinsicWidth
     * @param intrinsicHeight
     */
    public void setIntrinsicSize(int intrinsicWidth, int intrinsicHeight) {
        // Passing a negative value restores the Drawable default for that dimension.
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        // Stateful when either color list is stateful, so the host view forwards state changes to
        // onStateChange.
        return super.isStateful() || (fillColor != null && fillColor.isStateful()) || (strokeColor != null && strokeColor.isStateful());
    }

    @Override
    public int getChangingConfigurations() {
        // ColorStateList.getChangingConfigurations is only available from API 23, so older
        // versions report only the drawable's own flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.getChangingConfigurations() |
                    (fillColor != null ? fillColor.getChangingConfigurations() : 0) |
                    (strokeColor != null ? strokeColor.getChangingConfigurations() : 0);
        } else {
            return super.getChangingConfigurations();
        }
    }

    @Override
    public int getOpacity() {
        // Always translucent, since rounded corners and alpha leave pixels outside the shape
        // transparent or partly visible.
        return PixelFormat.TRANSLUCENT;
    }
}
