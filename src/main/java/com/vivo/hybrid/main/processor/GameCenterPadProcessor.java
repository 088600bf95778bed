/*
 * Stops the launch chain with reason "goto_apk_game_center_in_pad" when the quick game center
 * package is launched on a pad and GameStartHelper manages to open the mini game center. Every
 * other launch asks GameLaunchDispatcher to keep the sub game alive and resumes the chain.
 */
package com.vivo.hybrid.main.processor;

import android.content.Context;

import com.vivo.hybrid.game.GameLaunchDispatcher;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

/**
 * Ends the chain when the quick game center is opened on a pad.
 */
public class GameCenterPadProcessor implements LaunchProcessor {
    @Override
    public int process(LaunchChain chain, StartUpOptions object) {
        if (isGameCenterInPad(object.getContext(), object.getAppId())) {
            return chain.endInCallback(object, "goto_apk_game_center_in_pad");
        }

        GameLaunchDispatcher.keepAliveForSubGame(object.getContext(), object.getAppId());
        return chain.resume(object);
    }

    private static boolean isGameCenterInPad(Context context, String packageName) {
        if (!"com.vivo.quickgamecenter".equals(packageName) || !GameScreenUtils.isVivoPad()) {
            return false;
        }
        // Reached only after the package and pad checks pass; if this returns false the launch
        // continues as a normal one.
        return GameStartHelper.gotoMiniGameCenter(context);
    }
}
