package com.vivo.playersdk.player.factory;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.vivo.playersdk.common.cache.CacheManager;
import com.vivo.playersdk.player.base.PlayerSettings;
import com.vivo.playersdk.player.custom.CustomBandwidthMeter;

/**
 * Builds the ExoPlayer parts ExoPlayerImpl plays with.
 */
public class PlayerFactory {

    public static RenderersFactory createRenderersFactory(Context context, boolean enableDecoderFallback) {
        return new DefaultRenderersFactory(context).setEnableDecoderFallback(enableDecoderFallback);
    }

    /**
     * Local and network sources, with the settings' user agent, timeouts and request headers;
     * the bandwidth meter sees every transfer. A DASH factory when the settings play MPD content.
     */
    public static MediaSource.Factory createMediaSourceFactory(Context context, PlayerSettings settings, CustomBandwidthMeter meter) {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(settings.getUserAgent())
                .setAllowCrossProtocolRedirects(true);
        if (settings.getConnectTimeOut() > 0) {
            httpFactory.setConnectTimeoutMs(settings.getConnectTimeOut());
        }
        if (settings.getReadTimeOut() > 0) {
            httpFactory.setReadTimeoutMs(settings.getReadTimeOut());
        }
        if (settings.getRequestProperties() != null) {
            httpFactory.setDefaultRequestProperties(settings.getRequestProperties());
        }
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpFactory);
        if (meter != null) {
            dataSourceFactory.setTransferListener(meter);
        }
        DataSource.Factory factory = dataSourceFactory;
        // Once CacheManager is set up, reads go through its disk cache.
        if (CacheManager.getCache() != null) {
            factory = new CacheDataSource.Factory().setCache(CacheManager.getCache())
                    .setUpstreamDataSourceFactory(dataSourceFactory);
        }
        if (settings.isUseMpdContent()) {
            return new DashMediaSource.Factory(factory);
        }
        return new DefaultMediaSourceFactory(factory);
    }

    public static MediaItem createMediaItem(String url, String mimeType, String cacheKey) {
        return new MediaItem.Builder()
                .setUri(Uri.parse(url))
                .setMimeType(mimeType)
                .setCustomCacheKey(cacheKey)
                .build();
    }
}
