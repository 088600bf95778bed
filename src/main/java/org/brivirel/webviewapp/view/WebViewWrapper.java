/*
 * Implements PageHost by forwarding every call to one delegate chosen in the constructor and fixed
 * for the wrapper's life. When PackageUtils2.needsSingularityUpdate returns false for the web
 * view's context and the named package, the delegate is WebViewContainer2; otherwise it is
 * WebViewContainer. toString also forwards, so logs show the delegate's description.
 */
package org.brivirel.webviewapp.view;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.vivo.hybrid.common.util.PackageUtils2;

import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.NativeComponent;

public class WebViewWrapper implements PageHost {
    /**
     * Package-private and never reassigned after construction; all PageHost behaviour comes from
     * it.
     */
    PageHost delegate;

    public WebViewWrapper(WebHybridManager hybridManager, QaWebView webview) {
        // The check runs once per wrapper on the web view's own context, so wrappers created at
        // different times can end up with different container types.
        if (!PackageUtils2.needsSingularityUpdate(webview.getContext(), "com.vivo.singularity")) {
            delegate = new WebViewContainer2(hybridManager, webview);
        } else {
            delegate = new WebViewContainer(hybridManager, webview);
        }
    }

    @Override
    public QaWebView getWebview() {
        return delegate.getWebview();
    }

    @Override
    public int getPageId() {
        return delegate.getPageId();
    }

    @Override
    public int getRenderStatus() {
        return delegate.getRenderStatus();
    }

    @Override
    public void addToContainer(ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        delegate.addToContainer(container, layoutParams);

    }

    @Override
    public void loadUrl(String path) {
        delegate.loadUrl(path);
    }

    @Override
    public void setNavigationTitle(String title) {
        delegate.setNavigationTitle(title);
    }

    @Override
    public void sendMessage(String action, String data) {
        delegate.sendMessage(action, data);
    }

    @Override
    public void onPause() {
        delegate.onPause();
    }

    @Override
    public void resumeWebview() {
        delegate.resumeWebview();
    }

    @Override
    public void releaseWebview() {
        delegate.releaseWebview();
    }

    @Override
    public NativeComponent getNativeComponent(String embedName) {
        return delegate.getNativeComponent(embedName);
    }

    @Override
    public AbsoluteLayout getAbsoluteLayout() {
        return delegate.getAbsoluteLayout();
    }

    @Override
    public void clearHistory() {
        delegate.clearHistory();
    }

    @Override
    public void evaluateJs(String js) {
        delegate.evaluateJs(js);
    }

    @Override
    public void updateStyle(String id, String styleString) {
        delegate.updateStyle(id, styleString);
    }

    @Override
    public void addRenderListener(PageHost.RenderListener renderListener) {
        delegate.addRenderListener(renderListener);
    }

    @Override
    public boolean isRendered() {
        return delegate.isRendered();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
