/*
 * Pager view for the card widget that is allowed in RemoteViews layouts. It reports a single deep
 * shortcut to its IVivoWidgetBase host, which opens ServiceCardManagerActivity for the size set
 * through setType. The widget id, color and state callbacks are accepted and ignored.
 */
package com.vivo.hybrid.main.view;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import androidx.viewpager.widget.ViewPager;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.evmerel.widget.common.util.WidgetDeepShortcutInfo;
import com.evmerel.widget.common.util.WidgetDeepShortcutsUtils;
import com.vivo.hybrid.R;

import java.util.ArrayList;
import java.util.List;

@RemoteViews.RemoteView
public class AtomicCardViewPager extends ViewPager implements IVivoWidgetBase {
    /**
     * 1 selects the 2x2 manager action and any other value the 4x2 one; defaults to 1.
     */
    private int mType = 1;

    public AtomicCardViewPager(Context context) {
        super(context);
    }

    public AtomicCardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateWidgetId(int i) {

    }

    @Override
    public void onWidgetColorChange(String s, Bundle bundle) {

    }

    @Override
    public void onWidgetStateChange(int i, Bundle bundle) {

    }

    @Override
    public String getWidgetDeepShortcutsData() {
        // Shortcut id 1, labelled with the manager_page string. Its action follows the same type
        // rule the unavailable card in AtomicCardView uses, so both open the manager for the same
        // size.
        WidgetDeepShortcutInfo shortcutInfo =
                new WidgetDeepShortcutInfo.Builder(1,getContext().getResources().getString(R.string.manager_page)).setComponentName(
                        new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.appwidget.ServiceCardManagerActivity"))
                        .setAction(mType == 1 ? "com.vivo.hybrid.ATOMIC_WIDGET_MANAGER_22" : "com.vivo.hybrid.ATOMIC_WIDGET_MANAGER_42").build();

        List<WidgetDeepShortcutInfo> infos = new ArrayList<>();
        infos.add(shortcutInfo);

        // WidgetDeepShortcutsUtils serialises the one-entry list into the returned string.
        return WidgetDeepShortcutsUtils.buildDeepShortcut(infos);
    }

    public void setType(int mType) {
        this.mType = mType;
    }
}
