/*
 * A feedback view from the ad library that also acts as a ComponentHost. It simply stores the
 * Component passed to setComponent and returns it from getComponent, overriding nothing else.
 */
package com.vivo.hybrid.ad.feed.widget.view;

import android.content.Context;

import com.vivo.ad.feedback.FeedBackView;

import org.brivirel.component.Component;
import org.brivirel.component.view.ComponentHost;

public class FeedAdLogoView extends FeedBackView implements ComponentHost {
    private Component mComponent;

    public FeedAdLogoView(Context context) {
        super(context);
    }

    @Override
    public void setComponent(Component component) {
        this.mComponent = component;
    }

    @Override
    public Component getComponent() {
        return mComponent;
    }
}
