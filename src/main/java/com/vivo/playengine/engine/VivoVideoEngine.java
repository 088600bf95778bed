package com.vivo.playengine.engine;

import android.text.TextUtils;

import com.vivo.playengine.engine.listener.OnPlayerBufferingUpdateListener;
import com.vivo.playengine.engine.listener.OnPlayerErrorListener;
import com.vivo.playengine.engine.listener.OnPlayerLifeCycleListener;
import com.vivo.playengine.engine.provider.IPlayViewProvider;
import com.vivo.playengine.engine.util.base.BBKLog;
import com.vivo.playengine.model.IPlayModel;
import com.vivo.playengine.model.PlayContext;
import com.vivo.playengine.preload.CacheSlidingWindow;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.player.UnitedPlayer;

/**
 * The engine over one UnitedPlayer. The engine that last started playing is the current one; its
 * player, play model and URL are what the factory and the preload control compare against.
 */
public class VivoVideoEngine extends RealPlayer {
    private static final String TAG = "VivoVideoEngine";
    private static volatile VivoVideoEngine sCurrentEngine;

    UnitedPlayer mPlayerImpl;
    private final PlayContext mCtx;
    private final boolean mShared;
    private IPlayModel mPlayModel;
    private IPlayModel mPrepareModel;
    private IPlayViewProvider mPlayerView;
    private OnPlayerErrorListener mErrorListener;
    private OnPlayerLifeCycleListener mLifeCycleListener;
    private OnPlayerBufferingUpdateListener mBufferingUpdateListener;
    private float mSpeed = 1.0f;
    private volatile boolean mReleased;
    private volatile boolean mPrepared;
    private volatile boolean mPreparing;
    private volatile boolean mCompleted;

    /**
     * @param shared whether the player comes from a pool and outlives this engine
     */
    public VivoVideoEngine(UnitedPlayer player, PlayContext ctx, boolean shared) {
        mPlayerImpl = player;
        mCtx = ctx;
        mShared = shared;
        if (player instanceof UnitedDataPlayer) {
            ((UnitedDataPlayer) player).setRealPlayer(this);
        }
    }

    public static UnitedPlayer getCurrentPlayer() {
        VivoVideoEngine engine = sCurrentEngine;
        return engine == null ? null : engine.mPlayerImpl;
    }

    public static IPlayModel getCurrentPlayModel() {
        VivoVideoEngine engine = sCurrentEngine;
        return engine == null ? null : engine.mPlayModel;
    }

    public static String getCurrentPlayUrl() {
        IPlayModel model = getCurrentPlayModel();
        return model == null ? null : model.address();
    }

    /**
     * The cache key of the current play model: its own key when it is a cache resource, else its
     * address.
     */
    public static String getCurrentCacheKey() {
        IPlayModel model = getCurrentPlayModel();
        if (model instanceof CacheSlidingWindow.CacheResource) {
            return ((CacheSlidingWindow.CacheResource) model).cacheKey();
        }
        return model == null ? null : model.address();
    }

    @Override
    public void init() {
        if (mPlayerImpl == null) {
            return;
        }
        mPlayerImpl.setOnPreparedListener(mp -> {
            mPreparing = false;
            mPrepared = true;
            if (mLifeCycleListener != null) {
                mLifeCycleListener.onPrepared();
            }
        });
        mPlayerImpl.setOnCompletionListener(mp -> {
            mCompleted = true;
            if (mLifeCycleListener != null) {
                mLifeCycleListener.onCompleted();
            }
        });
    }

    @Override
    public void startPlay(IPlayModel playModel) {
        if (playModel == null || mPlayerImpl == null || mReleased) {
            return;
        }
        mPlayModel = playModel;
        sCurrentEngine = this;
        // A player already prepared (or preparing) for this video only needs to start.
        if (mPrepareModel != null && TextUtils.equals(mPrepareModel.videoId(), playModel.videoId())) {
            mPrepareModel = null;
            start();
            return;
        }
        if (open(playModel)) {
            mPlayerImpl.setPlayWhenReady(true);
            if (mLifeCycleListener != null) {
                mLifeCycleListener.onStarting(true);
            }
        }
    }

    @Override
    public boolean prepareAsync(IPlayModel playModel, boolean silentPending) {
        if (playModel == null || mPlayerImpl == null || mReleased) {
            return false;
        }
        mPrepareModel = playModel;
        if (!open(playModel)) {
            mPrepareModel = null;
            return false;
        }
        mPlayerImpl.setPlayWhenReady(false);
        return true;
    }

    private boolean open(IPlayModel playModel) {
        String address = playModel.address();
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        try {
            mCompleted = false;
            mPrepared = false;
            mPreparing = true;
            mPlayerImpl.setDataSource(address);
            mPlayerImpl.prepareAsync();
            if (mLifeCycleListener != null) {
                mLifeCycleListener.onPreparing();
            }
            return true;
        } catch (Exception e) {
            mPreparing = false;
            BBKLog.e(TAG, "open " + address + " failed", e);
            return false;
        }
    }

    @Override
    public String getPrepareAsyncContentId() {
        IPlayModel model = mPrepareModel;
        return model == null || model.videoId() == null ? "" : model.videoId();
    }

    @Override
    public void start() {
        if (mPlayerImpl == null || mReleased) {
            return;
        }
        sCurrentEngine = this;
        mPlayerImpl.start();
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onStarted();
        }
    }

    @Override
    public void pause(String from) {
        if (mPlayerImpl == null || mReleased) {
            return;
        }
        mPlayerImpl.pause();
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onPaused();
        }
    }

    @Override
    public void stop() {
        if (mPlayerImpl == null || mReleased) {
            return;
        }
        mPlayerImpl.stop();
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onStopped();
        }
    }

    /**
     * A pooled player is only reset for its next engine; an own player is released.
     */
    @Override
    public void release() {
        if (mReleased) {
            return;
        }
        mReleased = true;
        if (sCurrentEngine == this) {
            sCurrentEngine = null;
        }
        if (mPlayerImpl != null) {
            if (mShared) {
                mPlayerImpl.reset();
            } else {
                mPlayerImpl.release();
            }
        }
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onReleased();
        }
    }

    /**
     * The pooled player was handed to another engine: this one lets go of it without touching it.
     */
    @Override
    public void onPlayerBusy() {
        mReleased = true;
        if (sCurrentEngine == this) {
            sCurrentEngine = null;
        }
    }

    @Override
    public void onActivityDestory() {
        release();
    }

    @Override
    public boolean isRelease() {
        return mReleased;
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    @Override
    public boolean isPreparing() {
        return mPreparing;
    }

    @Override
    public boolean isPlayCompleted() {
        return mCompleted;
    }

    @Override
    public void setPlayerView(IPlayViewProvider playerView) {
        mPlayerView = playerView;
    }

    @Override
    public void seekTo(int position) {
        if (mPlayerImpl != null && !mReleased) {
            mPlayerImpl.seekTo(position);
        }
    }

    @Override
    public void setVolume(float volume) {
        if (mPlayerImpl != null) {
            mPlayerImpl.setVolume(volume);
        }
    }

    @Override
    public int getDuration() {
        return mPlayerImpl == null ? 0 : (int) mPlayerImpl.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayerImpl == null ? 0 : (int) mPlayerImpl.getCurrentPosition();
    }

    @Override
    public int getBufferedPosition() {
        return mPlayerImpl == null ? 0 : (int) mPlayerImpl.getBufferedPosition();
    }

    @Override
    public void setOnErrorListener(OnPlayerErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnLifeCycleListener(OnPlayerLifeCycleListener listener) {
        mLifeCycleListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnPlayerBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    @Override
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mPlayerImpl != null) {
            mPlayerImpl.setSpeed(speed);
        }
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    @Override
    public boolean isPlaying() {
        return mPlayerImpl != null && !mReleased && mPlayerImpl.isPlaying();
    }

    @Override
    public Constants.PlayerState getCurrentPlayState() {
        return mPlayerImpl == null ? Constants.PlayerState.IDLE : mPlayerImpl.getCurrentPlayState();
    }

    @Override
    public String getProxyUrl() {
        return mPlayerImpl == null ? null : mPlayerImpl.getProxyUrl();
    }
}
