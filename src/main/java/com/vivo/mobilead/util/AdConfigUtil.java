package com.vivo.mobilead.util;

import com.vivo.ad.mobilead.AdConstants;

import com.vivo.ad.model.AdSourceConfig;
import com.vivo.ad.model.AdTestConfig;
import com.vivo.mobilead.manager.AdManagerHolder;
import com.vivo.mobilead.model.AdRequestData;

import java.util.HashMap;
import java.util.List;

/**
 * Reads the stored ad strategy: the sources configured for a position, the per-ad-type timeouts
 * and the test toasts per source. Without a strategy the maps are empty and the timeouts are
 * AdRequestData.DEFAULT_TIMEOUT.
 */
public class AdConfigUtil {

    /**
     * Source type to the toast shown for it while testing; sources without one are left out.
     */
    public static HashMap<Integer, String> getErrorMessages() {
        HashMap<Integer, String> messages = new HashMap<>();
        AdRequestData data = AdManagerHolder.getInstance().getRequestData();
        if (data != null && data.adItems != null) {
            for (AdTestConfig config : data.adItems) {
                if (config != null && config.testToast != null && config.testToast.length() > 0) {
                    messages.put(config.sourceType, config.testToast);
                }
            }
        }
        return messages;
    }

    public static HashMap<Integer, String> getAdSourceNames() {
        return getErrorMessages();
    }

    /**
     * The sources configured for a position, by source type; empty when there are none.
     */
    public static HashMap<Integer, AdSourceConfig> getAdSourceConfigs(String positionId) {
        HashMap<Integer, AdSourceConfig> configs = new HashMap<>();
        AdRequestData data = AdManagerHolder.getInstance().getRequestData();
        if (data != null && data.adsByPosition != null && positionId != null) {
            List<AdSourceConfig> list = data.adsByPosition.get(positionId);
            if (list != null) {
                for (AdSourceConfig config : list) {
                    if (config != null) {
                        configs.put(config.sourceType, config);
                    }
                }
            }
        }
        return configs;
    }

    public static HashMap<Integer, AdSourceConfig> getSourceConfigs(String positionId) {
        return getAdSourceConfigs(positionId);
    }

    /**
     * The time allowed for loading an ad of the given type, in milliseconds.
     */
    public static Long getTimeoutMillis(int adType) {
        AdRequestData data = AdManagerHolder.getInstance().getRequestData();
        if (data != null && data.expiresByType != null) {
            Long timeout = data.expiresByType.get(adType);
            if (timeout != null && timeout > 0) {
                return timeout;
            }
        }
        return AdRequestData.DEFAULT_TIMEOUT;
    }

    public static Long getLoadTimeout(int adType) {
        return getTimeoutMillis(adType);
    }

    public static long getDuration(int adType) {
        return getTimeoutMillis(adType);
    }
    /**
     * Whether the stored strategy holds a policy of its own for the position; such positions are
     * loaded through the proxy/wrapper that follows that policy.
     */
    public static boolean isProxyPosition(String positionId) {
        AdRequestData data = AdManagerHolder.getInstance().getRequestData();
        return data != null && data.adPolicies != null && positionId != null && data.adPolicies.containsKey(positionId);
    }

    public static boolean isWrapperPosition(String positionId) {
        return isProxyPosition(positionId);
    }

    public static long getTimeout(int adType) {
        return getTimeoutMillis(adType);
    }

    /**
     * The sources of a position with no strategy stored: the SDK's own source alone.
     */
    public static HashMap<Integer, AdSourceConfig> getDefaultSourceConfigs(String positionId) {
        HashMap<Integer, AdSourceConfig> configs = new HashMap<>();
        AdSourceConfig config = new AdSourceConfig();
        config.sourceType = AdConstants.AdType.SPLASH;
        config.posId = positionId;
        config.priority = 1;
        config.showFactor = 1f;
        configs.put(config.sourceType, config);
        return configs;
    }
}
