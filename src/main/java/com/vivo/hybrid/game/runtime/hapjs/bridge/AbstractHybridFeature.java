package com.vivo.hybrid.game.runtime.hapjs.bridge;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.hybrid.game.bridge.Extension;
import com.vivo.hybrid.game.card.GameCardHookActivity;
import com.vivo.hybrid.game.jsruntime.GameRuntime;

import java.util.concurrent.Executor;

/**
 * A game feature: it answers the script's requests for its actions in invokeInner. Its invocation
 * mode per action comes from the feature table; the native side knows each instance by its java
 * object id.
 */
public abstract class AbstractHybridFeature {
    private static final java.util.concurrent.atomic.AtomicInteger sRequestBaseCode =
            new java.util.concurrent.atomic.AtomicInteger(0x1000);

    private int mJavaObjectId;

    /**
     * A range of activity request codes of its own for each feature class that asks (once, in a
     * static field): 100 codes apart, so the features' results never mix.
     */
    protected static int getRequestBaseCode() {
        return sRequestBaseCode.addAndGet(100);
    }

    public abstract String getName();

    protected abstract Response invokeInner(Request request) throws Exception;

    /** Runs the request's action; a failure of the action is answered as a generic error. */
    public Response invoke(Request request) {
        try {
            return invokeInner(request);
        } catch (Exception e) {
            return new Response(Response.CODE_GENERIC_ERROR, String.valueOf(e.getMessage()));
        }
    }

    /** The generic error a failed request is answered with: the action and what went wrong. */
    public static Response getExceptionResponse(Request request, Exception e) {
        return getExceptionResponse(request == null ? "" : request.getAction(), e);
    }

    public static Response getExceptionResponse(String action, Exception e) {
        return new Response(Response.CODE_GENERIC_ERROR, action + " failed: " + e);
    }

    /** The mode the feature table gives this action; ASYNC when it names none. */
    public Extension.Mode getInvocationMode(Request request) {
        java.util.Map<String, ? extends Feature> map = FeatureMap.getFeatureMap();
        Feature feature = map == null ? null : map.get(getName());
        Feature.Method method = feature == null ? null : feature.getMethod(request.getAction());
        return method == null ? Extension.Mode.ASYNC : method.getMode();
    }

    /** The executor an asynchronous request runs on; null for the default one. */
    public Executor getExecutor(Request request) {
        return null;
    }

    public int getJavaObjectId() {
        return mJavaObjectId;
    }

    public void setJavaObjectId(int javaObjectId) {
        mJavaObjectId = javaObjectId;
    }

    /** Whether the instance was made for a game's worker rather than its main script. */
    public void setWorkerRunning(boolean workerRunning) {
        mWorkerRunning = workerRunning;
    }

    private boolean mWorkerRunning;

    public void dispose() {
    }

    /** Whether the game runs in a card whose host context is the Application, not an Activity. */
    public static boolean isHostContextApplication() {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity instanceof GameCardHookActivity) {
            return ((GameCardHookActivity) activity).getHostContext() instanceof Application;
        }
        return false;
    }

    public static void setWindowAsSystemLevel(Window window) {
        setWindowAsSystemLevel(window, false);
    }

    /**
     * Gives the window the overlay type when there is no activity window to attach to (a card
     * hosted by the Application, or offscreen rendering), or when force is set.
     */
    public static void setWindowAsSystemLevel(Window window, boolean force) {
        if (window == null) {
            return;
        }
        if (force || isHostContextApplication() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
    }
}
