/*
 * Publishes the title bar whitelist (config type 1). Its interval of 1 makes needsRefresh always
 * true, so it joins every fetch, and a null list falls back to the cached one.
 */
package com.vivo.hybrid.game.config.livedata;

import java.util.ArrayList;
import java.util.HashMap;

public class TitleBarConfig extends AbstractBusinessConfig<ArrayList<String>> {
    @Override
    public void onConfigLoaded(GameBusinessConfig data) {
        postValue(data != null ? data.titleBarWhiteList : null);
    }

    @Override
    public long getRefreshInterval() {
        return intervalOnce;
    }

    @Override
    public HashMap<String, String> getRequestParams() {
        return null;
    }

    @Override
    public int getConfigType() {
        return 1;
    }

    @Override
    public boolean useCache() {
        return true;
    }
}
