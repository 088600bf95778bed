/*
 * Maps player-type keys to managers that build playback engines, and fans the
 * PlayComponentLifecycle calls out to every registered manager. The constructor registers one
 * united-player manager under two types, one play-type manager under two others, and a default
 * entry. That default entry first tries a manager supplied through
 * registerPlayerManagerForUnknowType, then falls back to the play-type manager. Lookups try the
 * key's uuid, then its PlayerType name, then the default entry. prepareVideoPlayer either reuses
 * an engine already prepared for the model's videoId, or allocates and async-prepares a new one
 * when the model's URL differs from the one currently playing.
 */
package com.vivo.playengine.engine;

import android.text.TextUtils;

import com.vivo.playengine.engine.util.base.BBKLog;
import com.vivo.playengine.model.IPlayModel;
import com.vivo.playengine.model.PlayComponentLifecycle;
import com.vivo.playengine.model.PlayContext;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.player.UnitedPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RealPlayerFactory implements PlayComponentLifecycle {

    private static final String TAG = "RealPlayerFactoryManager";
    /**
     * Keyed by IPlayerType.uuid(), which is the enum name for PlayerTypeWrapper keys. Registering
     * the same key again replaces the earlier manager, and one manager instance may sit under
     * several keys.
     */
    private Map<String, RealPlayerManager> sRealPlayerManagerMap = new HashMap<>();
    /**
     * Null until registerPlayerManagerForUnknowType is called; while null, the default entry uses
     * only its play-type fallback.
     */
    private RealPlayerManager mDefaultManager;

    public RealPlayerFactory(PlayContext ctx) {
        RealPlayerManagerForUnitedPlayer managerForUnitedPlayer = new RealPlayerManagerForUnitedPlayer(this, ctx);
        registerRealPlayerManager(PlayerType.UNITED_PLAYER, managerForUnitedPlayer);
        registerRealPlayerManager(PlayerType.SINGLE_UNITED_PLAYER, managerForUnitedPlayer);
        RealPlayerManagerForPlayType realPlayerManagerForPlayType = new RealPlayerManagerForPlayType(ctx);
        // Reads mDefaultManager on each call, not at construction, so a manager registered later
        // still takes priority. A null engine from it falls through to the play-type manager.
        RealPlayerManagerForPlayType defaultPlayerManager = new RealPlayerManagerForPlayType(ctx) {
            @Override
            public IRealPlayer createPlayerEngine(IPlayerType type) {
                if (mDefaultManager != null) {
                    IRealPlayer player = mDefaultManager.createPlayerEngine(type);
                    if (player != null) {
                        return player;
                    }
                }
                return realPlayerManagerForPlayType.createPlayerEngine(type);
            }
        };
        registerRealPlayerManager(PlayerType.IJK_PLAYER, realPlayerManagerForPlayType);
        registerRealPlayerManager(PlayerType.MEDIA_PLAYER, realPlayerManagerForPlayType);
        registerRealPlayerManager(DEFAULT_MANAGER, defaultPlayerManager);
    }


    /**
     * For example, a wrapper for IJK_PLAYER has uuid "IJK_PLAYER" and matches in the first step. A
     * custom key with an unregistered uuid but type MEDIA_PLAYER matches in the second step. A key
     * with a null type and an unknown uuid gets the default entry.
     */
    public RealPlayerManager getRealPlayerManagerByPlayerType(IPlayerType type) {
        RealPlayerManager manager;
        manager = sRealPlayerManagerMap.get(type.uuid());
        if (manager != null) {
            return manager;
        }
        PlayerType playerType = type.getType();
        if (playerType != null) {
            manager = sRealPlayerManagerMap.get(playerType.name());
        }
        if (manager != null) {
            return manager;
        }
        return sRealPlayerManagerMap.get(DEFAULT_MANAGER.uuid());
    }

    @Override
    public void destroy() {
        BBKLog.d(TAG, "destroy");
        // Copying the values into a set means a manager stored under several keys, such as the
        // united-player one under two, is called once rather than once per key.
        Set<RealPlayerManager> managers = new HashSet<>(sRealPlayerManagerMap.values());
        for (RealPlayerManager manager : managers) {
            manager.destroy();
        }
    }

    @Override
    public void pause() {
        BBKLog.d(TAG, "pause");
        Set<RealPlayerManager> managers = new HashSet<>(sRealPlayerManagerMap.values());
        for (RealPlayerManager manager : managers) {
            manager.pause();
        }
    }

    @Override
    public void resume() {
        BBKLog.d(TAG, "resume");
        Set<RealPlayerManager> managers = new HashSet<>(sRealPlayerManagerMap.values());
        for (RealPlayerManager manager : managers) {
            manager.resume();
        }
    }

    public interface IPlayerType {
        String uuid();

        PlayerType getType();
    }

    public interface RealPlayerManager extends PlayComponentLifecycle {
        IRealPlayer createPlayerEngine(IPlayerType targetType);

        default PlayContext getPlayContext() {
            return null;
        }
    }


    public static VivoVideoEngine prepareVideoPlayer(IPlayModel playModel) {
        return prepareVideoPlayer(playModel, false);
    }

    /**
     * Reuses an engine already prepared for the model's videoId when there is one. Otherwise it
     * needs a context and a non-empty address that differs from the engine's current URL.
     */
    public static VivoVideoEngine prepareVideoPlayer(IPlayModel playModel, boolean silentPending) {
        if (playModel != null && playModel.ctx() != null && !TextUtils.isEmpty(playModel.videoId())) {
            RealPlayer preparePlayer = playModel.ctx().getRealPlayerFactory().getPrepareAsyncRealPlayer(playModel);
            if (preparePlayer instanceof VivoVideoEngine) {
                BBKLog.d(TAG, "prepareVideoPlayer use pre-create");
                return (VivoVideoEngine) preparePlayer;
            }
        }
        if (playModel == null || playModel.ctx() == null) {
            BBKLog.d(TAG, "prepareVideoPlayer failed, model or context is null");
            return null;
        }
        // A null address becomes "", which the check below rejects.
        String playUrl = TextUtils.isEmpty(playModel.address()) ? "" : playModel.address();
        String currentPlayUrl = VivoVideoEngine.getCurrentPlayUrl();
        if (!TextUtils.isEmpty(playUrl) && !playUrl.equals(currentPlayUrl)) {
            // The engine is built by the SINGLE_UNITED_PLAYER manager of the model's module.
            IRealPlayer player = create(PlayerType.SINGLE_UNITED_PLAYER, playModel.ctx().getModule());
            if (!(player instanceof VivoVideoEngine)) {
                return null;
            }
            UnitedPlayer currentPlayer = VivoVideoEngine.getCurrentPlayer();
            VivoVideoEngine videoEngine = (VivoVideoEngine) player;
            UnitedPlayer prepareAsyncPlayer = videoEngine.mPlayerImpl;
            // If the allocated engine wraps the UnitedPlayer that is currently playing, the method
            // refuses to prepare it and returns null.
            if (currentPlayer == prepareAsyncPlayer) {
                BBKLog.d(TAG, "prepareVideoPlayer failed because prepare player == current player, playUrl:"
                        + playUrl + ",currentPlayUrl:" + currentPlayUrl
                        + ", current player:" + currentPlayer + ",alloc player:" + prepareAsyncPlayer);
                return null;
            }
            // The new engine is initialised before async preparation, and silentPending is passed
            // through unchanged.
            player.init();
            videoEngine.prepareAsync(playModel, silentPending);
            BBKLog.d(TAG, "prepareVideoPlayer success, " +
                    "player:" + player + ",bean:" + playModel + ",current player:" + currentPlayer
                    + ",alloc player:" + prepareAsyncPlayer);
            return videoEngine;
        }
        BBKLog.d(TAG, "prepareVideoPlayer failed, playUrl:" + playUrl + ",currentPlayUrl:" + currentPlayUrl);
        return null;
    }


    /**
     * Fallback key. Its null type makes the PlayerType-name step of the lookup skip, so only the
     * uuid "default" reaches it.
     */
    private static final IPlayerType DEFAULT_MANAGER = new IPlayerType() {
        @Override
        public String uuid() {
            return "default";
        }

        @Override
        public PlayerType getType() {
            return null;
        }
    };

    /**
     * Rejects a null type, so uuid() and getType() never see null. uuid() is the enum name, which
     * matches the keys written by registerRealPlayerManager(PlayerType, ...).
     */
    public static class PlayerTypeWrapper implements IPlayerType {
        PlayerType mType;

        public PlayerTypeWrapper(PlayerType type) {
            if (type == null) {
                throw new IllegalArgumentException("player type is null");
            }
            mType = type;
        }

        @Override
        public PlayerType getType() {
            return mType;
        }

        @Override
        public String uuid() {
            return mType.name();
        }

        /**
         * IJK_PLAYER and MEDIA_PLAYER map to their SDK counterparts; every other type, including
         * both united-player types, maps to EXO_PLAYER.
         */
        public Constants.PlayerType getSDKType() {
            PlayerType playerType = getType();
            if (playerType == PlayerType.IJK_PLAYER) {
                return Constants.PlayerType.IJK_PLAYER;
            }
            if (playerType == PlayerType.MEDIA_PLAYER) {
                return Constants.PlayerType.MEDIA_PLAYER;
            }
            return Constants.PlayerType.EXO_PLAYER;
        }
    }

    /**
     * A null type throws IllegalArgumentException from the wrapper. The result is cast to
     * RealPlayer, and a null engine from the manager comes back as null.
     */
    public static RealPlayer create(PlayerType type, String module) {
        IPlayerType playerType = new PlayerTypeWrapper(type);
        RealPlayerFactory realPlayerFactory = PlayContext.getCtxByModule(module).getRealPlayerFactory();
        RealPlayerManager realPlayerManager = realPlayerFactory.getRealPlayerManagerByPlayerType(playerType);
        return (RealPlayer) realPlayerManager.createPlayerEngine(playerType);
    }

    /**
     * Returns null for a null model or an empty videoId; otherwise it delegates to the String
     * overload.
     */
    public RealPlayer getPrepareAsyncRealPlayer(IPlayModel data) {
        return data != null && !TextUtils.isEmpty(data.videoId()) ? this.getPrepareAsyncRealPlayer(data.videoId()) : null;
    }

    @Deprecated
    public RealPlayer getPrepareAsyncRealPlayer(String videoId) {
        // Consults only the SINGLE_UNITED_PLAYER entry, and requires the manager stored there to
        // be a RealPlayerManagerForUnitedPlayer.
        RealPlayerManagerForUnitedPlayer realPlayerManager = (RealPlayerManagerForUnitedPlayer) sRealPlayerManagerMap.get(PlayerType.SINGLE_UNITED_PLAYER.name());
        return !TextUtils.isEmpty(videoId) && realPlayerManager != null ?
                realPlayerManager.getPrepareAsyncRealPlayer(videoId) : null;
    }

    /**
     * A null type or null manager is ignored without error.
     */
    public void registerRealPlayerManager(PlayerType type, RealPlayerManager manager) {
        if (type != null && manager != null) {
            registerRealPlayerManager(new PlayerTypeWrapper(type), manager);
        }
    }

    public void registerRealPlayerManager(IPlayerType type, RealPlayerManager manager) {
        if (type != null && manager != null) {
            String uuid = type.uuid();
            sRealPlayerManagerMap.put(uuid, manager);
        }
    }

    /**
     * Replaces any earlier manager; passing null leaves the default entry with only its play-type
     * fallback.
     */
    public void registerPlayerManagerForUnknowType(RealPlayerManager manager) {
        mDefaultManager = manager;
    }
}
