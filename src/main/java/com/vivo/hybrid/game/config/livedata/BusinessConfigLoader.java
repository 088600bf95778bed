/*
 * Batches the server requests of registered business configs into one queryConfig call and hands
 * the result to every registered config. register adds a config and returns its LiveData, so a
 * config must be registered before fetchConfigs to be asked or notified. fetchConfigs collects the
 * configs whose needsRefresh is true, merges their params and sends their types as one
 * comma-separated value.
 */
package com.vivo.hybrid.game.config.livedata;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.result.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BusinessConfigLoader {

    private BusinessConfigLoader() {
    }

    public static BusinessConfigLoader getInstance() {
        return SingletonHolder.instance;
    }

    public static class SingletonHolder {
        public static BusinessConfigLoader instance = new BusinessConfigLoader();
    }

    /**
     * Registration order sets the order of types in the request and the order of onConfigLoaded
     * calls.
     */
    private ArrayList<BusinessConfig> configs = new ArrayList<>();

    public <T> MutableLiveData<T> register(BusinessConfig<T> config) {
        configs.add(config);
        return config.getLiveData();
    }

    public void fetchConfigs(Context context) {
        HashMap<String, String> params = new HashMap<>();
        StringBuilder typeParams = new StringBuilder();
        for (BusinessConfig config : configs) {
            if (!config.needsRefresh()) {
                continue;
            }

            if (config.getRequestParams() != null && config.getRequestParams().size() > 0) {
                // Because of putAll, a later config's param overwrites an earlier one with the
                // same key.
                params.putAll(config.getRequestParams());
            }

            typeParams.append(config.getConfigType()).append(",");
        }
        // When no config needs refreshing, no request is made and each config gets null, letting
        // it fall back to its cache.
        if (typeParams.length() == 0) {
            // 所有config都不需要刷新，直接调用
            for (BusinessConfig config : configs) {
                config.onConfigLoaded(null);
            }
            return;
        }
        String types = typeParams.toString();
        // Drops the trailing comma: if TitleBarConfig (1) and then QuickSwitchConfig (2) both need
        // refreshing, the value is "1,2".
        types = types.substring(0, types.length() - 1);
        params.put("type", types);

        HttpClientFactory
                .create(context)
                .setNeedCommonParams(true)
                .setNeedSign(true)
                .setNeedEncrypt(true)
                .setRequestMethod(1)
                .setParams((Map) params)
                .setUrl("https://quickgame.vivo.com.cn/api/engine/base/queryConfig")
                .setResultClass(GameBusinessConfig.class)
                .setTransformer(new Transformer<GameBusinessConfig, GameBusinessConfig>() {
                    @Override
                    public GameBusinessConfig apply(GameBusinessConfig in) {
                        return in;
                    }
                })
                .setCallback(new SimpleRequestCallback<GameBusinessConfig>() {
                    @Override
                    public void onRequestFinish(GameBusinessConfig data) {
                        dispatchConfig(data);
                    }

                    @Override
                    public void onRequestError(int code, String msg) {
                        // On error, every config gets null and falls back to its cached value if
                        // it uses the cache.
                        for (BusinessConfig config : configs) {
                            config.onConfigLoaded(null);
                        }
                    }

                    // Every registered config gets the response, including ones that were not
                    // requested; a null field then makes that config replay its cache.
                    private void dispatchConfig(GameBusinessConfig data) {
                        for (BusinessConfig config : configs) {
                            config.onConfigLoaded(data);
                        }
                    }
                })
                .request();
    }
}
