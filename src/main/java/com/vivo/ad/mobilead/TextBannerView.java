package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;

/**
 * Small text banner at the bottom corner of a landscape video ad: name, description, button and
 * the five elements. The button reports to its widget click listener with the touch it got.
 */
public class TextBannerView extends BannerView {

    public TextBannerView(Context context) {
        super(context);
        setMinimumWidth(com.vivo.mobilead.util.DisplayUtils.dpToPx(context, 205f));
    }

    /**
     * The interaction type goes to the five elements as their source.
     */
    public void bindAd(AdItem2 adItem, String interactionType) {
        bindAd(adItem);
        setTipsView(adItem, interactionType);
    }

    public void setBtnClick(final WidgetClickListener listener) {
        buttonView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onWidgetClick(v, (int) event.getRawX(), (int) event.getRawY(),
                            (int) event.getX(), (int) event.getY(), false, AdEventModel.ClickType.CLICK);
                }
                return true;
            }
        });
    }
}
