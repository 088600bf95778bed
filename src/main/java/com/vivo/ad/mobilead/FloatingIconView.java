/*
 * Hosts a draggable floating icon ad. renderWithListeners creates an AdCardView child, wires its
 * close, click, drag and exposure listeners and binds the ad; render() only rebinds that card. The
 * frame always measures itself as a 60dp square, and a drag moves it by rewriting its margins
 * inside a RelativeLayout or FrameLayout parent, clamped to the parent's bounds. hasFocus()
 * combines attachment and window focus, tracked by the lifecycle callbacks, with visibility and
 * the card's closed state.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.unified.icon.FloaticonAdView;
import com.vivo.mobilead.util.DisplayUtils;

public final class FloatingIconView extends FrameLayout implements FloaticonAdView {

    private AdCardView widget;
    /**
     * Both flags are read only by hasFocus(); windowFocused starts true until the first focus
     * change arrives.
     */
    private boolean attached = false;
    private boolean windowFocused = true;

    public FloatingIconView(Context context) {
        super(context);
    }

    @Override
    public void render(AdItem2 adItem, ImageLoadResult result, String url) {
        // Does nothing until renderWithListeners has created the card.
        if (widget != null) {
            widget.bind(result, adItem, url);
        }
    }

    @Override
    public void destroy() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // Clearing the listeners drops the card's references to the caller's callbacks and to this
        // view's drag listener.
        if (widget != null) {
            widget.removeAllViews();
            widget.setCloseListener(null);
            widget.setWidgetClickListener(null);
            widget.setDragListener(null);
            widget.setExposureListener(null);
        }
        removeAllViews();
    }

    @Override
    public boolean hasFocus() {
        return attached && windowFocused
                && getVisibility() == View.VISIBLE && widget != null && !widget.isClosed();
    }

    private AdCardView.DragListener dragListener = new AdCardView.DragListener() {
        @Override
        public void onDrag(float x, float y) {
            ViewGroup parent = (ViewGroup) getParent();
            // x and y are deltas added to the current position, then clamped. For example, with a
            // parent width of 1080 and a view width of 165, a left of 1000 becomes 915.
            int left = getLeft() + (int) x;
            if (left <= 0) {
                left = 0;
            } else if (left > parent.getWidth() - getWidth()) {
                left = parent.getWidth() - getWidth();
            }
            int top = getTop() + (int) y;
            if (top < 0) {
                top = 0;
            } else if (top > parent.getHeight() - getHeight()) {
                top = parent.getHeight() - getHeight();
            }
            // Any other parent type leaves the position unchanged.
            if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                lp.setMargins(left, top, 0, 0);
                setLayoutParams(lp);
            } else if (parent instanceof FrameLayout) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                lp.setMargins(left, top, 0, 0);
                setLayoutParams(lp);
            }
        }
    };
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are overridden; super.onMeasure still runs so the children
        // get measured.
        int size = DisplayUtils.dpToPx(getContext(), 60.0F);
        setMeasuredDimension(size, size);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;
    }

    @Override
    public Rect getBounds() {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        return new Rect(loc[0], loc[1],
                        loc[0] + getWidth(), loc[1] + getHeight());
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the layout slot, and hasFocus() turns false while
        // hidden.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        setEnabled(visible);
    }

    @Override
    public void renderWithListeners(AdItem2 adItem, ImageLoadResult result, String iconText,
                                    View.OnClickListener closeListener,
                                    WidgetClickListener clickListener,
                                    AdCardView.AdEventListener exposureListener) {
        // Each call creates and adds a new card without removing an earlier one.
        widget = new AdCardView(getContext());
        widget.setCloseListener(closeListener);
        widget.setWidgetClickListener(clickListener);
        widget.setDragListener(dragListener);
        widget.setExposureListener(exposureListener);
        widget.bind(result, adItem, iconText);
        addView(widget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
