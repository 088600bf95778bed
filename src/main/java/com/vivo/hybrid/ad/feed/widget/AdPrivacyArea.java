/*
 * Provides the ad privacy area: a component whose centred FeedAdPrivacyViewContainer is bound back
 * to this component. After the host view attaches it fixes the size at 90dp by 16dp, and it
 * reports itself as "privacy" ad material.
 */
package com.vivo.hybrid.ad.feed.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.hybrid.ad.feed.widget.view.FeedAdPrivacyViewContainer;

import java.util.Map;

import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.brivirel.runtime.HapEngine;

/**
 * 广告隐私区域
 */
public class AdPrivacyArea extends Component implements org.brivirel.component.a_2.PrivacyArea {
    public AdPrivacyArea(HapEngine hapEngine, Context context, Container parent, int ref, org.brivirel.component.c.ComponentCallback componentInfo, Map dataBinding) {
        super(hapEngine, context, parent, ref, componentInfo, dataBinding);
    }

    @Override
    protected View createViewImpl() {
        return createPrivacyView();
    }

    protected FeedAdPrivacyViewContainer createPrivacyView() {
        FeedAdPrivacyViewContainer privacyView = new FeedAdPrivacyViewContainer(mContext);
        privacyView.setComponent(this);
        privacyView.setLayoutParams(generateDefaultLayoutParams());
        // Centres its child views inside the fixed-size container.
        privacyView.setGravity(Gravity.CENTER);
        return privacyView;
    }

    @Override
    public void onHostViewAttached(ViewGroup container) {
        super.onHostViewAttached(container);
        // Setting the size after attachment overrides any width or height the page gave earlier;
        // without a host view nothing is changed.
        if (hostView != null) {
            // 隐私区域固定宽高
            setWidth("90dp");
            setHeight("16dp");
        }
    }

    @Override
    public String getAreaType() {
        return "privacy";
    }

    @Override
    public boolean isAdMaterial() {
        return true;
    }
}
