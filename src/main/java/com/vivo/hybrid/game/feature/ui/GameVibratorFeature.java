/*
 * Runs the game's vibrateShort and vibrateLong calls on the device vibrator, as a 15 ms and a 400
 * ms pulse. The request is skipped, still reporting SUCCESS, while the game is hanging or when the
 * stored "key_vibrate_set" setting is false (it defaults to true).
 */
package com.vivo.hybrid.game.feature.ui;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.utils.MMKVUtils;

public class GameVibratorFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.vibrator";
    protected static final String ACTION_VIBRATE_SHORT = "vibrateShort";
    protected static final String ACTION_VIBRATE_LONG = "vibrateLong";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        vibrate(request);
        return Response.SUCCESS;
    }

    /**
     * Without a live activity, or for an action other than the two vibrate actions, the method
     * returns without invoking the callback.
     */
    private void vibrate(Request request) {
        final String action = request.getAction();
        Activity mActivity;
        mActivity = GameRuntime.getInstance().getActivity();
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        boolean gameHanging = GameRuntime.getInstance().getGameHanging();
        boolean onVibrate = MMKVUtils.getDefaultMMKV().getBoolean("key_vibrate_set", true);
        // A hanging game skips vibration whatever the user setting is.
        boolean skip = gameHanging ? true : !onVibrate;
        if (skip) {
            request.getCallback().callback(Response.SUCCESS);
            return;
        }
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
        if (ACTION_VIBRATE_SHORT.equals(action)) {
            vibrator.vibrate(15);
            request.getCallback().callback(Response.SUCCESS);
        } else if (ACTION_VIBRATE_LONG.equals(action)) {
            vibrator.vibrate(400);
            request.getCallback().callback(Response.SUCCESS);
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
