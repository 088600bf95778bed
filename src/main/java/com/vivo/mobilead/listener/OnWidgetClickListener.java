package com.vivo.mobilead.listener;

import android.view.View;

import com.vivo.mobilead.model.AdEventModel;

public interface OnWidgetClickListener {

    void onWidgetClick(View v, int downX, int downY, int upX, int upY, int buttonSide, AdEventModel.ClickType clickType);
}
