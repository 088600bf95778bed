package com.vivo.playersdk.player.base;

import com.vivo.playersdk.common.Constants;

/**
 * The local proxy cache follows the player's state through this.
 */
public interface ILocalProxyListener {
    void onStateChanged(Constants.PlayerState playerState);
}
