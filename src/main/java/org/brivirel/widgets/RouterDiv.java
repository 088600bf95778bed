/*
 * Turns a container into a tappable link that opens a route described as JSON in its "routerdata"
 * attribute. A native click (preConsumeEvent) and a script call "emitclick" (invokeMethod) both go
 * through handleRouterClick, which consumes the layout's valid-click flag. routeToUri parses the
 * JSON with parseRequest, then reaches the RootView through the root component to get the page
 * manager, JS thread and app info. Routing stops if the "sysop" provider reports the app as
 * blacklisted. Creation and clicks are logged through the "log" provider, and a click log carries
 * the targetPkg recorded by routeToUri.
 */
package org.brivirel.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brivirel.bridge.RouteUri;
import org.brivirel.common.utils.PageRouter;
import org.brivirel.component.Container;
import org.brivirel.component.bridge.ActionExecutor;
import org.brivirel.component.constants.Attributes;
import org.brivirel.component.view.PercentRouterLayout;
import org.brivirel.component.view.gesture.GestureDelegate;
import org.brivirel.component.view.gesture.IGestureComponent;
import org.brivirel.component.view.gesture.IGestureHost;
import org.brivirel.logging.LogProvider;
import org.brivirel.logging.RuntimeSource;
import org.brivirel.model.AppInfo;
import org.brivirel.render.PageManager;
import org.brivirel.render.RootView;
import org.brivirel.render.jsruntime.JsThread;
import org.brivirel.render.vdom.DocComponent;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.system.SysOpProvider;
import org.json.JSONObject;

public class RouterDiv extends Container {

    private final String TAG = "RouterDiv";
    /**
     * Raw JSON route description from the "routerdata" attribute, e.g.
     * {"uri":"/detail","params":{"id":"42"}}. It is null before the attribute arrives and after
     * destroy, and a click then routes nowhere.
     */
    private String routerData = null;
    /**
     * Package of the last parsed request, read only by click logging; stays empty until a route
     * has been parsed.
     */
    private String targetPkg = "";

    /**
     * 构造函数
     */
    public RouterDiv(HapEngine host, Context context, Container parent, int parentRef,
                     ActionExecutor component, Map<String, Object> viewId) {
        super(host, context, parent, parentRef, component, viewId);
    }

    @Override
    protected View createView() {
        return createLayout();
    }

    /**
     * The component's layout node is taken from the view instead of being created separately, and
     * "routerdivShow" is logged each time a view is built.
     */
    protected PercentRouterLayout createLayout() {
        PercentRouterLayout container = new PercentRouterLayout(mContext);
        container.setComponent(this);
        mYogaNode = container.getYogaNode();
        logRouterEvent("routerdivShow");
        return container;
    }

    @Override
    protected boolean setAttribute(String key, Object attribute) {
        // Only "routerdata" is handled here; an empty fallback string later makes new JSONObject
        // throw, which routeToUri catches and logs.
        switch (key) {
            case "routerdata":
                this.routerData = Attributes.getString(attribute, "");
                break;
            default:
                return super.setAttribute(key, attribute);
        }
        return true;
    }

    @Override
    public void destroy() {
        // Parent teardown runs first, then the stored route is dropped so a late click cannot use
        // it.
        super.destroy();
        routerData = null;
    }

    /**
     * 路由到另外一个快应用
     */
    private void routeToUri(String routerUri) {
        if (routerUri == null) {
            Log.e(TAG, "routerUri params is null.");
            return;
        }

        RouteUri request;
        try {
            // Malformed JSON or a missing "uri" key throws inside parseRequest; both cases end up
            // as a null request.
            request = parseRequest(routerUri);
        } catch (Exception e) {
            request = null;
            Log.e(TAG, "routerUri error : " + e.getMessage());
        }

        if (request == null) {
            Log.w(TAG, "routerUri request is null.");
            return;
        }
        // Recorded before the blacklist check, so the click log names the target even when routing
        // is then blocked.
        targetPkg = request.getPackage();

        // The host view must be a RootView; otherwise there is no page manager and the route is
        // abandoned with a warning.
        DocComponent docComponent = getRootComponent();
        View hostView = null;
        if (docComponent != null) {
            hostView = docComponent.getHostView();
        }

        RootView rootView = null;
        PageManager tmpPageManager = null;
        if (hostView instanceof RootView) {
            rootView = (RootView) hostView;
        }
        boolean inBlackList = false;
        if (rootView != null) {
            tmpPageManager = rootView.getPageManager();
            // The blacklist is consulted only when a root view exists, since it needs that view's
            // app info.
            inBlackList = isInBlackList(rootView);
        }

        if (inBlackList) {
            Log.w(TAG, "routerUri package isInBlackList.");
            return;
        }

        if (tmpPageManager != null) {
            // Final copies let the anonymous Runnable capture these locals.
            final PageManager pageManager = tmpPageManager;
            final RouteUri routeRequest = request;
            JsThread jsThread = rootView.getJsThread();
            if (jsThread != null) {
                // PageRouter.route runs on the JS thread, not the caller's thread, with
                // "router-div" passed as the source label.
                jsThread.postInJsThread(new Runnable() {
                    @Override
                    public void run() {
                        PageRouter
                                .route(mContext, pageManager, routeRequest, "router-div", null);
                    }
                });

            } else {
                Log.w(TAG, "routerUri jsThread is null.");
            }
        } else {
            Log.w(TAG, "routerUri tmpPageManager is null.");
        }

    }

    /**
     * Returns false when the root view or its app info is missing, so missing data never blocks
     * routing; otherwise the "sysop" provider decides.
     */
    private boolean isInBlackList(RootView rootView) {
        if (rootView == null) {
            Log.w(TAG, "isInBlackList rootView is null.");
            return false;
        }
        AppInfo appinfo = rootView.getAppInfo();
        if (appinfo == null) {
            Log.w(TAG, "isInBlackList appInfo is null.");
            return false;
        }

        SysOpProvider takeHandler = (SysOpProvider) ProviderManager
                .getDefault().getProvider("sysop");
        return takeHandler.isInBlackList(mContext, appinfo, null);
    }

    /**
     * Example: {"uri":"/detail","params":{"k":"v"}} builds a request with mHapContext's package,
     * uri "/detail" and params {k=v}.
     */
    private RouteUri parseRequest(String params) throws Exception {
        if (params == null) {
            Log.w(TAG, "parseRequest params is null.");
            return null;
        }

        JSONObject jsonObject = new JSONObject(params);
        RouteUri.Builder routerUriBuilder = new RouteUri.Builder();
        routerUriBuilder.setPackage(mHapContext.getPackage());

        // getString throws when "uri" is absent, so a missing uri surfaces as an exception, while
        // an empty one returns null below.
        String uri = jsonObject.getString("uri");

        JSONObject rawPageParams = null;
        // "params" is optional; when it is absent or not an object, only a warning is logged and
        // the request has no params.
        try {
            rawPageParams = jsonObject.getJSONObject("params");
        } catch (Exception e) {
            Log.w(TAG, "parseRequest rawPageParams is null.");
        }

        if (TextUtils.isEmpty(uri)) {
            Log.w(TAG, "parseRequest url is empty.");
            return null;
        }

        routerUriBuilder.setUri(uri);

        if (rawPageParams != null) {
            Map<String, String> pageParams = new HashMap<>();

            Iterator<String> iterable = rawPageParams.keys();
            while (iterable.hasNext()) {
                String key = iterable.next();
                // Every value is read with getString, so page params are passed on as a flat
                // string map.
                pageParams.put(key, rawPageParams.getString(key));
            }

            routerUriBuilder.setParams(pageParams);
        }

        RouteUri routerUri = routerUriBuilder.build();

        return routerUri;
    }

    @Override
    public void invokeMethod(String methodName, Map<String, Object> args) {
        // The parent's handling runs first; only "emitclick" adds routing here.
        super.invokeMethod(methodName, args);

        if ("emitclick".equals(methodName)) {
            // Runs the same click path as a native tap, then invokes the "success" or "fail"
            // callback named in args, with empty event and attribute maps.
            boolean success = handleRouterClick();
            if (args != null && eventCallback != null) {
                String callback = success ? (String) args.get("success")
                        : (String) args.get("fail");
                Map<String, Object> eventArgs = new HashMap<>();
                Map<String, Object> attrs = new HashMap<>();
                eventCallback.onJsEventCallback(getPageId(), callback, eventArgs, attrs);
            }
            // Runs whether routing succeeded or not, but only when args names a "complete"
            // callback.
            callComplete(args);
        }
    }

    private void callComplete(Map<String, Object> args) {
        if (args != null && args.containsKey("complete") && eventCallback != null) {
            String callback = (String) args.get("complete");
            eventCallback.onJsMethodCallback(getPageId(), callback);
        }
    }

    @Override
    public boolean preConsumeEvent(String event, Map<String, Object> params, boolean bubbles) {
        // Clicks are routed and reported as consumed by returning true; every other event returns
        // false and is left for normal handling.
        if ("click".equals(event)) {
            handleRouterClick();

            IGestureComponent gestureComponent = null;
            if (this.mHost instanceof IGestureHost) {
                IGestureHost host = (IGestureHost) this.mHost;
                if (host != null) {
                    gestureComponent = host.getGesture();
                }
                if (gestureComponent instanceof GestureDelegate) {
                    GestureDelegate gestureDetector = (GestureDelegate) gestureComponent;
                    // The click is re-fired through the host's gesture delegate so gesture
                    // listeners still receive it after routing.
                    gestureDetector.fireEvent(event, params, true);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Clearing the layout's valid-click flag before routing means repeated calls route once until
     * the layout sets the flag again. It returns true once routing is attempted, even if
     * routeToUri later stops on bad data or the blacklist.
     */
    public boolean handleRouterClick() {
        // The cast relies on mHost being the PercentRouterLayout built in createLayout.
        if (mHost != null && ((PercentRouterLayout) mHost).isValidClick()) {
            ((PercentRouterLayout) mHost).setValidClick(false);
            routeToUri(routerData);
            logRouterEvent("routerdivClick");
            return true;
        } else {
            Log.w(TAG, "handleRouterClick mHost is null or click is not valid.");
            return false;
        }
    }

    /**
     * Builds the event parameters from the app info, using empty strings when it is unavailable,
     * and adds the launch source parsed from the "runtime.source" system property.
     */
    private void logRouterEvent(String eventName) {
        if (mContext == null) {
            return;
        }
        LogProvider logHandler = (LogProvider) ProviderManager
                .getDefault().getProvider("log");
        if (logHandler != null) {
            AppInfo appinfo = null;
            if (mHapContext != null) {
                appinfo = mHapContext.getApplicationContext().getAppInfo();
            }
            Map<String, String> params = new HashMap<>();
            String packageName = appinfo != null ? appinfo.getPackage() : "";
            String versionName = appinfo != null ? "" + appinfo.getVersionCode() : "";
            params.put("rpk_version", versionName);
            params.put("rpk_package", packageName);
            // Only click events carry the target package, which is empty if no request has been
            // parsed yet.
            if (eventName == "routerdivClick") {
                String target_package = TextUtils.isEmpty(targetPkg) ? "" : targetPkg;
                params.put("target_pkg", target_package);
            }
            String sourceInfo = System.getProperty("runtime.source");
            RuntimeSource stats = RuntimeSource.parse(sourceInfo);
            String sourceType = stats != null ? stats.getType() : "";
            params.put("source_type", sourceType);
            String sourcePkg = stats != null ? stats.getPackageName() : "";
            params.put("source_pkg", sourcePkg);
            logHandler.logEvent(packageName, "", eventName, params);
        }
    }
}
