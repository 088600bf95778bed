/*
 * Builds a new VivoVideoEngine around a fresh UnitedPlayer, whose SDK kind comes from the
 * PlayerTypeWrapper, bound to the PlayContext given at construction.
 */
package com.vivo.playengine.engine;

import com.vivo.playengine.model.PlayContext;
import com.vivo.playersdk.player.UnitedPlayer;

public class RealPlayerManagerForPlayType implements RealPlayerFactory.RealPlayerManager {

    protected PlayContext ctx;

    public RealPlayerManagerForPlayType(PlayContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public IRealPlayer createPlayerEngine(RealPlayerFactory.IPlayerType targetType) {
        // Any key that is not a PlayerTypeWrapper yields null, since only a wrapper carries an SDK
        // type.
        if (!(targetType instanceof RealPlayerFactory.PlayerTypeWrapper)) {
            return null;
        }
        return new VivoVideoEngine(new UnitedPlayer(PlayContext.getAppCtx(),
                ((RealPlayerFactory.PlayerTypeWrapper) targetType).getSDKType()), getPlayContext(), false);
    }

    @Override
    public PlayContext getPlayContext() {
        return ctx;
    }
}
