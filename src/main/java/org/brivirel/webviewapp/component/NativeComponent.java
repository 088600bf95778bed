/*
 * Base class for native Android views laid over a web page inside a shared AbsoluteLayout.
 * bindStyles converts JSON style numbers to pixels and stores size, position, max size, margins,
 * padding and border settings. bindProps stores the props. createView then builds the subclass
 * view and applies both, and attachToParent places the view. updateViewLayout re-binds, re-applies
 * and repositions the view, and removeFromParent detaches it. Events go back to the page as JSON
 * passed to window.__callback through evaluateJavascript, tagged with this component's id, page id
 * and name.
 */
package org.brivirel.webviewapp.component;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.util.Iterator;

import org.brivirel.bridge.resource.util.ResultCallback;
import org.brivirel.common.utils.ColorParser;
import org.brivirel.common.utils.UriUtils;
import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.bridge.WebBridgeListener;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NativeComponent<T extends View> {

    /**
     * The id from the constructor, sent as "id" in every message to the page.
     */
    protected String ref;
    protected String componentName;

    protected String pageId;
    protected String parentId;
    protected QaWebView webView;
    protected T hostView;
    protected Context context;
    /**
     * The layout that receives both top-level and child views in the base addChildView.
     */
    protected AbsoluteLayout componentContainer;

    protected int left;
    protected int top;
    protected int width;
    protected int height;
    protected JSONObject props;
    protected JSONObject styles;

    protected NativeComponent parentComponent;

    /**
     * Collects backgroundColor and border styles; setBackground installs it on a view.
     */
    protected BorderDrawable background;
    protected WebHybridManager hybridManager;

    /**
     * Used to convert the host view's pixel size back to density-independent units in outgoing
     * messages.
     */
    protected float density;
    /**
     * In pixels; 0 means no cap, since the measure-spec helpers only clamp when the value is
     * positive.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * Padding in pixels, not counting the border width; setPadding adds that per side.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Margins take effect only through setMargins, and only when a parent component is set.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    protected WebBridgeListener componentCallback;

    public NativeComponent(QaWebView webView, Context context, String id) {
        this.ref = id;
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.webView = webView;
        this.background = new BorderDrawable();
    }

    public T getHostView() {
        return hostView;
    }

    public abstract T createViewImpl();

    /**
     * Styles and props must be bound first; a null one is skipped, so the view keeps its defaults
     * for it.
     */
    public T createView() {
        hostView = createViewImpl();

        if (styles != null) {
            applyStyles(styles);
        }
        if (props != null) {
            applyProps(props);
        }
        return hostView;
    }

    public String getRef() {
        return ref;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setComponentContainer(AbsoluteLayout componentContainer) {
        this.componentContainer = componentContainer;
    }

    public void setParentComponent(NativeComponent component) {
        this.parentComponent = component;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public WebHybridManager getHybridManager() {
        return hybridManager;
    }

    public void setHybridManager(WebHybridManager hybridManager) {
        this.hybridManager = hybridManager;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setBackground(View view) {
        background.applyTo(view);
    }

    public void setComponentCallback(WebBridgeListener callback) {
        this.componentCallback = callback;
    }

    public WebBridgeListener getCallback() {
        return componentCallback;
    }

    public JSONObject getStyles() {
        return styles;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public View getWebView() {
        return webView;
    }

    public void setPadding(View view) {
        view.setPadding(
                paddingLeft + background.getBorderWidth(),
                paddingTop + background.getBorderWidth(),
                paddingRight + background.getBorderWidth(),
                paddingBottom + background.getBorderWidth());
    }

    public void setMargins(ViewGroup.MarginLayoutParams layoutParams) {
        if (parentComponent != null) {
            layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    /**
     * Keeps the incoming mode and lowers only the size. Example: maxWidth 300 with an AT_MOST 500
     * spec gives AT_MOST 300. A size already under the cap, or maxWidth 0, passes through
     * unchanged.
     */
    public int makeWidthMeasureSpec(int widthMeasureSpec) {
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (maxWidth > 0 && width > maxWidth) {
            return View.MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        return View.MeasureSpec.makeMeasureSpec(width, mode);
    }

    /**
     * Same clamping as makeWidthMeasureSpec, using maxHeight.
     */
    public int makeHeightMeasureSpec(int heightMeasureSpec) {
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (maxHeight > 0 && height > maxHeight) {
            return View.MeasureSpec.makeMeasureSpec(maxHeight, mode);
        }
        return View.MeasureSpec.makeMeasureSpec(height, mode);
    }

    /**
     * A top-level component goes into the container at its own left, top, width and height. One
     * with a parent lets the parent's addChildView decide. Without a host view it returns
     * silently.
     */
    public void attachToParent() {
        Log.i("NativeComponent","attachToParent mId:"+ref+"---mHost:"+hostView);
        if(hostView == null){
            return;
        }
        if (parentComponent == null) {
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                    getWidth(),
                    getHeight(),
                    getLeft(),
                    getTop()
            );
            componentContainer.addView(hostView,layoutParams);
        } else {
             parentComponent.addChildView(this);
        }
    }
    /**
     * The base version puts the child in the shared container at the child's own coordinates, not
     * inside the parent's view, so those coordinates are relative to the container. It returns
     * false.
     */
    protected boolean addChildView(NativeComponent childComponent) {

        int width = childComponent.getWidth();
        int height = childComponent.getHeight();
        int left = childComponent.getLeft();
        int top = childComponent.getTop();

        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width,height,left,top);
        componentContainer.addView(childComponent.hostView,layoutParams);
        return false;
    }

    public void updateViewLayout(JSONObject styles, JSONObject props) {
        if (hostView == null) {
            Log.e("NativeComponent", "updateViewLayout " + ref + ": the hostView is null");
            return;
        }
        // Binding comes first so the stored fields and border drawable hold the new values before
        // they are applied. refreshLayout then reads the new size and position.
        bindStyles(styles);
        bindProps(props);
        applyStyles(styles);
        applyProps(props);
        refreshLayout();
    }
    /**
     * Expects the view to already have layout params, as it does after attachToParent. x and y are
     * updated only when those params are AbsoluteLayout params.
     */
    protected void refreshLayout() {
        Log.i("NativeComponent","updateComponent mId:"+ref+"---mHost:"+hostView);
        if(hostView == null){
            return;
        }
        ViewGroup.LayoutParams layoutParams = hostView.getLayoutParams();
        layoutParams.width = getWidth();
        layoutParams.height = getHeight();
        if(layoutParams instanceof AbsoluteLayout.LayoutParams){
            AbsoluteLayout.LayoutParams absoluteLayoutParams = (AbsoluteLayout.LayoutParams)layoutParams;
            absoluteLayoutParams.x = getLeft();
            absoluteLayoutParams.y = getTop();
        }
        hostView.requestLayout();
    }

    public void removeFromParent() {
        Log.i("NativeComponent","removeFromParent mId:"+ref+"---mHost:"+hostView);
        if (hostView == null) {
            return;
        }
        // The view's actual parent is used, not parentId or parentComponent.
        ViewGroup parentView = (ViewGroup)hostView.getParent();
        if(parentView == null){
            Log.e("NativeComponent","the parent of hostView is null");
            return ;
        }
        Log.i("NativeComponent","removeFromParent parentId:"+parentId+"---parentView:"+parentView);
        parentView.removeView(hostView);
    }

    /**
     * Numbers are read as dp and multiplied by the display density; for example, width 100 at
     * density 2.0 becomes 200px. Because missing keys read as 0, a style object without width
     * resets width to 0 and one without maxWidth removes the cap.
     */
    public void bindStyles(JSONObject styles) {
        this.styles = styles;
        width = StyleUtils.getIntDimension(context, styles, "width");
        height = StyleUtils.getIntDimension(context, styles, "height");
        left = StyleUtils.getIntDimension(context, styles, "left");
        top = StyleUtils.getIntDimension(context, styles, "top");
        maxWidth = StyleUtils.getIntDimension(context, styles, "maxWidth");
        maxHeight = StyleUtils.getIntDimension(context, styles, "maxHeight");

        Iterator<String> iterator = styles.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            switch (key) {
                // Shorthand and per-side keys are handled in key order, so whichever comes later
                // wins. Example: margin 4 then marginTop 8 gives top 8 and the other sides 4.
                case "margin":
                case "marginLeft":
                case "marginTop":
                case "marginRight":
                case "marginBottom":
                case "padding":
                case "paddingLeft":
                case "paddingTop":
                case "paddingRight":
                case "paddingBottom":
                    int edgeValue = StyleUtils.getIntDimension(context, styles, key);
                    setEdgeValue(key, edgeValue);
                    break;
                case "backgroundColor":
                    String backgroundColor = styles.optString(key);
                    int backgroundInt = ColorParser.parse(backgroundColor);
                    // The fill color goes into the drawable at once, while border values wait
                    // until applyTo.
                    background.setColor(backgroundInt);
                    break;
                case "borderColor":
                    String borderColor = styles.optString(key);
                    background.setBorderColor(borderColor);
                    break;
                case "borderWidth":
                    int borderWidth = StyleUtils.getIntDimension(context, styles, key);
                    background.setBorderWidth(borderWidth);
                    break;
                case "borderRadius":
                    float borderRadius = StyleUtils.getFloatDimension(context, styles, key);
                    background.setBorderRadius(borderRadius);
                    break;
            }
        }
    }

    public void bindProps(JSONObject props) {
        this.props = props;
    }

    /**
     * "margin" and "padding" set all four sides; the side keys set one side each.
     */
    private void setEdgeValue(String key, int value) {
        switch (key) {
            case "margin":
                marginLeft = value;
                marginTop = value;
                marginRight = value;
                marginBottom = value;
                break;
            case "marginLeft":
                marginLeft = value;
                break;
            case "marginTop":
                marginTop = value;
                break;
            case "marginRight":
                marginRight = value;
                break;
            case "marginBottom":
                marginBottom = value;
                break;
            case "padding":
                paddingLeft = value;
                paddingTop = value;
                paddingRight = value;
                paddingBottom = value;
                break;
            case "paddingLeft":
                paddingLeft = value;
                break;
            case "paddingTop":
                paddingTop = value;
                break;
            case "paddingRight":
                paddingRight = value;
                break;
            case "paddingBottom":
                paddingBottom = value;
                break;
        }
    }

    public void applyStyles(JSONObject styles) {

    }

    public void applyProps(JSONObject props) {

    }

    /**
     * Like sendMessageToWebview, but it carries an optional "detail" object instead of the view
     * size and error. A JSON failure is logged and nothing is sent.
     */
    public void sendEvent(String action, String type, JSONObject params) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", type);
            message.put("action", action);
            message.put("id", ref);
            message.put("pageId", pageId);
            message.put("component", componentName);
            if (params != null) {
                message.put("detail", params);
            }
            evaluateJavascript(message);
        } catch (JSONException exception) {
            Log.e("NativeComponent", "sendEvent error" + exception.getMessage());
        }

    }

    public void sendMessageToWebview(String type, String action) {
        sendMessageToWebview(type, action, null);
    }

    /**
     * Adds the host view's current size in dp, so hostView must be non-null. Example: 300px wide
     * at density 2.0 is sent as width 150.0. The error field is added only when non-empty.
     */
    public void sendMessageToWebview(String type, String action, String error) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", type);
            message.put("action", action);
            message.put("id", ref);
            message.put("pageId", pageId);
            message.put("component", componentName);

            JSONObject styles = new JSONObject();
            float formatWidth = hostView.getWidth() / density;
            float formatHeight = hostView.getHeight() / density;
            styles.put("width", formatWidth);
            styles.put("height", formatHeight);
            message.put("styles", styles);

            if (!TextUtils.isEmpty(error)) {
                message.put("error", error);
            }
            evaluateJavascript(message);

        } catch (JSONException e) {
            Log.e("NativeComponent", "Error:" + e);
        }
    }

    /**
     * Sends "javascript:window.__callback(<message>)", using the message's string form, which for
     * a JSONObject is its JSON text. It returns quietly when the host view or web view has been
     * cleared or the message is null.
     */
    public void evaluateJavascript(Object result) {
        if(hostView == null) {
            return;
        }
        if(webView == null) {
            Log.d("NativeComponent", "evaluateJavascript do not exec, mWebView is null.");
            return;
        }
        if(result == null) {
            Log.d("NativeComponent", "the message sent to webview is empty");
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:window.__callback").append("(").append(result).append(")");
        webView.evaluateJavascript(stringBuilder.toString(), null);
    }

    /**
     * Returns null for an empty path. If UriUtils cannot parse the path, the cache URI comes from
     * the callback. If it parses to an internal URI, the resource URI comes from the callback.
     * Otherwise the parsed URI is returned as it is. The two callback branches need
     * componentCallback to be set.
     */
    public Uri tryParseUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri uri = UriUtils.parseUri(path);
        if (uri == null) {
            uri = componentCallback.getCacheUri(path);
        } else {
            if (ResultCallback.isInternalUri(uri)) {
                uri = componentCallback.getResourceUri(path);
            }
        }
        return uri;
    }

    /**
     * destroy the component
     */
    public void destroy() {
        // This only drops references and does not remove the view from its parent. Afterwards
        // attachToParent, refreshLayout, removeFromParent, updateViewLayout and evaluateJavascript
        // return early because hostView is null.
        hostView = null;
        webView = null;
        componentContainer = null;
        parentComponent = null;
        background = null;
        componentCallback = null;
        context = null;
        styles = null;
        props = null;
    }

}
