package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.View;

import com.vivo.ad.fiveelement.PrivacyDialog;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.listener.AdWidgetListener;
import com.vivo.mobilead.model.AdEventModel;

/**
 * The app widget a video ad shows once its reward is reached: the banner card, a column on the
 * right in landscape and a full-width card at the bottom in portrait. A click on the card reaches
 * the widget listener as click area 1, on the button as 2.
 */
public class WidgetView extends BannerView {

    public WidgetView(Context context) {
        super(context);
    }

    public void setAdData(AdItem2 adItem) {
        bindAd(adItem);
    }

    /**
     * 1 lays the card out for landscape (the description kept to one line), 0 for portrait.
     */
    public void setLayoutOrientation(int orientation) {
        descView.setSingleLine(orientation == 1);
        descView.setMaxLines(orientation == 1 ? 1 : 2);
    }

    public void setPermissionDialogListener(PrivacyDialog.DialogListener listener) {
        setFiveElementDialogListener(listener);
    }

    public void setAdWidgetClickListener(final AdWidgetListener listener) {
        setBannerClickListener(new BannerClickHandler() {
            @Override
            public void onWidgetClick(View v, int rawX, int rawY, int x, int y, AdEventModel.ClickType clickType) {
                if (listener != null) {
                    listener.onWidgetClick(v, rawX, rawY, x, y, 1, clickType);
                }
            }

            @Override
            public void onWidgetAction(View v, int rawX, int rawY, int x, int y, AdEventModel.ClickType clickType) {
                if (listener != null) {
                    listener.onWidgetClick(v, rawX, rawY, x, y, 2, clickType);
                }
            }

            @Override
            public void onClose() {
            }
        });
    }
}
