package com.vivo.ad.view;

import android.view.View;

import com.vivo.mobilead.model.AdEventModel;

public interface InteractiveDownloadClickListener {

    void onInteractiveDownloadClick(View v, int downX, int downY, int upX, int upY, boolean isLandscape, AdEventModel.ClickType clickType);
}
