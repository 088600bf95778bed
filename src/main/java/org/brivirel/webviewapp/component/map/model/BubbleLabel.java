/*
 * Builds a TextView for a map speech bubble from public style fields, with plain or HTML text,
 * pixel text size and colour, and a ShapeDrawable background drawn by ArrowShape. ArrowShape
 * traces a rounded rectangle whose bottom edge carries a centred arrow, and it rebuilds that path
 * each time the drawable is resized. The drawable's bottom padding is widened by the arrow's
 * height so the text sits inside the body, above the arrow.
 */
package org.brivirel.webviewapp.component.map.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.brivirel.runtime.Runtime;
import org.brivirel.webviewapp.util.ColorUtil2;

public class BubbleLabel {

    public String text;
    public boolean html;
    public String textColor;
    public int textSize;
    public Rect padding;
    public String backgroundColor;
    public String gravity;
    public String hint;
    public int cornerRadius;

    public View createView(Context context) {
        // Null or empty text yields no view at all, so callers must handle a null return.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (html) {
            // The two-argument fromHtml exists only from API 24 (N), so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                view.setText(Html.fromHtml(text));
            }
        } else {
            view.setText(text);
        }

        view.setTextColor(ColorUtil2.parseColor(textColor));
        // The size is applied as raw pixels, not scaled sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ShapeDrawable background = new ShapeDrawable(new ArrowShape(cornerRadius));

        // padding must be non-null here; its bottom grows by arrowInset because the lowest
        // arrowInset pixels of the shape hold only the arrow.
        Rect bubblePadding = new Rect(padding.left, padding.top, padding.right,
                (int) (padding.bottom + ArrowShape.arrowInset));

        background.setPadding(bubblePadding);

        background.getPaint().setColor(ColorUtil2.parseColor(backgroundColor));
        background.getPaint().setAntiAlias(true);
        background.getPaint().setStyle(Paint.Style.FILL);

        view.setBackground(background);

        // A null gravity becomes the empty string, so it takes the centred default instead of
        // throwing in the string switch.
        switch (gravity == null ? "" : gravity) {
            case "left":
                view.setGravity(Gravity.START);
                break;
            case "right":
                view.setGravity(Gravity.END);
                break;
            case "center":
                view.setGravity(Gravity.CENTER);
                break;
            default:
                view.setGravity(Gravity.CENTER);
                break;
        }

        return view;
    }

    // Rounded bubble with a downward-pointing arrow at the bottom centre
    static class ArrowShape extends Shape {

        /**
         * Evaluated once, when ArrowShape is first loaded, from the Runtime context's display
         * density, so that context must exist before the first bubble is built; density 2.0 gives
         * 20.5 px.
         */
        public static final float arrowSize =
                (10 * Runtime.getInstance().getContext().getResources().getDisplayMetrics().density) + 0.5f;
        public static final float arrowInset = arrowSize;
        private float radius;
        private Path path;

        public ArrowShape(float radius) {
            this.radius = radius;
            this.path = new Path();
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onResize(float width, float height) {
            super.onResize(width, height);
            path.reset();

            // The corner arcs sit in squares of side twice the radius, shrunk so the corners plus
            // arrow fit: radius 20, height 50 and arrowInset 20.5 give 60.5 > 50, so cornerSize
            // becomes 29.5.
            float cornerSize = 2 * radius;
            if ((cornerSize + arrowInset) > height) {
                cornerSize = height - arrowInset;
            }
            if ((cornerSize + arrowSize) > width) {
                cornerSize = width - arrowSize;
            }
            // Starts at the arrow tip at bottom centre, then draws the arrow's left edge up to the
            // body's bottom line.
            path.moveTo(width / 2, height);
            path.lineTo((width / 2) - (arrowSize / 2), height - arrowInset);

            RectF r = new RectF(0f, height - arrowInset - cornerSize, cornerSize, height - arrowInset);
            // Android arc angles start at three o'clock and grow clockwise, so the arcs run
            // bottom-left, top-left, top-right, bottom-right; each arcTo first draws a straight
            // line from the current point to the arc's start, which forms the straight sides.
            path.arcTo(r, 90f, 90f);
            r.set(0, 0, cornerSize, cornerSize);
            path.arcTo(r, 180f, 90f);
            r.set(width - cornerSize, 0, width, cornerSize);
            path.arcTo(r, -90f, 90f);
            r.set(width - cornerSize, height - arrowInset - cornerSize, width, height - arrowInset);
            path.arcTo(r, 0f, 90f);
            // Right edge of the arrow; close() then returns to the tip.
            path.lineTo((width / 2) + (arrowSize / 2), height - arrowInset);
            path.close();
        }

        @Override
        public ArrowShape clone() throws CloneNotSupportedException {
            ArrowShape shape = (ArrowShape) super.clone();
            shape.radius = this.radius;
            // The path is copied so that resizing a clone resets its own path and leaves the
            // original's intact.
            shape.path = new Path(this.path);
            return shape;
        }
    }
}
