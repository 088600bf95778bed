package com.vivo.ad.mobilead;

import com.vivo.mobilead.model.AdEventModel;

public interface SmartH5Listener {

    void onLoadSuccess(String url);

    void onLoadError();

    void onH5Click(int clickId, AdEventModel.ClickType clickType);

    AdClickHelper getClickHelper();
}
