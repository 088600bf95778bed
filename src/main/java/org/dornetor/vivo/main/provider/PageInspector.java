/*
 * Implements the inspector hooks with no-ops or fixed answers, except for page changes, where it
 * records the current page's name and path and an old_new route string. The crash listener reads
 * these back through the getters. The fields start null and nothing here clears them, so after
 * onPageRemoved they still describe the last page switched to.
 */
package org.dornetor.vivo.main.provider;

import android.content.Context;
import android.view.View;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Value;

import okhttp3.Interceptor;
import okhttp3.WebSocket;

import org.brivirel.render.Page;
import org.brivirel.render.VDomChangeAction;
import org.brivirel.render.jsruntime.JsThread;
import org.brivirel.runtime.inspect.InspectorProvider;

/**
 * 页面记录器实现类
 */
public class PageInspector implements InspectorProvider {
    private String pageName;
    private String pagePath;
    private String pageRoute;

    public String getPageName() {
        return pageName;
    }

    public String getPagePath() {
        return pagePath;
    }

    public String getPageRoute() {
        return pageRoute;
    }

    @Override
    public void setRootView(View rootView) {

    }

    @Override
    public boolean isInspectorReady() {
        // Reports ready unconditionally; nothing here needs setting up.
        return true;
    }

    @Override
    public String handleConsoleMessage(V8Value v8Value) {
        // Every console value is turned into an empty string.
        return "";
    }

    @Override
    public void onJsContextCreated(V8 v8) {
    }

    @Override
    public void onJsContextDispose(V8 v8) {
    }

    @Override
    public void onBeginLoadJsCode(String path, String code) {
    }

    @Override
    public WebSocket.Factory getWebSocketFactory() {
        // No WebSocket factory or network interceptor is supplied; both methods return null.
        return null;
    }

    @Override
    public Interceptor getNetworkInterceptor() {
        return null;
    }

    @Override
    public void onPagePreChange(int pageCount, int oldIndex, Page oldPage, Page newPage) {
    }

    @Override
    public void onPageChanged(int pageCount, int oldIndex, Page oldPage, Page newPage) {
        // Name and path follow newPage. The route "oldPage_newPage" is updated only when both pages are
        // non-null, otherwise the previous route is kept.
        if (oldPage == null && newPage == null) {
            return;
        }
        if (newPage != null) {
            pageName = newPage.getName();
            pagePath = newPage.getPath();
        }
        if (oldPage != null && newPage != null) {
            // A switch from a page named list to one named detail makes the route list_detail.
            pageRoute = oldPage.getName() + "_" + newPage.getName();
        }
    }

    @Override
    public void onPageRemoved(int pageCount, Page page) {
    }

    @Override
    public void onAppliedChangeAction(Context context, JsThread jsThread, VDomChangeAction vDomChangeAction) {
    }

    @Override
    public void onEndLoadJsCode(String path) {
    }

    @Override
    public void onConsoleMessage(int page, String message) {
    }

    @Override
    public boolean processInspectRequest(String event, Context context) {
        // Declines every inspect request.
        return false;
    }
}
