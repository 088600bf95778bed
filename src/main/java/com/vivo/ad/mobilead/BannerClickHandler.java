package com.vivo.ad.mobilead;

import android.view.View;

import com.vivo.mobilead.model.AdEventModel;

public interface BannerClickHandler {

    void onWidgetClick(View v, int rawX, int rawY, int x, int y, AdEventModel.ClickType clickType);

    void onWidgetAction(View v, int rawX, int rawY, int x, int y, AdEventModel.ClickType clickType);

    void onClose();
}
