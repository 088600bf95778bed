/*
 * Collects the pieces of a FastScrollbar for one ViewGroup and builds it. The constructor fills in
 * default thumb drawables and the popup styler from the view's context, setters override pieces,
 * and build resolves the scroll host and callback at that moment. Host resolution prefers an
 * explicit host, then a ScrollHostProvider view, then a host chosen by view type.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Consumer;

public class FastScrollbarBuilder {
    private FastScrollbar.ScrollHost scrollHost;
    private SectionIndexer indexer;
    private FastScrollbar.ScrollbarCallback callback;
    private final ViewGroup view;
    /**
     * Stays null, and is passed to the scrollbar as null, unless setThumbInsets is called.
     */
    private Rect thumbInsets;
    private Drawable thumbDrawable;
    private Drawable thumbLightDrawable;
    private Consumer<TextView> popupStyler;

    public FastScrollbarBuilder(ViewGroup view) {
        this.view = view;
        applyDefaults();
    }

    public FastScrollbarBuilder setScrollHost(FastScrollbar.ScrollHost scrollHost) {
        this.scrollHost = scrollHost;
        return this;
    }

    /**
     * Reuses one Rect, so later calls overwrite earlier insets.
     */
    public FastScrollbarBuilder setThumbInsets(int left, int top, int right, int bottom) {
        if (thumbInsets == null) {
            thumbInsets = new Rect();
        }
        thumbInsets.set(left, top, right, bottom);
        return this;
    }

    /**
     * Resets only the two thumb drawables and the styler; scroll host and insets set earlier are
     * kept.
     */
    public FastScrollbarBuilder applyDefaults() {
        final Context context = view.getContext();
        // Gravity 0 puts the inset on the end edge of the thumb layer.
        thumbDrawable = FastScrollUtils.createPopupBackground(context, 0, context.getResources().getColor(R.color.torviria_vscrollbar_thumbDrawable_color_rom13_5));
        thumbLightDrawable = context.getResources().getDrawable(R.drawable.torviria_scrollbar_vigour_fastscroll_thumb_light_rom13_0);
        popupStyler = FastScrollUtils.popupViewStyler;
        return this;
    }

    public FastScrollbar build() {
        return new FastScrollbar(view, resolveScrollHost(), thumbInsets, thumbDrawable, thumbLightDrawable, popupStyler, resolveCallback());
    }

    /**
     * Checks RecyclerView by class name first, so the builder works when that library is absent; a
     * view matching none of the checks yields a null host.
     */
    private FastScrollbar.ScrollHost resolveScrollHost() {
        if (scrollHost != null) {
            return scrollHost;
        }
        if (view instanceof ScrollHostProvider) {
            return ((ScrollHostProvider) view).getScrollHost();
        }
        if (FastScrollUtils.isInstanceOfClass(view, "androidx.recyclerview.widget.RecyclerView")) {
            return new RecyclerViewScrollHost(view, indexer);
        } else if (view instanceof VFastListView) {
            // Only a VFastListView gets a list host; a plain ListView falls through to null.
            return new ListViewScrollHost((VFastListView) view, indexer);
        } else if (view instanceof VFastScrollView) {
            return new ScrollViewHost((VFastScrollView) view, indexer);
        } else if (view instanceof VFastNestedScrollView) {
            return new NestedScrollHost((VFastNestedScrollView) view, indexer);
        }
        return null;
    }

    /**
     * Without an explicit callback a new ScrollBarAnimator for the same view is created on each
     * build.
     */
    private FastScrollbar.ScrollbarCallback resolveCallback() {
        if (callback != null) {
            return callback;
        }
        return new ScrollBarAnimator(view);
    }
}
