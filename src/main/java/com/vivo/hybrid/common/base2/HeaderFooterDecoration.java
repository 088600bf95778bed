/*
 * Draws horizontal separators between the children of a vertical PrimaryRecyclerView and reserves
 * matching space below items. Separators above the list top, after headers and after the last
 * footer each have their own switch. Header and footer positions are read from the
 * PrimaryRecyclerView, which pushes its stored switch values into this decoration when it is
 * added. Horizontal orientation gets zero offsets and no drawing.
 */
package com.vivo.hybrid.common.base2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderFooterDecoration extends RecyclerView.ItemDecoration {
    private boolean enabled;
    private boolean topDecorEnabled;
    private boolean footerDecorEnabled;
    private boolean headerDecorEnabled;
    private int orientation;
    private Paint dividerPaint;
    private int lineInset;
    private int dividerSize;

    public void setTopDecorEnabled(boolean topDecorEnabled) {
        this.topDecorEnabled = topDecorEnabled;
    }

    public void setFooterDecorEnabled(boolean footerDecorEnabled) {
        this.footerDecorEnabled = footerDecorEnabled;
    }

    public void setHeaderDecorEnabled(boolean headerDecorEnabled) {
        this.headerDecorEnabled = headerDecorEnabled;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == RecyclerView.VERTICAL) {
            // Drawing needs a paint, the enabled flag and a PrimaryRecyclerView, because the
            // visible positions and the header checks come from it.
            if (dividerPaint != null && enabled && parent instanceof PrimaryRecyclerView) {
                final int n = parent.getChildCount();
                if (n <= 0) {
                    return;
                }
                PrimaryRecyclerView rv = (PrimaryRecyclerView) parent;
                int firstPosition = rv.findFirstVisibleItemPosition();
                int lastPosition = rv.findLastVisibleItemPosition();
                int limit = n;
                // When the last visible item is a footer and footer separators are off, the last
                // child is left out of the loop.
                if (isFooterPosition(lastPosition, parent) && !footerDecorEnabled) {
                    limit -= 1;
                }
                for (int i = 0; i < limit; i++) {
                    View child = parent.getChildAt(i);
                    if (child != null) {
                        // Only the child at adapter position 0 can get a top line. Its bottom line
                        // is dropped when it is a header and header separators are off. Every
                        // other child in the loop gets a bottom line.
                        if (firstPosition == 0 && i == 0) {
                            if (topDecorEnabled) {
                                drawSeparator(c, child, true);
                            }
                            if (!isHeaderPosition(firstPosition, parent) || headerDecorEnabled) {
                                drawSeparator(c, child, false);
                            }
                        } else {
                            drawSeparator(c, child, false);
                        }
                    }
                }
            }
        }
    }

    private void drawSeparator(Canvas canvas, View child, boolean isTopLine) {
        if (child == null) {
            return;
        }
        drawSeparatorSide(canvas, child, isTopLine);
    }

    /**
     * Draws a separator side line.
     *
     * @param canvas    Canvas which needs to be drawn.
     * @param child     View that needs separator line.
     * @param isTopLine Indicates to draw separator top or bottom side.
     */
    private void drawSeparatorSide(Canvas canvas, View child, boolean isTopLine) {
        final int l = child.getLeft();
        final int t = child.getTop();
        final int r = child.getRight();
        final int b = child.getBottom();

        // Thick dividers are filled rects across the full child width, kept one pixel clear of the
        // edge. With dividerSize 4 and top 100, the top rect covers 95 to 99, and with bottom 200
        // the lower rect covers 201 to 205. Thin dividers are lines inset by lineInset at both
        // ends.
        if (dividerSize > 1) {
            if (isTopLine) {
                canvas.drawRect(l, t - 1 - dividerSize, r, t - 1, dividerPaint);
            } else {
                canvas.drawRect(l, b + 1, r, b + 1 + dividerSize, dividerPaint);
            }
        } else {
            final int startX = l + lineInset;
            final int stopX = r - lineInset;
            if (isTopLine) {
                canvas.drawLine(startX, t - 1, stopX, t - 1, dividerPaint);
            } else {
                canvas.drawLine(startX, b, stopX, b, dividerPaint);
            }
        }
    }

    public boolean isHeaderPosition(int position, RecyclerView parent) {
        // Outside a PrimaryRecyclerView, no position counts as a header or a footer.
        if (parent instanceof PrimaryRecyclerView) {
            return ((PrimaryRecyclerView) parent).isHeader(position);
        }
        return false;
    }

    public boolean isFooterPosition(int position, RecyclerView parent) {
        if (parent instanceof PrimaryRecyclerView) {
            return ((PrimaryRecyclerView) parent).isFooter(position);
        }
        return false;
    }

    /**
     * Reserves space for the separator below items in vertical orientation.
     *
     * @param outRect  RecyclerView.ItemDecoration's outRect.
     * @param position Adapter position of the item.
     * @param parent   RecyclerView the item belongs to.
     */
    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            boolean isHeader = isHeaderPosition(position, parent);
            // Position 0 gets top space only when the top separator is on. It gets bottom space
            // unless it is a header and header separators are off.
            if (position == 0) {
                outRect.set(0, (topDecorEnabled ? dividerSize : 0), 0, ((isHeader && !headerDecorEnabled) ? 0 : dividerSize));
            } else if (isHeader) {
                outRect.set(0, 0, 0, headerDecorEnabled ? dividerSize : 0);
            } else if (position == parent.getAdapter().getItemCount() - 1 && isFooterPosition(position, parent)) {
                outRect.set(0, 0, 0, footerDecorEnabled ? dividerSize : 0);
            } else {
                outRect.set(0, 0, 0, dividerSize);
            }
        } else if (orientation == RecyclerView.HORIZONTAL) {
            // Horizontal lists get no spacing. Any other orientation value leaves outRect
            // untouched.
            outRect.set(0, 0, 0, 0);
        }
    }
}
