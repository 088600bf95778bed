/*
 * Routes bridge actions of the "service.points" feature: "subscribe" registers a callback context,
 * while "preload" and "show" are forwarded to whatever PointsProvider is stored in ObjectStore
 * under "PointsProvider", and any other action drops the subscription. Every branch returns
 * ActionResponse.SUCCESS at once, so outcomes and later icon events reach the page through request
 * callbacks instead. A subscription asks the provider, when its context is created, to report icon
 * events, which go back as JSON objects whose "type" is a number from 1 to 5.
 */
package com.vivo.hybrid.points.icon;

import com.vivo.hybrid.common.ObjectStore;

import org.brivirel.bridge.CallbackHybridFeature;
import org.brivirel.bridge.PointsProvider;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.ActionCallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class Points extends CallbackHybridFeature {
    @Override
    protected ActionResponse invokeAction(ActionRequest request) throws Exception {
        String action = request.action();
        if ("subscribe".equals(action)) {
            return handleSubscribe(request);
        } else if ("preload".equals(action)) {
            return handlePreload(request);
        } else if ("show".equals(action)) {
            return handleShow(request);
        }
        return handleUnknown();
    }

    /**
     * The context is created in batch mode under the key "subscribe", the same key the icon
     * listener uses to send events and handleUnknown uses to remove it.
     */
    private ActionResponse handleSubscribe(ActionRequest request) {
        putCallbackContext(new SubscribeCallback(request, true));
        return ActionResponse.SUCCESS;
    }

    private ActionResponse handlePreload(ActionRequest request) {
        // The provider is looked up on every call. With no "PointsProvider" stored, nothing is
        // forwarded, but ActionResponse.SUCCESS is still returned.
        PointsProvider pointsProvider = (PointsProvider) ObjectStore.getInstance().get("PointsProvider");
        if (pointsProvider != null) {
            pointsProvider.preload(request);
        }
        return ActionResponse.SUCCESS;
    }

    private ActionResponse handleShow(ActionRequest request) {
        PointsProvider pointsProvider = (PointsProvider) ObjectStore.getInstance().get("PointsProvider");
        if (pointsProvider != null) {
            pointsProvider.show(request);
        }
        return ActionResponse.SUCCESS;
    }

    /**
     * Used both for unrecognised actions and from SubscribeCallback.onDestroy, so either way the
     * "subscribe" context is removed.
     */
    private ActionResponse handleUnknown() {
        removeCallbackContext("subscribe");
        return ActionResponse.SUCCESS;
    }

    @Override
    public String featureName() {
        return "service.points";
    }

    private class SubscribeCallback extends ActionCallbackContext {

        public SubscribeCallback(ActionRequest request, boolean batch) {
            super(Points.this, "subscribe", request, batch);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // The provider is read when the context is created, so a provider stored later gets no
            // icon listener until the page subscribes again.
            PointsProvider pointsProvider = (PointsProvider) ObjectStore.getInstance().get("PointsProvider");
            if (pointsProvider != null) {
                // Each event sends a fixed number: 1 view attached, 2 icon clicked, 3 close
                // clicked, 4 points available, 5 points unavailable; callback below writes the int
                // it receives into the "type" field.
                pointsProvider.setIconListener(new PointsProvider.IconListener() {
                    @Override
                    public void onViewAttached() {
                        Points.this.runCallbackContext("subscribe", 1, null);
                    }

                    @Override
                    public void onIconClicked() {
                        Points.this.runCallbackContext("subscribe", 2, null);
                    }

                    @Override
                    public void onCloseClicked() {
                        Points.this.runCallbackContext("subscribe", 3, null);
                    }

                    @Override
                    public void onPointsAvailable() {
                        Points.this.runCallbackContext("subscribe", 4, null);
                    }

                    @Override
                    public void onPointsUnavailable() {
                        Points.this.runCallbackContext("subscribe", 5, null);
                    }
                });
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handleUnknown();
        }

        @Override
        public void callback(int i, Object data) {
            JSONObject result = new JSONObject();
            try {
                result.put("type", i);
                request.callback().answer(new ActionResponse(result));
            } catch (JSONException e) {
                com.vivo.hybrid.log.Logger.d("Points", "points callback fail", e);
            }
        }
    }

}
