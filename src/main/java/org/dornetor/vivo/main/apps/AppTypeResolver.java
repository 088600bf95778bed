/*
 * Decides whether an app id is a quick game. A level from CallbackRegistry takes precedence, then
 * the cached type, then a check on the id's text.
 */
package org.dornetor.vivo.main.apps;

import android.content.Context;

import com.vivo.hybrid.common.CallbackRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.runtime.Runtime;

public class AppTypeResolver {
    public static final Integer TYPE_APP = 0;
    public static final Integer TYPE_MINI_GAME = 1;
    private static AppTypeResolver instance;
    private final Map<String, Integer> typeCache;
    private boolean initialized;
    private Context context;

    private AppTypeResolver() {
        this.typeCache = new ConcurrentHashMap();
        this.initialized = false;
        this.context = Runtime.getInstance().getContext();
    }

    public static synchronized AppTypeResolver getInstance() {
        if (instance == null) {
            instance = new AppTypeResolver();
        }

        return instance;
    }

    /**
     * Worked precedence: a level of 2 gives true whatever the cache holds. With no level, a cached
     * TYPE_MINI_GAME gives true. With neither, an id ending in "quickgame" gives true.
     */
    public Boolean isQuickGame(String appId) {
        Integer apiType = this.typeCache.get(appId);
        Integer apiLevel = CallbackRegistry.getInstance().getInteger(appId);
        return apiLevel != null
                ? apiLevel.equals(2)
                : (apiType != null
                ? apiType.equals(TYPE_MINI_GAME)
                : appId.contains("vivominigame") || appId.endsWith("quickgame"));
    }
}
