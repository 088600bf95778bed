/*
 * Finds the free horizontal slots beside a FlowTextView's children and fills them with text.
 * computeLineBreaks snaps each visible child's top and bottom to the line grid and sorts them,
 * with the content top and a bottom bound, into breakpoints. layoutLines cuts each band between
 * breakpoints into gaps not covered by children spanning that band, then splits every gap into
 * one-line rects and records the last rect of each text line. drawText lays text into those rects
 * in order, one line each, so the three calls must run in that order over the shared fields.
 */
package org.brivirel.vcard.widgets.view.text.flowtext;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FlowTextViewHelper {
    /**
     * Child index to Point(x = snapped top, y = snapped bottom); GONE children map to null.
     */
    private Map<Integer, Point> childBounds = new HashMap<Integer, Point>();
    private List<List<Rect>> lineRects = new ArrayList<List<Rect>>();
    /**
     * Last slot of each text line; drawText uses it to find where a line limit ends.
     */
    private List<Rect> lineEndRects = new ArrayList<Rect>();
    /**
     * Null until computeLineBreaks runs; layoutLines reads it.
     */
    private List<Integer> lineBreaks = null;

    FlowTextViewHelper() {
    }

    /**
     * Builds a one-line StaticLayout with the paint and returns its first line's height, so the
     * grid follows the paint's size and font metrics.
     */
    int measureLineHeight(TextPaint paint) {
        String text = "";
        StaticLayout layout =
                new StaticLayout(text, paint, 0, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        return layout.getLineBottom(0) - layout.getLineTop(0);
    }

    void computeLineBreaks(FlowTextView textContainer,
                           int lineHeight, int heightMeasureMode) {
        // A set drops duplicate breakpoints shared by children.
        Set<Integer> lineVerticals = new HashSet<Integer>();
        lineVerticals.clear();
        childBounds.clear();
        int childCount = textContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = textContainer.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                childBounds.put(i, null);
                continue;
            }
            // Top snapped down to the grid relative to padding. Example: lineHeight 20, paddingTop
            // 10, top 55 gives 45/20*20+10 = 50.
            int top = (child.getTop() - textContainer.getPaddingTop()) / lineHeight
                    * lineHeight + textContainer.getPaddingTop();
            lineVerticals.add(top);
            int bottom = child.getBottom() - textContainer.getPaddingTop();
            if (bottom % lineHeight != 0) {
                bottom = (bottom / lineHeight + 1) * lineHeight;
            }
            bottom += textContainer.getPaddingTop();
            lineVerticals.add(bottom);
            childBounds.put(i, new Point(top, bottom));
        }
        // The content top is always a breakpoint, so text can start above the first child.
        lineVerticals.add(textContainer.getPaddingTop());
        // Without an exact height, a fixed bottom bound of 2000 is used
        if (heightMeasureMode == View.MeasureSpec.EXACTLY) {
            lineVerticals.add(textContainer.getHeight() - textContainer.getPaddingBottom());
        } else {
            lineVerticals.add(2000);
        }
        List<Integer> temp = new ArrayList<Integer>(lineVerticals);
        Collections.sort(temp);
        lineBreaks = temp;
    }

    boolean layoutLines(ViewGroup textContainer, int lineHeight) {
        List<List<Rect>> lines = lineRects;
        List<Integer> cuts = lineBreaks;
        lines.clear();
        int left = textContainer.getPaddingLeft();
        int right = textContainer.getWidth() - textContainer.getPaddingRight();

        // Each adjacent breakpoint pair forms one band.
        for (int i = 0; i < cuts.size() - 1; i++) {
            int top = cuts.get(i);
            int bottom = cuts.get(i + 1);
            List<Rect> free = new ArrayList<Rect>();
            List<Rect> lineElements = getLineRects(textContainer, top, bottom);
            // No child spans the band, so the whole content width is free.
            if (lineElements.size() == 0) {
                free.add(new Rect(left, top, right, bottom));
            } else if (lineElements.size() == 1) {
                Rect inline = lineElements.get(0);
                addLeftGap(inline, free, top, bottom, left);
                addRightGap(inline, free, top, bottom, right);
            } else {
                addLeftGap(lineElements.get(0), free, top, bottom, left);
                for (int j = 0; j < lineElements.size() - 1; j++) {
                    Rect childLeft = lineElements.get(j);
                    Rect childRight = lineElements.get(j + 1);
                    // Only a positive gap between neighbouring children becomes a slot.
                    if (childLeft.right < childRight.left) {
                        Rect tmp = new Rect(childLeft.right, top,
                                childRight.left, bottom);
                        free.add(tmp);
                    }
                }
                addRightGap(lineElements.get(lineElements.size() - 1),
                        free, top, bottom, right);
            }
            // A band fully covered by children yields no row.
            if (free.size() > 0) {
                lines.add(free);
            }
        }
        if (lines.size() > 0) {
            // Each band's row is replaced in place by one-rect lists, one per gap per text line.
            // Example: band 50 to 90, gaps A and B, lineHeight 20 gives A 50-70, B 50-70, A 70-90,
            // B 70-90, and lineEndRects gets both B rects. inserted tracks how far later rows have
            // shifted.
            List<List<Rect>> splitLines = new ArrayList<List<Rect>>(lines);
            int cnt = lines.size();
            int inserted = 0;
            lineEndRects.clear();
            for (int i = 0; i < cnt; i++) {
                List<Rect> row = lines.get(i);
                int position = inserted + i;
                splitLines.remove(row);
                inserted--;
                Rect rct = row.get(0);
                // Integer division: a band shorter than one line yields no rects.
                int rowLineCount = rct.height() / lineHeight;
                for (int j = 0; j < rowLineCount; j++) {
                    Rect splitRect = null;
                    for (int k = 0; k < row.size(); k++) {
                        inserted++;
                        splitRect = new Rect(row.get(k).left,
                                rct.top + lineHeight * j,
                                row.get(k).right, rct.top + lineHeight * j + lineHeight);
                        splitLines.add(position, Arrays.asList(splitRect));
                        position++;
                    }
                    if (splitRect != null) {
                        lineEndRects.add(splitRect);
                    }
                }
            }
            lines = splitLines;
            // lineRects now holds single-rect rows in reading order, which drawText walks.
            lineRects = lines;
            return lines.size() > 0;
        }
        return false;
    }

    private List<Rect> getLineRects(ViewGroup textContainer, int top, int bottom) {
        List<Rect> lineRects = new ArrayList<Rect>();
        int childCount = textContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = textContainer.getChildAt(i);
            Point bounds = childBounds.get(i);
            if (bounds == null) {
                continue;
            }
            int childTop = bounds.x;
            int childBottom = bounds.y;
            // Each child's top and bottom are breakpoints, so a band lies wholly inside or outside
            // its range; only children covering the band count.
            if (childTop > top || childBottom < bottom) {
                continue;
            }
            lineRects.add(new Rect(child.getLeft(), top, child.getRight(), bottom));
        }
        // Sorts by left edge ascending; the comparator never returns zero.
        Collections.sort(lineRects, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByLeft((Rect) lhs, (Rect) rhs);
            }

            public int compareByLeft(Rect a, Rect b) {
                if (a.left > b.left) return 1;
                return -1;
            }
        });
        if (lineRects.size() < 2) {
            return lineRects;
        }
        // Merge overlapping child rects
        List<Rect> clone = new ArrayList<Rect>(lineRects);
        Rect curr = lineRects.get(0);
        Rect next = lineRects.get(1);
        // Adjacent rects that intersect are replaced by their union and the scan restarts;
        // Rect.intersects is strict, so rects that only touch stay apart.
        for (int i = 1; i < clone.size(); i++) {
            if (Rect.intersects(curr, next)) {
                int left = Math.min(curr.left, next.left);
                int right = Math.max(curr.right, next.right);
                clone.set(clone.indexOf(curr), new Rect(left, top, right, bottom));
                clone.remove(next);
                if (clone.size() < 2) {
                    return clone;
                }
                curr = clone.get(0);
                next = clone.get(1);
                i = 0;
                continue;
            }
            if ((clone.size() - i) < 2) {
                return clone;
            }
            Rect following = clone.get(i + 1);
            curr = next;
            next = following;
        }
        return clone;
    }

    private void addRightGap(Rect inline, List<Rect> free, int top, int bottom, int right) {
        // A gap is added only when it has positive width.
        if (inline.right < right) {
            Rect tmp = new Rect(inline.right, top, right, bottom);
            free.add(tmp);
        }
    }

    private void addLeftGap(Rect inline, List<Rect> free, int top, int bottom, int left) {
        if (inline.left > left) {
            Rect tmp = new Rect(left, top, inline.left, bottom);
            free.add(tmp);
        }
    }

    boolean drawText(FlowTextView textContainer, TextPaint paint,
                     String text, Canvas canvas, int lineHeight,
                     int lineCountLimitSet, boolean draw) {
        // Any exception is logged and yields false, so dispatchDraw goes on to the painting pass.
        try {
            List<List<Rect>> cln = lineRects;
            int textOffset = 0;
            int fullLength = text.length();
            int lines = 0;
            int listSize = cln.size();
            for (int j = 0; j < listSize; j += 1) {
                List<Rect> row = cln.get(j);
                Rect rect = row.get(0);
                final int layoutWidth;
                StaticLayout layout;
                layoutWidth = rect.width();
                // The remaining text is laid out at the slot width; only the first line is used,
                // and getLineEnd(0) tells how many characters fit.
                layout = createLayout(paint, text.substring(textOffset), layoutWidth);
                boolean exeedLineCount = false;
                // Limit 0 stops before any text; a positive limit stops once reached; negative
                // means no limit.
                if (lineCountLimitSet == 0) {
                    exeedLineCount = true;
                } else if (lineCountLimitSet > 0 && lines >= lineCountLimitSet) {
                    exeedLineCount = true;
                } else if (lineCountLimitSet > 0
                        && lines == lineCountLimitSet - 1
                        && lineEndRects.contains(rect)) {
                    int exeedTextCount = layout.getLineEnd(0) + textOffset;
                    if (exeedTextCount < fullLength) {
                        Log.d("FlowTextViewHelper", "mLineEndRect: rect " +
                                " index :: " + lineEndRects.indexOf(rect));
                        exeedTextCount -= 2;
                        layout = createLayout(paint, text.substring(textOffset, exeedTextCount) + "", layoutWidth);
                    }
                }
                if (exeedLineCount) {
                    break;
                }
                int lineTop = rect.top;
                // A line is counted when the next slot starts at another top, or at the last slot,
                // so slots side by side on one row count once.
                if (j + 1 <= listSize - 1
                        ? cln.get(j + 1).get(0).top != lineTop
                        : j == listSize - 1) {
                    lines += 1;
                }
                if (draw) {
                    canvas.save();
                    canvas.translate(rect.left, rect.top);
                    // Clipping to slot width and one line height hides any further lines of the
                    // layout.
                    canvas.clipRect(0, 0,
                            rect.width(), layout.getLineBottom(0) - layout.getLineTop(0));
                    layout.draw(canvas);
                    canvas.restore();
                }
                int lineEnd = layout.getLineEnd(0);
                // Advances by the characters placed on this slot's line.
                textOffset += lineEnd;
                if (textOffset >= fullLength) {
                    break;
                }
            }
            if (!draw) {
                // Needed height is lines times lineHeight plus padding: 5 lines of 20 with padding
                // 10 and 10 gives 120. The view grows only above its min and current height and
                // when the original mode was not EXACTLY.
                int curHeight = lines * lineHeight + textContainer.getPaddingBottom() + textContainer.getPaddingTop();
                if (curHeight > textContainer.getMinHeight()
                        && textContainer.getHeight() < curHeight
                        && textContainer.getMeasuredMode() != View.MeasureSpec.EXACTLY) {
                    textContainer.setHeightReMeasureSpec(View.MeasureSpec.makeMeasureSpec(curHeight, View.MeasureSpec.EXACTLY));
                    textContainer.setNeedReMeasure(true);
                    textContainer.requestLayout();
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.d("FlowTextViewHelper", e.toString());
            return false;
        }
    }

    private StaticLayout createLayout(TextPaint paint, String text, int rectWidth) {
        // Spacing multiplier 1, extra 0 and no font padding keep each line exactly the measured
        // line height.
        return new StaticLayout(text, paint, rectWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }
}
