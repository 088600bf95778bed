/*
 * Keeps a two-level concurrent cache of ad objects, keyed first by a package name and then by an
 * ad id, behind a key-value store interface. setValue fills the cache. isEnabled, checkVersion and
 * getCode each scan every package's inner map for an entry under the given ad id that is a
 * NativeResponse; they then report an exposure, report a click, or map its ad type to a code.
 * isValid drops one package's whole inner map. Because a lookup stops at the first match, an ad id
 * stored under two packages resolves to whichever inner map the iteration reaches first.
 */
package com.vivo.hybrid.main.adapter;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.hybrid.store.KeyValueStore;
import com.vivo.hybrid.log.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class AdDataProvider implements KeyValueStore {

    /**
     * The outer key is a package name and the inner key an ad id; values may be any object, but
     * only NativeResponse values are acted on.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> adCache = new ConcurrentHashMap<>();

    @Override
    public boolean isEnabled(String adId) {
        try {
            for (ConcurrentHashMap<String, Object> item : adCache.values()) {
                if (item != null) {
                    // A null adId makes ConcurrentHashMap.get throw; the exception is caught below
                    // and logged, and the method returns false.
                    Object obj = item.get(adId);
                    if (obj instanceof NativeResponse) {
                        ((NativeResponse) obj).onExposure();
                    } else {
                        continue;
                    }
                    // True is returned only after onExposure ran; a non-NativeResponse value under
                    // the id falls through to the next package.
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("AdDataProviderImpl", e.getMessage());
        }
        return false;
    }

    @Override
    public boolean checkVersion(final String adId, int downPointX, int upPointX) {
        try {
            for (ConcurrentHashMap<String, Object> item : adCache.values()) {
                if (item != null) {
                    Object obj = item.get(adId);
                    if (obj instanceof NativeResponse) {
                        ((NativeResponse) obj).onClicked(downPointX, upPointX);
                    } else {
                        continue;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("AdDataProviderImpl", e.getMessage());
        }
        return false;
    }

    @Override
    public boolean isValid(final String path) {
        // Removes every ad stored under that package key; returns false when the key was absent,
        // and a null key throws, since this call is not wrapped in a try.
        return adCache.remove(path) != null;
    }

    @Override
    public void setValue(final String packageName, final String adId, final Object value) {
        // A null packageName is ignored without any error; a null adId or value would make
        // ConcurrentHashMap.put throw.
        if (null != packageName) {
            ConcurrentHashMap<String, Object> package2ad = adCache.get(packageName);
            if (package2ad == null) {
                ConcurrentHashMap<String, Object> created = new ConcurrentHashMap<>();
                // putIfAbsent covers a race where another thread created the inner map after the
                // get above; its map is then reused, so no entries are lost.
                package2ad = adCache.putIfAbsent(packageName, created);
                if (package2ad == null) {
                    package2ad = created;
                }
            }
            package2ad.put(adId, value);
            adCache.put(packageName, package2ad);
        }
    }

    @Override
    public int getCode(String adId) {
        try {
            for (ConcurrentHashMap<String, Object> item : adCache.values()) {
                if (item != null) {
                    Object obj = item.get(adId);
                    if (obj instanceof NativeResponse) {
                        // map the ad type and app status to a source type code
                        int adType = ((NativeResponse) obj).getAdType();
                        // Worked mapping: adType 1 gives 4, adType 2 gives 1, 2 or 3 for app
                        // status 0, 1 or any other value, and adType 3 gives 5. Any other type
                        // does not return, and the scan moves on to the next package.
                        if (adType == 1) {
                            return 4;
                        } else if (adType == 2) {
                            int appStatus = ((NativeResponse) obj).getAPPStatus();
                            switch (appStatus) {
                                case 0:
                                    return 1;
                                case 1:
                                    return 2;
                                default:
                                    return 3;
                            }
                        } else if (adType == 3) {
                            return 5;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("AdDataProviderImpl", e.getMessage());
        }
        // 6 is returned when no NativeResponse with a known type is found, or when an exception
        // was caught.
        return 6;
    }
}
