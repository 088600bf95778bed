/*
 * Publishes the quick switch type (config type 2). Its interval of -1 means it is requested only
 * until a request time is stored; after that, the cached value is replayed.
 */
package com.vivo.hybrid.game.config.livedata;

import java.util.HashMap;

public class QuickSwitchConfig extends AbstractBusinessConfig<Integer> {
    @Override
    public void onConfigLoaded(GameBusinessConfig data) {
        postValue(data != null ? data.quickSwitchType : null);
    }

    @Override
    public long getRefreshInterval() {
        return intervalNever;
    }

    @Override
    public HashMap<String, String> getRequestParams() {
        return null;
    }

    @Override
    public int getConfigType() {
        return 2;
    }

    @Override
    public boolean useCache() {
        return true;
    }
}
