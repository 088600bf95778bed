package com.vivo.mobilead.listener;

import android.view.View;

import com.vivo.mobilead.model.AdEventModel;

public interface AdWidgetListener {

    void onWidgetClick(View v, int rawX, int rawY, int x, int y, int clickArea, AdEventModel.ClickType clickType);
}
