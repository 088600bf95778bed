/*
 * Same paged card widget as AtomicAppWidgetRootView, but it reports widget type 2, so it uses that
 * type's card list and callbacks in AtomicCardManager and the second provider component in
 * forbidSlide.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class AtomicAppWidgetRootView42 extends AtomicAppWidgetRootView{

    public AtomicAppWidgetRootView42(Context context) {
        super(context);
    }

    public AtomicAppWidgetRootView42(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtomicAppWidgetRootView42(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AtomicAppWidgetRootView42(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getWidgetType() {
        return 2;
    }
}
