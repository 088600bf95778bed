package org.brivirel.runtime.inspect;

import android.content.Context;
import android.view.View;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Value;

import okhttp3.Interceptor;
import okhttp3.WebSocket;

import org.brivirel.render.Page;
import org.brivirel.render.VDomChangeAction;
import org.brivirel.render.jsruntime.JsThread;

/**
 * The debugger hooks the platform registers as the "inspector" provider: the network and socket
 * hooks, the root view, inspect requests, and the page, JS context, console and VDOM events.
 */
public interface InspectorProvider {
    Interceptor getNetworkInterceptor();

    WebSocket.Factory getWebSocketFactory();

    void setRootView(View rootView);

    boolean processInspectRequest(String message, Context context);

    boolean isInspectorReady();

    void onPageChanged(int pageCount, int oldIndex, Page oldPage, Page newPage);

    void onPagePreChange(int pageCount, int oldIndex, Page oldPage, Page newPage);

    void onPageRemoved(int pageCount, Page page);

    void onJsContextCreated(V8 context);

    void onJsContextDispose(V8 context);

    String handleConsoleMessage(V8Value value);

    void onConsoleMessage(int page, String message);

    void onBeginLoadJsCode(String path, String code);

    void onEndLoadJsCode(String path);

    void onAppliedChangeAction(Context context, JsThread thread, VDomChangeAction action);
}
