/*
 * Provides the ad video area: a component whose FeedAdVideoView reports a click for the current ad
 * whenever the view signals a status change. The provider, app info and launch source are gathered
 * at construction and cleared in destroy. The area type is "video-click" or "video", depending on
 * the type attribute.
 */
package com.vivo.hybrid.ad.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vivo.hybrid.ad.feed.loader.FeedAdDataProvider;
import com.vivo.hybrid.ad.feed.report.AdReporter;
import com.vivo.hybrid.ad.feed.widget.view.FeedAdVideoView;

import java.util.Map;

import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;

/**
 * 广告视频区域
 */
public class AdVideoArea extends Component implements org.brivirel.component.a_2.VideoArea {

    /**
     * Looked up by the key "FeedAd" at field initialization; it may be null, and the click
     * listener checks that.
     */
    public FeedAdDataProvider feedAdProvider = (FeedAdDataProvider) ProviderManager.getDefault().getProvider("FeedAd");
    private org.brivirel.model.BaseAppInfo applicationInfo;
    private org.brivirel.e.LaunchSource runtimeSource;

    public AdVideoArea(HapEngine hapEngine, Context context, Container parent, int ref, org.brivirel.component.c.ComponentCallback componentInfo, Map dataBinding) {
        super(hapEngine, context, parent, ref, componentInfo, dataBinding);
        // Unlike the null checks elsewhere, this dereferences hapEngine directly.
        applicationInfo = hapEngine.getApplicationContext().appInfo();
        runtimeSource = org.brivirel.e.LaunchSource.parseSource(System.getProperty("runtime.source"));
    }

    @Override
    protected View createViewImpl() {
        return createVideoView();
    }

    protected FeedAdVideoView createVideoView() {
        FeedAdVideoView videoView = new FeedAdVideoView(mContext);
        videoView.setComponent(this);
        videoView.setViewStatusChangeListener(new ViewStatusChangeListener() {
            @Override
            public void onStatusChanged(int oldStatus, int type) {
                // Without a provider, a root ad container or a non-empty ad id, the status change
                // is dropped without reporting.
                org.brivirel.component.a_2.RootAdContainer rootAdContainer = getRootAdContainer();
                if (feedAdProvider == null || rootAdContainer == null) {
                    return;
                }
                String adId = rootAdContainer.getAdId();
                if (TextUtils.isEmpty(adId)) {
                    return;
                }
                // The fixed string "AdVideoArea" takes the place that the install area fills with
                // its displayed text.
                AdReporter.reportAdClick(mContext, AdVideoArea.this, applicationInfo,
                        runtimeSource, feedAdProvider.getAdData(adId), "AdVideoArea",
                        "ad", "1");
            }

            @Override
            public void onStatusReset() {

            }
        });
        return videoView;
    }

    @Override
    public void destroy() {
        // After this the provider is null, so later status changes report nothing.
        super.destroy();
        applicationInfo = null;
        runtimeSource = null;
        feedAdProvider = null;
    }

    @Override
    public String getAreaType() {
        Map<String, Object> attrsDomData = getAttrsDomData();
        if (attrsDomData != null) {
            // Reads the raw "type" attribute from the DOM data, matched without regard to case.
            String type = (String) attrsDomData.get("type");
            if (!TextUtils.isEmpty(type) && "video-click".equalsIgnoreCase(type)) {
                return "video-click";
            }
        }
        return "video";
    }

    @Override
    public String getAdContainerType() {
        return getAreaType();
    }

    @Override
    public boolean isAdMaterial() {
        return true;
    }
}
