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
        return true;
    }

    @Override
    public String handleConsoleMessage(V8Value v8Value) {
        return "";
    }

    @Override
    public void onJsContextCreated(V8 v8) {
    }

    @Override
    public void onJsContextDispose(V8 v8) {
    }

    @Override
    public void onBeginLoadJsCode(String s, String s1) {
    }

    @Override
    public WebSocket.Factory getWebSocketFactory() {
        return null;
    }

    @Override
    public Interceptor getNetworkInterceptor() {
        return null;
    }

    @Override
    public void onPagePreChange(int i, int i2, Page page, Page page2) {
    }

    @Override
    public void onPageChanged(int i, int i2, Page page, Page page2) {
        // Name and path follow page2. The route "page_page2" is updated only when both pages are
        // non-null, otherwise the previous route is kept.
        if (page == null && page2 == null) {
            return;
        }
        if (page2 != null) {
            pageName = page2.getName();
            pagePath = page2.getPath();
        }
        if (page != null && page2 != null) {
            pageRoute = page.getName() + "_" + page2.getName();
        }
    }

    @Override
    public void onPageRemoved(int i, Page page) {
    }

    @Override
    public void onAppliedChangeAction(Context context, JsThread jsThread, VDomChangeAction vDomChangeAction) {
    }

    @Override
    public void onEndLoadJsCode(String s) {
    }

    @Override
    public void onConsoleMessage(int i, String s) {
    }

    @Override
    public boolean processInspectRequest(String event, Context context) {
        return false;
    }
}
