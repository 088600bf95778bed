/*
 * Contract that BusinessConfigLoader drives for each registered config; onConfigLoaded receives
 * null when no response data is available.
 */
package com.vivo.hybrid.game.config.livedata;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

public interface BusinessConfig<T> {
    boolean needsRefresh();

    MutableLiveData<T> getLiveData();

    HashMap<String, String> getRequestParams();

    int getConfigType();

    void onConfigLoaded(GameBusinessConfig data);

    boolean useCache();
}
