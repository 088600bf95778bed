package com.vivo.hybrid.game.inspector;

import android.net.Uri;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.logging.LogUtils;

/**
 * The game's debugging session: the settings a debugger launch brings (debug every game, wait for
 * devtools, the manifest being debugged) and the vConsole, to which the runtime's network and
 * storage events are handed (the InspectorEventListener registered as "GameVConsoleProvider").
 */
public class V8Inspector {

    private static final String TAG = "V8Inspector";
    private static final String VCONSOLE_PROVIDER = "GameVConsoleProvider";
    private static final V8Inspector INSTANCE = new V8Inspector();

    private volatile boolean mIsAllDebug;
    private volatile boolean mWait;
    private volatile boolean mVConsole;
    private volatile Uri mManifestUri;

    public static V8Inspector getInstance() {
        return INSTANCE;
    }

    /** Whether every game is debugged, not only the one the debugger launched. */
    public void setIsAllDebug(boolean isAllDebug) {
        mIsAllDebug = isAllDebug;
    }

    /** Whether the game waits for devtools to attach before it runs. */
    public void setWait(boolean wait) {
        mWait = wait;
    }

    public void setManifestUri(Uri manifestUri) {
        mManifestUri = manifestUri;
    }

    /** Turns the hand-over of events to the vConsole on or off. */
    public void setVConsole(boolean vConsole) {
        mVConsole = vConsole;
    }

    /** Called when the devtools socket opened; the session's settings are logged with it. */
    public void setInspectorHandleMessage() {
        LogUtils.logInfo(TAG, "devtools attached, allDebug:" + mIsAllDebug + " wait:" + mWait
                + " manifest:" + mManifestUri);
    }

    /** The running game's local storage changed: the vConsole shows it again. */
    public void onRefreshGameLocalStorage() {
        InspectorEventListener listener = getListener();
        if (listener != null) {
            listener.onRefreshGameLocalStorage(GameRuntime.getInstance().getAppId());
        }
    }

    /** A request of the game failed. */
    public void onNetworkLoadingFailed(String url, String action, String exception) {
        InspectorEventListener listener = getListener();
        if (listener != null) {
            listener.onNetworkLoadingFailed(action + ": " + exception, url);
        }
    }

    /** A request of the game is sent; its later events carry the same requestId. */
    public void onNetworkRequestWillBeSent(String requestId, String url) {
        InspectorEventListener listener = getListener();
        if (listener != null) {
            listener.onNetworkRequestWillBeSent(requestId, url);
        }
    }

    /** A request of the game was answered (from the network or the cache) and read. */
    public void onNetworkResponseReceived(String requestId) {
        InspectorEventListener listener = getListener();
        if (listener != null) {
            listener.onNetworkResponseReceived(requestId);
            listener.onNetworkLoadingFinished(requestId);
        }
    }

    private InspectorEventListener getListener() {
        if (!mVConsole) {
            return null;
        }
        Object provider = GameProviderManager.getDefault().getProvider(VCONSOLE_PROVIDER);
        return provider instanceof InspectorEventListener ? (InspectorEventListener) provider : null;
    }
}
