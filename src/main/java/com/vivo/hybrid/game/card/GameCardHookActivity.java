package com.vivo.hybrid.game.card;

import android.app.Activity;
import android.content.Context;

/**
 * The activity a game card runs under inside a host app: it works on the hook context (the game
 * runtime's package in the host's process) and keeps the host's own context, an Activity or the
 * Application, for what must go through the host.
 */
public class GameCardHookActivity extends Activity {
    private Context mHostContext;
    private final String mAppId;
    private boolean mDestroyed;

    public GameCardHookActivity(Context hostContext, Context hookContext, String appId) {
        attachBaseContext(hookContext);
        mHostContext = hostContext;
        mAppId = appId;
    }

    public Context getHostContext() {
        return mHostContext;
    }

    /** The host's activity; null when the card is hosted by the Application. */
    public Activity getHostActivity() {
        return mHostContext instanceof Activity ? (Activity) mHostContext : null;
    }

    /** The card's runtime ended: the activity counts as finishing and destroyed from now on. */
    public void destroy() {
        mDestroyed = true;
    }

    /** The card was released by its host: the host's context is no longer held. */
    public void release() {
        mHostContext = null;
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public boolean isFinishing() {
        return mDestroyed;
    }
}
