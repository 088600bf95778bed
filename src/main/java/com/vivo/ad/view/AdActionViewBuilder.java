package com.vivo.ad.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.ad.mobilead.AdTouchListener;
import com.vivo.ad.model.AdItem2;

/**
 * The action layer of a native ad for the host to place itself (NativeResponseExt's action view):
 * the ad's show-area animation, built as ShakeView builds it, handed out on its own.
 */
public class AdActionViewBuilder extends ShakeView {
    private int style;

    public AdActionViewBuilder(Context context, AdItem2 adItem, int orientation, WidgetClickListener clickListener,
            AdTouchListener touchListener) {
        super(context, adItem, orientation, clickListener, touchListener);
    }

    /**
     * The layout the action view is placed in (2: a native ad the host lays out).
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * The animation view, out of the layer, or null when the ad has no valid area or its
     * animation is not cached.
     */
    public View build() {
        View view = controller.contentView;
        if (view == null || style != 2) {
            return view;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }
}
