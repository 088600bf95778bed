package com.vivo.hybrid.game;

import android.app.Application;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.recorder.GameRecorder;
import com.vivo.hybrid.game.recorder2.GameActivityRecorder;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

/**
 * The game side of the host's Application: the hosts hand on their Application and its events
 * here, and the game's play-time recorders hang off it. A game launch starts recording its play
 * time; a touch counts as activity; pauseRuntime sends the time played so far.
 */
public class GameApplicationProxy {
    private static final String TAG = "GameApplicationProxy";

    private Application mApplication;
    private GameRecorder mGameRecorder;

    private GameApplicationProxy() {
    }

    private static class Holder {
        private static final GameApplicationProxy INSTANCE = new GameApplicationProxy();
    }

    public static GameApplicationProxy getInstance() {
        return Holder.INSTANCE;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * From a host process that runs no game (the main process): only the application and the
     * process role are kept.
     */
    public void onCreate(Application application, boolean isMainProcess) {
        mApplication = application;
        RuntimeApplicationDelegate.getInstance().setIsMainProcess(isMainProcess);
    }

    /**
     * From the game process: the play-time recorders start watching its activities.
     */
    public void init(Application application) {
        mApplication = application;
        if (mGameRecorder == null) {
            mGameRecorder = new GameRecorder(application);
            mGameRecorder.registerCallbacks();
            GameActivityRecorder.getInstance().init(application);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.logInfo(TAG, "onConfigurationChanged orientation:" + newConfig.orientation);
    }

    /**
     * The game config is read from its MMKV store, which another process writes: open it again so
     * the values written there are read.
     */
    public void loadGameConfig() {
        MMKVUtils.getGameConfigManagerMMKV();
    }

    /** Starts recording the play time of the game just launched. */
    public void onGameLaunch() {
        if (mGameRecorder == null) {
            return;
        }
        GameRuntime runtime = GameRuntime.getInstance();
        Source source = runtime.getStartSource();
        mGameRecorder.startRecording(runtime.getAppId(), runtime.getChannelInfo(),
                source == null ? null : source.getPackageName());
    }

    /** A touch counts as the player being active, so the play time is not counted as idle. */
    public void onTouchEvent(MotionEvent ev) {
        if (mGameRecorder != null && ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mGameRecorder.onResume();
        }
    }

    /** Sends the play time recorded so far and starts a new period from now. */
    public void pauseRuntime() {
        if (mGameRecorder != null) {
            mGameRecorder.onPause();
        }
    }
}
