package com.vivo.playengine.engine;

import android.content.Context;

import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;

/**
 * A pooled UnitedPlayer that remembers the engine currently bound to it, so a reused player can
 * tell that engine it is busy and a prepared player can be found by content id.
 */
public class UnitedDataPlayer extends UnitedPlayer {
    private IRealPlayer mRealPlayer;

    public UnitedDataPlayer(Context context, PlayerParams params) {
        super(context, params);
    }

    public IRealPlayer getRealPlayer() {
        return mRealPlayer;
    }

    public void setRealPlayer(IRealPlayer realPlayer) {
        mRealPlayer = realPlayer;
    }
}
