package com.vivo.playengine.model;

import android.content.Context;

import com.vivo.mediacache.VideoProxyCacheManager;
import com.vivo.playengine.engine.RealPlayerFactory;
import com.vivo.playengine.engine.util.PreConnectionManger;
import com.vivo.playengine.preload.CacheControl;
import com.vivo.playengine.preload.CacheControlFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine set of one module (page): its player factory, video cache, preload control and
 * pre-connections. One context is kept per module name and made on first use.
 */
public class PlayContext {
    private static final Map<String, PlayContext> sContexts = new ConcurrentHashMap<>();

    private final String mModule;
    private final RealPlayerFactory mRealPlayerFactory;
    private final VideoProxyCacheManager mVideoProxyCacheManager;
    private final CacheControl mCacheControl;
    private final PreConnectionManger mPreConnectionManger;
    private boolean mSurfaceRunInWorkthread;
    private boolean mEnableQuickSeek;
    private boolean mEnableH2;

    private PlayContext(String module) {
        mModule = module;
        mVideoProxyCacheManager = VideoProxyCacheManager.get(module);
        mCacheControl = CacheControlFactory.create(CacheControlFactory.CACHE_CONTROL_TYPE_V2);
        mRealPlayerFactory = new RealPlayerFactory(this);
        mPreConnectionManger = PreConnectionManger.create();
        mPreConnectionManger.init(this);
    }

    public static PlayContext getCtxByModule(String module) {
        PlayContext ctx = sContexts.get(module);
        if (ctx == null) {
            synchronized (sContexts) {
                ctx = sContexts.get(module);
                if (ctx == null) {
                    ctx = new PlayContext(module);
                    sContexts.put(module, ctx);
                }
            }
        }
        return ctx;
    }

    /**
     * The application context the video cache was set up with.
     */
    public static Context getAppCtx() {
        return VideoProxyCacheManager.getAppContext();
    }

    public String getModule() {
        return mModule;
    }

    public RealPlayerFactory getRealPlayerFactory() {
        return mRealPlayerFactory;
    }

    public VideoProxyCacheManager getVideoProxyCacheManager() {
        return mVideoProxyCacheManager;
    }

    public CacheControl getCacheControl() {
        return mCacheControl;
    }

    public PreConnectionManger getPreConnectionManger() {
        return mPreConnectionManger;
    }

    public boolean isSurfaceRunInWorkthread() {
        return mSurfaceRunInWorkthread;
    }

    public boolean isEnableQuickSeek() {
        return mEnableQuickSeek;
    }

    public boolean isEnableH2() {
        return mEnableH2;
    }
}
