/*
 * Contract for the host of a page's web view as the view layer uses it: loading URLs and scripts,
 * messaging, title and style updates, pause, resume and release, native component lookup and
 * render state.
 */
package org.brivirel.webviewapp.view;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.component.NativeComponent;

public interface PageHost {

    QaWebView getWebview();

    void addToContainer(ViewGroup container, ViewGroup.LayoutParams layoutParams);

    void loadUrl(String url);

    void sendMessage(String action, String param);

    void addRenderListener(RenderListener listener);

    int getPageId();

    void setNavigationTitle(String title);

    void updateStyle(String attribute, String value);

    int getRenderStatus();

    NativeComponent getNativeComponent(final String id);

    void onPause();

    void evaluateJs(String js);

    void resumeWebview();

    void releaseWebview();

    AbsoluteLayout getAbsoluteLayout();

    void clearHistory();

    boolean isRendered();

    @Override
    String toString();

    /**
     * WebRootView implements this to run its queued page changes once a page finishes rendering.
     */
    interface RenderListener {
        void onRendered(PageHost host);
    }
}
