/*
 * Implements InspectorProvider only to follow page navigation. onPageChanged() keeps the current
 * page's name and path, a transition key made of the old and new page names, and a trail of
 * visited pages capped at 500 characters, all read back through the getters. The other hooks do
 * nothing or return fixed values: a null interceptor and socket factory, false for inspect
 * requests, an empty console message and a constant ready state.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Value;

import okhttp3.Interceptor;
import okhttp3.WebSocket;

import org.brivirel.render.Page;
import org.brivirel.render.VDomChangeAction;
import org.brivirel.render.jsruntime.JsThread;
import org.brivirel.runtime.inspect.InspectorProvider;

public class PageTrackInspector implements InspectorProvider {
    private String pageName;
    private String pagePath;
    private String pageKey;
    /**
     * Starts empty, so the first transition seeds it with the old page.
     */
    private String pageStack = "";

    public String getPageName() {
        return pageName;
    }

    public String getPagePath() {
        return pagePath;
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getPageStack() {
        return pageStack;
    }

    @Override
    public Interceptor getNetworkInterceptor() {
        return null;
    }

    @Override
    public WebSocket.Factory getWebSocketFactory() {
        return null;
    }

    @Override
    public void setRootView(View rootView) {
    }

    @Override
    public boolean processInspectRequest(String message, Context context) {
        return false;
    }

    @Override
    public boolean isInspectorReady() {
        return true;
    }

    @Override
    public void onPageChanged(int pageCount, int oldIndex, Page oldPage, Page newPage) {
        // A call with neither page changes nothing.
        if (oldPage == null && newPage == null) return;

        if (null != newPage) {
            // Name and path follow the new page even when there is no old page, but the key and
            // trail change only when both pages exist.
            pageName = newPage.getName();
            pagePath = newPage.getPath();
        }

        if (oldPage != null && newPage != null) {
            // Going from "home" to "detail" gives the key "home_detail".
            pageKey = oldPage.getName() + "_" + newPage.getName();
            if (TextUtils.isEmpty(pageStack)) {
                // Seeded with the old page on first use, so a first transition between pageIds 1
                // and 2 gives "home(1)>detail(2)".
                pageStack = oldPage.getName() + "(" + oldPage.pageId + ")";
            }
            pageStack = pageStack + ">" + newPage.getName() + "(" + newPage.pageId + ")";

            // ensure that no more than 500 characters
            if (pageStack.length() > 500) {
                // Keeps the last 500 characters, so the oldest part is cut from the front,
                // possibly in the middle of an entry.
                pageStack = pageStack.substring(pageStack.length() - 500);
            }
        }
    }

    @Override
    public void onPagePreChange(int pageCount, int oldIndex, Page oldPage, Page newPage) {
    }

    @Override
    public void onPageRemoved(int pageCount, Page page) {
    }

    @Override
    public void onJsContextCreated(V8 context) {
    }

    @Override
    public void onJsContextDispose(V8 context) {
    }

    @Override
    public String handleConsoleMessage(V8Value value) {
        return "";
    }

    @Override
    public void onConsoleMessage(int page, String message) {
    }

    @Override
    public void onBeginLoadJsCode(String path, String code) {
    }

    @Override
    public void onEndLoadJsCode(String path) {
    }

    @Override
    public void onAppliedChangeAction(Context context, JsThread thread,
                                      VDomChangeAction action) {
    }
}
