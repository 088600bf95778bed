package com.vivo.ad.mobilead;

import android.view.View;

import com.vivo.mobilead.model.AdEventModel;

public interface ClickEyeCallback {

    /**
     * x and y are view-local coordinates; rawX and rawY are screen coordinates.
     */
    void onClick(View view, int x, int y, int rawX, int rawY, AdEventModel.ClickType clickType);

    void onSlideClick(View view, int x, int y, int rawX, int rawY, AdEventModel.ClickType clickType);

    void onClose();
}
