package com.vivo.ad.view;

import android.content.Context;

import com.vivo.ad.mobilead.AdTouchListener;
import com.vivo.ad.model.AdItem2;

/**
 * The action layer (slide or shake) shown over a video ad's banner: the ad's show-area layer, as on
 * a card, which the video can switch off while a dialog or the end page is up.
 */
public class ActionAdView extends ShakeView {
    private AdMaterialValidator validator;

    public ActionAdView(Context context, AdItem2 adItem, int orientation, WidgetClickListener clickListener,
            AdTouchListener touchListener) {
        super(context, adItem, orientation, clickListener, touchListener);
    }

    public void setValidator(AdMaterialValidator validator) {
        this.validator = validator;
        setMaterialValidator(validator);
    }

    public AdMaterialValidator getValidator() {
        return validator;
    }

    public void setLottieListener(LottieResultListener listener) {
        controller.setLottieListener(listener);
    }

    public void setActionEnabled(boolean enabled) {
        controller.setTouchDisabled(!enabled);
    }

    public double getSensorValueX() {
        return controller.getSensorValueX();
    }

    public double getSensorValueY() {
        return controller.getSensorValueY();
    }

    public double getSensorValueZ() {
        return controller.getSensorValueZ();
    }
}
