package com.vivo.hybrid.game.runtime.hapjs.common.net;

import android.content.Context;

import java.io.File;

/**
 * What a kind of game request asks of its OkHttp client: whether it keeps an HTTP cache, where
 * and how large, and the name of the kind.
 */
public interface IOKHttpClientBuilder {

    long cacheSize();

    File cacheFile(Context context);

    String builderType();

    boolean needCache();
}
