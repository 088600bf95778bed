package com.vivo.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vivo.ad.mobilead.AdTouchListener;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.util.AdInfoUtil;

/**
 * The click area of an insert ad: the interactive layer of the ad's show area (click, slide,
 * shake) as AdViewController builds it, or, without one, the button InteractiveViewHelper puts in
 * its place. The sensor values of the last shake go with the ad's reports.
 */
public class AdClickRules extends AdViewController {

    /** Whether a tips line (the ad's source name) stands above the click area. */
    public boolean showTips;

    private View clickView;

    public AdClickRules(Context context, AdItem2 adItem, int adType, WidgetClickListener listener,
                        AdTouchListener touchListener) {
        super(context, adItem, adType, listener, adItem == null ? null : adItem.getShowAreaConfig(), touchListener);
        this.showTips = !TextUtils.isEmpty(AdInfoUtil.getAdSourceName(adItem));
    }

    /** The material validator hears whether the interactive animation loaded. */
    public void setValidator(AdMaterialValidator validator) {
        setLottieListener(validator);
    }

    /** The click area: the interactive layer, or the view rendered in its place. */
    public View getClickView() {
        return clickView != null ? clickView : getLayerView();
    }

    public void setClickView(View clickView) {
        this.clickView = clickView;
    }

    /** The listener the click area's own clicks go to. */
    public WidgetClickListener getClickListener() {
        return clickListener;
    }

    public double getSensorX() {
        return getSensorValueX();
    }

    public double getSensorY() {
        return getSensorValueY();
    }

    public double getSensorZ() {
        return getSensorValueZ();
    }
}
