/*
 * Keeps a pool of two reusable UnitedDataPlayer instances and gives each request for a player
 * engine a new VivoVideoEngine wrapped around the next pooled player. Players are built lazily
 * with fixed PlayerParams. The pool index rotates so that a new engine avoids the player
 * VivoVideoEngine reports as currently playing. A reused player that is still bound to an
 * unreleased engine has that engine told it is busy first. Pause, resume and destroy reach every
 * pooled player and its bound engine, and destroy empties the pool so the next request rebuilds
 * it.
 */
package com.vivo.playengine.engine;

import android.text.TextUtils;

import com.vivo.playengine.engine.util.base.BBKLog;
import com.vivo.playengine.engine.util.base.Utils;
import com.vivo.playengine.model.PlayContext;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;

public class RealPlayerManagerForUnitedPlayer extends RealPlayerManagerForPlayType {
    private static final String TAG = "RealPlayerManagerForUnitedPlayer";
    /**
     * Allocated with two slots on first use; each slot stays null until that position is first
     * handed out. mIndex is the slot the next request starts from and is kept within 0..length-1
     * by the modulo step.
     */
    private UnitedPlayer[] mPlayers;
    private int mIndex = 0;

    public RealPlayerManagerForUnitedPlayer(RealPlayerFactory factory, PlayContext ctx) {
        super(ctx);
    }

    @Override
    public IRealPlayer createPlayerEngine(RealPlayerFactory.IPlayerType type) {
        // The requested type plays no part; every engine comes from the pooled UnitedPlayer path.
        return createUnitedPlayer(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        BBKLog.d(TAG, "destroy");
        if (!Utils.isEmpty(mPlayers)) {
            for (UnitedPlayer player : mPlayers) {
                if (player != null) {
                    VivoVideoEngine engine = getVideoEngineByPlayer(player);
                    if (engine != null) {
                        engine.onActivityDestory();
                    }
                    player.release();
                }
            }
        }
        // Clearing the array and index makes the next createPlayerEngine call allocate a new pool
        // and start again from slot 0.
        mPlayers = null;
        mIndex = 0;
    }

    /**
     * Looks for a pooled player whose bound RealPlayer was prepared asynchronously for the given
     * content id. Returns null for an empty id, an unbuilt pool or no match. The index only
     * numbers slots from 1 for the log line.
     */
    public RealPlayer getPrepareAsyncRealPlayer(String mContentId) {
        int index = 0;
        if (TextUtils.isEmpty(mContentId) || mPlayers == null) {
            return null;
        }
        for (UnitedPlayer player : mPlayers) {
            index++;
            if (player instanceof UnitedDataPlayer) {
                IRealPlayer realPlayer = ((UnitedDataPlayer) player).getRealPlayer();
                if (realPlayer instanceof RealPlayer) {
                    BBKLog.d(TAG, "bind sdk" + index + ":" + realPlayer);
                    if (realPlayer.getPrepareAsyncContentId().equals(mContentId)) {
                        return (RealPlayer) realPlayer;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void pause() {
        super.pause();
        if (mPlayers == null) {
            return;
        }
        for (UnitedPlayer player : mPlayers) {
            if (player != null && player.getPlayerImpl() != null) {
                // Each player is marked to stop work while paused before its engine receives the
                // pause; resume clears the flag in the same order.
                player.getPlayerImpl().setStopWorkWhenPause(true);
                VivoVideoEngine engine = getVideoEngineByPlayer(player);
                if (engine != null) {
                    engine.onActivityPause();
                }
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
        BBKLog.d(TAG, "resume");
        if (mPlayers == null) {
            return;
        }
        for (UnitedPlayer player : mPlayers) {
            if (player != null && player.getPlayerImpl() != null) {
                player.getPlayerImpl().setStopWorkWhenPause(false);
                IRealPlayer realPlayer = getVideoEngineByPlayer(player);
                if (realPlayer != null) {
                    realPlayer.onActivityResume();
                }
            }
        }
    }

    private RealPlayer createUnitedPlayer(RealPlayerFactory.RealPlayerManager playerManager) {
        if (mPlayers == null) {
            mPlayers = new UnitedPlayer[2];
        }
        UnitedPlayer unitedPlayer = null;
        while (true) {
            unitedPlayer = mPlayers[mIndex];
            // An empty slot gets a newly built player; a filled slot is reused as it is.
            if (unitedPlayer == null) {
                long start2BuildTime = System.currentTimeMillis();
                unitedPlayer = null;
                try {
                    PlayerParams params = new PlayerParams();
                    params.setUseCustomLoadControl(true);
                    params.setUseCustomTrackSelector(true);
                    params.setFirstChunkLow(true);
                    params.setInitFormat(0);
                    params.setMinDuration(4000);
                    params.setRunInWorkThread(playerManager.getPlayContext().isSurfaceRunInWorkthread());
                    params.setCheckSurfaceTexture(true);
                    params.setDisableProxy(true);
                    params.setClearSurfaceSwitch(1);
                    unitedPlayer = new UnitedDataPlayer(PlayContext.getAppCtx(), params);
                    if (this.ctx != null) {
                        unitedPlayer.setSkipNonReferenceFrame(ctx.isEnableQuickSeek());
                    }
                } catch (Exception ex) {
                    BBKLog.printStackTrace(ex);
                    // On a build failure the caller gets null and mIndex is not advanced, so the
                    // next call retries the same slot.
                    return null;
                }
                long end2BuildTime = System.currentTimeMillis();
                BBKLog.i(TAG, "build player cost time: " + (end2BuildTime - start2BuildTime) + " ms");
                mPlayers[mIndex] = unitedPlayer;
            }
            // rotate through the pool, skipping the player that is currently playing
            mIndex = (mIndex + 1) % mPlayers.length;
            // Example: mIndex is 0 and slot 0 holds the current player. mIndex moves to 1 and the
            // loop repeats with slot 1, a different instance, so it breaks there with mIndex back
            // at 0. With two distinct slots the loop runs at most twice.
            if (mPlayers.length <= 1 || unitedPlayer != VivoVideoEngine.getCurrentPlayer()) {
                break;
            }
        }
        if (unitedPlayer instanceof UnitedDataPlayer) {
            IRealPlayer preLoadEngine = ((UnitedDataPlayer) unitedPlayer).getRealPlayer();
            // The engine still bound to the reused player, if not yet released, gets onPlayerBusy
            // before a new engine takes the player over.
            if (preLoadEngine != null && !preLoadEngine.isRelease()) {
                preLoadEngine.onPlayerBusy();
            }
        }
        PlayContext context = playerManager.getPlayContext();
        // Each call wraps the chosen player in a new VivoVideoEngine, so engines are not reused
        // even when players are.
        VivoVideoEngine realPlayer = new VivoVideoEngine(unitedPlayer, context, true);
        return realPlayer;
    }

    /**
     * Returns the engine bound to a UnitedDataPlayer only when it is a VivoVideoEngine; other
     * players or engine types give null, which the callers skip.
     */
    private VivoVideoEngine getVideoEngineByPlayer(UnitedPlayer player) {
        if (player instanceof UnitedDataPlayer) {
            IRealPlayer realPlayer = ((UnitedDataPlayer) player).getRealPlayer();
            if (realPlayer instanceof VivoVideoEngine) {
                return (VivoVideoEngine) realPlayer;
            }
        }
        return null;
    }

}
