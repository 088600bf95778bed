package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.Context;

/** Intent actions of this platform, named after its package. */
public class IntentUtils {

    /** The action that launches a game: the platform's package name plus ".action.LAUNCH". */
    public static String getLaunchAction(Context context) {
        return context.getPackageName() + ".action.LAUNCH";
    }
}
