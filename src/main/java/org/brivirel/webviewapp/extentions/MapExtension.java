/*
 * Routes map actions from web pages to native map components. invoke serves only WebAppHost hosts
 * and dispatches on the action string. createMapContext builds a MapContext, binds it and
 * registers it in the shared FeatureRegistry, returning the registry id. Each other named action
 * looks its context up by the request's component id, binds a map if none is held, and posts a
 * named method call on that map to the activity's UI thread. Those actions answer later through
 * the request callback, while invoke returns SUCCESS as soon as the work is scheduled.
 */
package org.brivirel.webviewapp.extentions;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.Responses;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.component.map.Map;
import org.brivirel.webviewapp.component.map.MapContext;
import org.brivirel.webviewapp.util.JsonMapParser;
import org.json.JSONException;

public class MapExtension extends WebFeatureExtension {

    public static final String NAME = "system.map";

    /**
     * Only this action returns a real result from invoke itself: the FeatureRegistry id wrapped in
     * a Response2.
     */
    private static final String ACTION_MAP_SHOW = "createMapContext";

    private static final String ACTION_MAP_GET_CENTERLOCATION = "getCenterLocation";
    private static final String ACTION_MAP_MOVE_TO_LOCATION = "moveToLocation";
    private static final String ACTION_MAP_TRANSLATE_MARKER = "translateMarker";
    private static final String ACTION_MAP_INCLUDE_POINTS = "includePoints";
    private static final String ACTION_MAP_GET_REGION = "getRegion";
    private static final String ACTION_MAP_GET_SCALE = "getScale";


    @Override
    public String name() {
        return NAME;
    }

    @Override
    protected Response2 invoke(final Request2 request) throws Exception {
        // Any other host type gets NOT_SUPPORTED before the action is read or the registry is
        // touched.
        if (!(request.getHost() instanceof WebAppHost)) {
            return Response2.NOT_SUPPORTED;
        }

        String action = request.getAction();
        // A null action throws NullPointerException here, because a String switch calls hashCode;
        // an unknown action reaches default and still returns SUCCESS.
        switch (action) {
            case ACTION_MAP_SHOW:
                return createMapContext(request);
            case ACTION_MAP_GET_CENTERLOCATION:
                getCenterLocation(request);
                break;
            case ACTION_MAP_MOVE_TO_LOCATION:
                moveToLocation(request);
                break;
            case ACTION_MAP_TRANSLATE_MARKER:
                translateMarker(request);
                break;
            case ACTION_MAP_INCLUDE_POINTS:
                includePoints(request);
                break;
            case ACTION_MAP_GET_REGION:
                getRegion(request);
                break;
            case ACTION_MAP_GET_SCALE:
                getScale(request);
                break;
            default:
                break;
        }
        // For the scheduled actions this SUCCESS goes out before the map has run anything; their
        // real outcome, or a null-map error, arrives through the request callback.
        return Response2.SUCCESS;
    }


    /**
     * optString gives an empty string when key "0" is absent, so the context can be created with
     * an empty id. Binding happens before registration, and the returned int is the key later
     * actions must send as their component id for getFeature to find this context.
     */
    private Response2 createMapContext(Request2 request) throws JSONException {
        String id = request.getParams().optString("0");
        MapContext map = new MapContext(id);
        map.bindComponent(request);
        int managerId = FeatureRegistry.getInstance().register(map);
        return new Response2(managerId);
    }

    /**
     * The cast takes the registry entry for this id to be a MapContext. If no map is held yet, one
     * bind attempt is made from this request; if that still leaves none, CODE_GENERIC_ERROR is
     * reported through the callback and nothing is scheduled.
     */
    private void getCenterLocation(final Request2 request) {

        int id = request.getComponentId();
        MapContext featureCtx = (MapContext) FeatureRegistry.getInstance().getFeature(id);
        if (featureCtx.getMap() == null) {
            featureCtx.bindComponent(request);
        }

        final Map map = featureCtx.getMap();
        if (map == null) {
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "map is null!"));
            return;
        }
        // The map call runs later on the activity's UI thread; request is final so the Runnable
        // can pass it to invokeMethod, here with no arguments.
        request.getHost().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.invokeMethod(request, "getCenterLocation", null);
            }
        });
    }


    /**
     * Same lookup, one-time bind and null check as getCenterLocation; the map's moveToLocation
     * receives the request and null arguments.
     */
    private void moveToLocation(final Request2 request) {

        int id = request.getComponentId();
        MapContext featureCtx = (MapContext) FeatureRegistry.getInstance().getFeature(id);
        if (featureCtx.getMap() == null) {
            featureCtx.bindComponent(request);
        }

        final Map map = featureCtx.getMap();
        if (map == null) {
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "map is null!"));
            return;
        }
        request.getHost().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.invokeMethod(request, "moveToLocation", null);
            }
        });
    }

    /**
     * Adds argument passing to the getCenterLocation flow: the request params become a
     * java.util.Map before leaving this thread, and a JSONException from the block is answered
     * through Responses.fromException instead of propagating to invoke.
     */
    private void translateMarker(final Request2 request) {

        try {
            int id = request.getComponentId();
            MapContext featureCtx = (MapContext) FeatureRegistry.getInstance().getFeature(id);
            if (featureCtx.getMap() == null) {
                featureCtx.bindComponent(request);
            }

            final Map map = featureCtx.getMap();
            if (map == null) {
                request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "map is null!"));
                return;
            }
            // Params are serialized back to JSON text and re-parsed by JsonMapParser; the
            // resulting raw Map is captured for the UI-thread call.
            final java.util.Map args = JsonMapParser.parse(request.getParams().toString());
            request.getHost().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    map.invokeMethod(request, "translateMarker", args);
                }
            });
        } catch (JSONException e) {
            request.getCallback().callback(Responses.fromException(request, e));
        }
    }


    /**
     * Same flow as translateMarker, passing the parsed params to the map's includePoints method.
     */
    private void includePoints(final Request2 request) {

        try {
            int id = request.getComponentId();
            MapContext featureCtx = (MapContext) FeatureRegistry.getInstance().getFeature(id);
            if (featureCtx.getMap() == null) {
                featureCtx.bindComponent(request);
            }

            final Map map = featureCtx.getMap();
            if (map == null) {
                request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "map is null!"));
                return;
            }
            final java.util.Map args = JsonMapParser.parse(request.getParams().toString());
            request.getHost().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    map.invokeMethod(request, "includePoints", args);
                }
            });
        } catch (JSONException e) {
            request.getCallback().callback(Responses.fromException(request, e));
        }
    }

    /**
     * Same argument-free flow as getCenterLocation, calling the map's getRegion.
     */
    private void getRegion(final Request2 request) {

        int id = request.getComponentId();
        MapContext featureCtx = (MapContext) FeatureRegistry.getInstance().getFeature(id);
        if (featureCtx.getMap() == null) {
            featureCtx.bindComponent(request);
        }

        final Map map = featureCtx.getMap();
        if (map == null) {
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "map is null!"));
            return;
        }
        request.getHost().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.invokeMethod(request, "getRegion", null);
            }
        });
    }

    /**
     * Same argument-free flow as getCenterLocation, calling the map's getScale.
     */
    private void getScale(final Request2 request) {

        int id = request.getComponentId();
        MapContext featureCtx = (MapContext) FeatureRegistry.getInstance().getFeature(id);
        if (featureCtx.getMap() == null) {
            featureCtx.bindComponent(request);
        }

        final Map map = featureCtx.getMap();
        if (map == null) {
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "map is null!"));
            return;
        }
        request.getHost().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.invokeMethod(request, "getScale", null);
            }
        });
    }
}
