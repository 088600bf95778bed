/*
 * Supplies the cache settings for the XMLHttpRequest client: caching is always on, stored in an
 * "http" folder under the current game's cache directory. The size is 100 MiB, or, on a Unity
 * screen, 100 MiB times the xmlSizeConfig value, which defaults to 5 and so gives 500 MiB.
 */
package com.vivo.hybrid.game.feature.network.utils;

import android.content.Context;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.common.net.IOKHttpClientBuilder;

import java.io.File;

public class XMLOkHttpClientBuilder implements IOKHttpClientBuilder {
    @Override
    public long cacheSize() {
        return GameRuntime.getInstance().mIsUnityScreen
                ? 100L * 1024 * 1024 * GameConfig.getInstance().getInt("xmlSizeConfig",
                5) : 100L * 1024 * 1024;
    }

    @Override
    public File cacheFile(Context context) {
        ApplicationContext appContext = new ApplicationContext(context, GameRuntime.getInstance().getAppId());
        return new File(appContext.getCacheDir(), "http");
    }

    @Override
    public String builderType() {
        return "XMLHttpRequest";
    }

    @Override
    public boolean needCache() {
        return true;
    }
}
