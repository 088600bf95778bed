/*
 * Provides the ad logo area: a component whose view is a FeedAdLogoView bound back to this
 * component. Once the host view is attached it fixes the size at 53dp by 18dp, and it reports
 * itself as "logo" ad material.
 */
package com.vivo.hybrid.ad.feed.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.hybrid.ad.feed.widget.view.FeedAdLogoView;

import java.util.Map;

import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.brivirel.runtime.HapEngine;

/**
 * 广告logo区域
 */
public class AdLogoArea extends Component implements org.brivirel.component.a_2.LogoArea {

    public AdLogoArea(HapEngine hapEngine, Context context, Container parent, int ref, org.brivirel.component.c.ComponentCallback componentInfo, Map dataBinding) {
        super(hapEngine, context, parent, ref, componentInfo, dataBinding);
    }

    @Override
    protected View createViewImpl() {
        return createLogoView();
    }

    protected FeedAdLogoView createLogoView() {
        FeedAdLogoView logoView = new FeedAdLogoView(mContext);
        logoView.setComponent(this);
        logoView.setLayoutParams(generateDefaultLayoutParams());
        return logoView;
    }

    @Override
    public void onHostViewAttached(ViewGroup container) {
        // The fixed size is set after super.onHostViewAttached and only when a host view exists,
        // so page size styles applied before attaching are overridden.
        super.onHostViewAttached(container);
        if (hostView != null) {
            // logo固定大小
            setWidth("53dp");
            setHeight("18dp");
        }
    }

    @Override
    public String getAreaType() {
        return "logo";
    }

    @Override
    public boolean isAdMaterial() {
        return true;
    }
}
