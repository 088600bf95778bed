/*
 * Implements the "vivo.ui" bridge feature. invokeAction dispatches by action name: the query
 * actions read from ThemeIconApi.instance and answer once through the request callback, and the
 * monitor actions wrap the request in a ColorWheelMonitor or FilletMonitor context. Each monitor
 * registers its framework listener in onCreate, unregisters it in onDestroy, and forwards every
 * change to the original request's callback with code 0. The two JSON helpers serve both the
 * one-shot answers and the change listeners, so both paths produce the same shape: an array for
 * the wheel, and an object with filletLevel and fillet for the fillet.
 */
package com.vivo.hybrid.privately.ui;

import android.os.RemoteException;

import org.brivirel.bridge.CallbackHybridFeature;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.ActionCallbackContext;
import org.brivirel.bridge.ActionCallbackHolder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vivo.app.themeicon.SystemColorWheelListener;
import vivo.app.themeicon.SystemFilletListener;

/**
 * Exposes the system color wheel and fillet values to scripts under the name returned by featureName().
 * Every value comes from ThemeIconApi.instance, which returns a default instead of throwing when
 * the framework call fails.
 */
public class VivoPrivateUIFeature extends CallbackHybridFeature {

    @Override
    public String featureName() {
        return "vivo.ui";
    }

    @Override
    public ActionResponse invokeAction(final ActionRequest request) throws JSONException {
        // Query actions answer through request.callback() and return null. Monitor actions return ActionResponse.SUCCESS
        // from their helpers. Any other action name falls through to ActionResponse.NO_ACTION.
        switch (request.action()) {
            case "getColorWheel":
                // On a framework failure this is the fifteen-zero default, so the script still
                // receives an array.
                final int[] wheelValue = ThemeIconApi.instance.getSystemColorWheelIntArray();
                final JSONArray wheelJson = toColorWheelJson(wheelValue);
                request.callback().answer(new ActionResponse(wheelJson));
                return null;
            case "isColorModeEnabled":
                final boolean colorMode = ThemeIconApi.instance.isEnableSystemColorMode();
                request.callback().answer(new ActionResponse(colorMode));
                return null;
            case "monitorColorWheel":
                return startColorWheelMonitor(request);
            case "unmonitorColorWheel":
                return stopColorWheelMonitor(request);
            case "getFillet":
                // Level and value come from two independent calls, and each falls back to -1 on
                // its own, so one field can be -1 while the other is valid.
                final int filletLevel = ThemeIconApi.instance.getSystemFilletLevel();
                final int fillet = ThemeIconApi.instance.getSystemFillet();
                final JSONObject filletJson = toFilletJson(filletLevel, fillet);
                request.callback().answer(new ActionResponse(filletJson));
                return null;
            case "monitorFillet":
                return startFilletMonitor(request);
            case "unmonitorFillet":
                return stopFilletMonitor(request);
        }
        return ActionResponse.NO_ACTION;
    }

    private static JSONArray toColorWheelJson(final int[] intArray) {
        try {
            // The Object constructor of org.json's JSONArray accepts a primitive array and adds
            // each element, so an int[] of n values becomes a JSON list of n numbers; for example,
            // {1, 2} gives [1,2].
            return new JSONArray(intArray);
        } catch (final JSONException e) {
            // JSONException is rethrown unchecked so that callers, including the listener
            // callbacks, need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private static JSONObject toFilletJson(final int filletLevel, final int fillet) {
        final JSONObject json = new JSONObject();
        try {
            json.put("filletLevel", filletLevel);
            json.put("fillet", fillet);
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    /**
     * The feature is registered with request.hybridManager().getCallbackFeatureRegistry() before the monitor is handed to putCallbackContext.
     * stopColorWheelMonitor undoes both steps in the same order.
     */
    private ActionResponse startColorWheelMonitor(final ActionRequest request) {
        request.hybridManager().getCallbackFeatureRegistry().add(this);
        putCallbackContext(new ColorWheelMonitor(this, request));
        return ActionResponse.SUCCESS;
    }

    private ActionResponse stopColorWheelMonitor(final ActionRequest request) {
        request.hybridManager().getCallbackFeatureRegistry().remove(this);
        // The key is the same string ColorWheelMonitor passes to its superclass constructor, which
        // ties this removal to that context.
        removeCallbackContext("monitorColorWheel");
        return ActionResponse.SUCCESS;
    }

    private ActionResponse startFilletMonitor(final ActionRequest request) {
        // Same add-then-put order as the color wheel monitor, with the key "monitorFillet" that
        // stopFilletMonitor removes.
        request.hybridManager().getCallbackFeatureRegistry().add(this);
        putCallbackContext(new FilletMonitor(this, request));
        return ActionResponse.SUCCESS;
    }

    private ActionResponse stopFilletMonitor(final ActionRequest request) {
        request.hybridManager().getCallbackFeatureRegistry().remove(this);
        removeCallbackContext("monitorFillet");
        return ActionResponse.SUCCESS;
    }

    /**
     * The listener is held in a field so that unregistration in onDestroy() receives the same object that
     * onCreate() registered.
     */
    private static final class ColorWheelMonitor extends ActionCallbackContext {
        private final SystemColorWheelListener colorWheelListener = new SystemColorWheelListener() {
            @Override
            public void onSystemColorWheelChanged(final int isSystemColorMode, final int[] systemColorWheel) throws RemoteException {
                // Only the wheel array is forwarded and the mode flag argument is not sent; each
                // change answers the original monitor request with code 0.
                ColorWheelMonitor.this.callback(0, toColorWheelJson(systemColorWheel));
            }
        };

        public ColorWheelMonitor(final ActionCallbackHolder provider, final ActionRequest request) {
            // The action name doubles as this context's key, matching removeCallbackContext in
            // stopColorWheelMonitor.
            super(provider, "monitorColorWheel", request, VivoPrivateUIFeature.isAutoRemove(request));
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // The boolean result is not checked, so the script gets no signal when registration
            // returns false.
            ThemeIconApi.instance.registerSystemColorWheelChangeListener(colorWheelListener);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            ThemeIconApi.instance.unregisterSystemColorWheelChangeListener(colorWheelListener);
        }

        @Override
        public void callback(final int responseCode, final Object response) {
            // Each answer goes through the callback of the monitorColorWheel request, so updates
            // reach the script that started monitoring.
            getRequest().callback().answer(new ActionResponse(responseCode, response));
        }
    }

    /**
     * Fillet counterpart of ColorWheelMonitor, keyed "monitorFillet"; each change sends the same
     * filletLevel and fillet object that the getFillet action returns.
     */
    private static final class FilletMonitor extends ActionCallbackContext {
        private final SystemFilletListener filletListener = new SystemFilletListener() {
            @Override
            public void onSystemFilletChanged(final int filletLevel, final int fillet) throws RemoteException {
                FilletMonitor.this.callback(0, toFilletJson(filletLevel, fillet));
            }
        };

        public FilletMonitor(final ActionCallbackHolder provider, final ActionRequest request) {
            super(provider, "monitorFillet", request, VivoPrivateUIFeature.isAutoRemove(request));
        }

        @Override
        public void onCreate() {
            super.onCreate();
            ThemeIconApi.instance.registerSystemFilletChangeListener(filletListener);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            ThemeIconApi.instance.unregisterSystemFilletChangeListener(filletListener);
        }

        @Override
        public void callback(final int responseCode, final Object response) {
            getRequest().callback().answer(new ActionResponse(responseCode, response));
        }
    }
}
