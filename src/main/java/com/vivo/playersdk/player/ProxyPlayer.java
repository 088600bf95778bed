package com.vivo.playersdk.player;

import android.content.Context;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.model.PlayerParams;

/**
 * The player of a source played through the local proxy cache: a UnitedPlayer whose params ask for
 * the proxy cache (PlayerParams.setUseProxyCache), which the player's media info then plays from.
 */
public class ProxyPlayer extends UnitedPlayer {
    public ProxyPlayer(Context context, Constants.PlayerType type, PlayerParams params) {
        super(context, type, params);
    }
}
