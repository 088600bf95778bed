/*
 * Schedules a highlight overlay on a view region, with the implementation chosen by API level.
 * From JELLY_BEAN_MR2 onward, getInstance returns the delayed implementation; below it,
 * getInstance logs a warning and returns a no-op. The delayed implementation stores the latest
 * request in atomic slots and reposts a single runnable to the main-thread handler, so a burst of
 * highlight and hide calls collapses into the last one. When the runnable fires, it compares that
 * request with what is shown, removes the old overlay and draws the new one through
 * HighlightOverlay. hide() is a request with a null view, and it clears the current highlight.
 */
package org.brivirel.vcard.inspector;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.vcard.stetho.common.LogUtil;
import com.facebook.vcard.stetho.common.Util;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

abstract class ViewHighlighter {
    public static ViewHighlighter getInstance() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new ViewHighlighter.DelayedViewHighlighter();
        } else {
            LogUtil.w(
                    "Running on pre-JBMR2: View highlighting is not supported");
            return new ViewHighlighter.NoOpViewHighlighter();
        }
    }

    protected ViewHighlighter() {
    }

    public abstract void highlight(View view, Rect rect, int i);

    public abstract void hide();

    private static final class DelayedViewHighlighter extends ViewHighlighter {
        private final HighlightOverlay highlighter = HighlightOverlay.getInstance();
        /**
         * Copy of the rect currently drawn, kept so that applyHighlight can skip a redraw when the
         * same region is requested again.
         */
        private final Rect highlightedRect = new Rect();
        /**
         * Stands in for a null rect, which hide() passes, so that the equals comparison in
         * applyHighlight never sees null.
         */
        private final Rect emptyRect = new Rect();
        /**
         * The three pending slots are written by scheduleHighlight and read by applyHighlight when
         * the posted runnable runs.
         */
        private AtomicReference<View> pendingView = new AtomicReference();
        private AtomicReference<Rect> pendingRect = new AtomicReference();
        private AtomicInteger pendingValue = new AtomicInteger();
        private final Runnable updateTask;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * The view that currently carries the overlay, or null when none does; it is only read and
         * written inside the synchronized applyHighlight.
         */
        private View highlightedView;

        public DelayedViewHighlighter() {
            this.updateTask = new Runnable() {
                public void run() {
                    DelayedViewHighlighter.this.applyHighlight();
                }
            };
        }

        public void hide() {
            // A null view makes applyHighlight hide the current view and draw nothing new.
            this.scheduleHighlight(null, null, 0);
        }

        public void highlight(View view, Rect bounds, int value) {
            this.scheduleHighlight(Util.throwIfNull(view), bounds, value);
        }

        // Coalesces rapid requests; only the latest one is applied after 100 ms on the main thread.
        private synchronized void scheduleHighlight(View view, Rect rect, int value) {
            // Removing the queued runnable before posting keeps at most one pending. For three
            // calls made 40 ms apart, only the last request runs, 100 ms after it was made.
            this.handler.removeCallbacks(this.updateTask);
            this.pendingView.set(view);
            this.pendingRect.set(rect);
            this.pendingValue.set(value);
            this.handler.postDelayed(this.updateTask, 100L);
        }

        private synchronized void applyHighlight() {
            // getAndSet(null) consumes the pending view and rect, so each posted run acts on the
            // request stored before it.
            View nextView = this.pendingView.getAndSet(null);
            Rect nextRect = this.pendingRect.getAndSet(null);
            if (nextRect == null) {
                nextRect = this.emptyRect;
            }

            // Nothing is redrawn when the same view and equal bounds are requested again.
            if (nextView != this.highlightedView || !this.highlightedRect.equals(nextRect)) {
                if (this.highlightedView != null) {
                    // The old overlay is removed before the new one is drawn, so this instance
                    // keeps at most one highlighted view.
                    this.highlighter.hide(this.highlightedView);
                }

                if (nextView != null) {
                    this.highlighter.highlight(nextView, nextRect, this.pendingValue.get());
                }

                // The view and a copy of the rect are recorded, which is what the next comparison
                // at the top of this block checks against.
                this.highlightedView = nextView;
                if (nextRect == null) {
                    this.highlightedRect.setEmpty();
                } else {
                    this.highlightedRect.set(nextRect);
                }

            }
        }
    }

    private static final class NoOpViewHighlighter extends ViewHighlighter {
        private NoOpViewHighlighter() {
        }

        public void highlight(View view, Rect rect, int viewHeatmapValue) {
        }

        public void hide() {
        }
    }
}
