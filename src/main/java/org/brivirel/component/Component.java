package org.brivirel.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brivirel.bridge.HybridView;
import org.brivirel.component.callback.ComponentInfo;
import org.brivirel.component.constants.Attributes;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.RuntimeActivity;

/**
 * A node of an app page's view tree: it creates its host view (createViewImpl()), takes the page's
 * attributes (setAttribute) and its events (addEvent), runs the methods the script calls on it
 * (invokeMethod), and reports its events and callbacks through the render callback (callback;
 * dispatcher is the same callback as a ComponentInfo).
 */
public abstract class Component implements org.brivirel.component.lifecycle.ComponentHostCallbacks {
    /** The context the host view is created in. */
    protected final Context mContext;
    /** The host view, once created. */
    protected View hostView;
    /** The engine of the app the page belongs to. */
    protected final HapEngine mHapEngine;
    /** The ref of the component in its page, as the render callback names it. */
    protected final int componentId;
    /** The render callback: the component's events and the script's callbacks go through it. */
    protected final org.brivirel.component.c.ComponentCallback callback;
    protected final ComponentInfo dispatcher;
    /** The attributes and styles the page set on the component. */
    protected final Map<String, Object> attrs = new HashMap<>();

    private final Container parent;
    private final Map<String, Object> savedState;
    private final Set<String> domEvents = new HashSet<>();
    private final Map<String, Float> borderWidths = new HashMap<>();
    private final Map<String, Float> paddings = new HashMap<>();

    private String widthValue;
    private String heightValue;
    private Float opacityValue;
    private Integer backgroundColor;
    private float borderWidth = -1;
    private Integer borderColor;
    private String borderStyle = "SOLID";
    private boolean destroyed;

    public Component(HapEngine hapEngine, Context context, Container parent, int ref,
            org.brivirel.component.c.ComponentCallback callback, Map savedState) {
        this.mHapEngine = hapEngine;
        this.mContext = context;
        this.parent = parent;
        this.componentId = ref;
        this.callback = callback;
        this.dispatcher = callback instanceof ComponentInfo ? (ComponentInfo) callback : null;
        this.savedState = savedState;
    }

    /** Creates the host view; none by default. */
    protected View createViewImpl() {
        return null;
    }

    /** Creates the host view once and applies the attributes set so far. */
    public View createView() {
        if (hostView == null) {
            hostView = createViewImpl();
            afterCreateViewImpl();
            if (widthValue != null) {
                setWidth(widthValue);
            }
            if (heightValue != null) {
                setHeight(heightValue);
            }
            if (opacityValue != null) {
                setOpacity(opacityValue);
            }
            for (Map.Entry<String, Float> entry : new HashMap<>(paddings).entrySet()) {
                setPadding(entry.getKey(), entry.getValue());
            }
            applyBackground();
        }
        return hostView;
    }

    /** Called right after the host view is created. */
    public void afterCreateViewImpl() {
    }

    /** Called when the host view was added to its parent's view. */
    public void onHostViewAttached(ViewGroup container) {
    }

    /** Called before the page's data is applied to the component. */
    public void beforeApplyDataToComponent(int key) {
    }

    /** The layout params a host view gets before the page sizes it. */
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Sets the attributes of the page, then applies each one. */
    public void bindAttrs(Map<String, Object> attrs) {
        if (attrs == null) {
            return;
        }
        this.attrs.putAll(attrs);
        for (Map.Entry<String, Object> entry : attrs.entrySet()) {
            setAttribute(entry.getKey(), entry.getValue());
        }
    }

    /** Applies one attribute; returns true when it was handled. */
    protected boolean setAttribute(String attribute, Object value) {
        switch (attribute) {
            case "width":
                setWidth(Attributes.getString(value, ""));
                return true;
            case "height":
                setHeight(Attributes.getString(value, ""));
                return true;
            case "backgroundColor":
                setBackgroundColor(Attributes.getString(value, "transparent"));
                return true;
            case "opacity":
                setOpacity(Attributes.getFloat(mHapEngine, value, 1f));
                return true;
            case "padding":
                float padding = Attributes.getFloat(mHapEngine, value, 0);
                setPadding("paddingLeft", padding);
                setPadding("paddingTop", padding);
                setPadding("paddingRight", padding);
                setPadding("paddingBottom", padding);
                return true;
            case "paddingLeft":
            case "paddingTop":
            case "paddingRight":
            case "paddingBottom":
                setPadding(attribute, Attributes.getFloat(mHapEngine, value, 0));
                return true;
            case "borderWidth":
            case "borderLeftWidth":
            case "borderTopWidth":
            case "borderRightWidth":
            case "borderBottomWidth":
                setBorderWidth(attribute, Attributes.getFloat(mHapEngine, value, 0));
                return true;
            case "borderColor":
            case "borderLeftColor":
            case "borderTopColor":
            case "borderRightColor":
            case "borderBottomColor":
                setBorderColor(attribute, Attributes.getString(value, "transparent"));
                return true;
            case "borderStyle":
                setBorderStyle(Attributes.getString(value, "SOLID"));
                return true;
            default:
                return false;
        }
    }

    /**
     * The script listens to event of the component; returns true when it is taken. Subclasses take
     * their own events first.
     */
    protected boolean addEvent(String event) {
        if (event == null || event.isEmpty()) {
            return false;
        }
        domEvents.add(event);
        return true;
    }

    /** The script no longer listens to event; returns true when it was listened to. */
    protected boolean removeEvent(String event) {
        return domEvents.remove(event);
    }

    /** Runs a method the script calls on the component (focus, animate ...); none by default. */
    public void invokeMethod(String methodName, Map<String, Object> args) {
    }

    /**
     * Whether the component takes the event itself before it goes to the script: true when it
     * fires it later (through the gesture of its host view), false to let it go now.
     */
    public boolean preConsumeEvent(String event, Map<String, Object> params, boolean dispatch) {
        return false;
    }

    /** The width in pixels the page set, Integer.MAX_VALUE while it is not a fixed size. */
    public int getWidth() {
        int size = toSize(widthValue);
        return size < 0 ? Integer.MAX_VALUE : size;
    }

    /** The height in pixels the page set, Integer.MAX_VALUE while it is not a fixed size. */
    public int getHeight() {
        int size = toSize(heightValue);
        return size < 0 ? Integer.MAX_VALUE : size;
    }

    public void setOpacity(float opacity) {
        opacityValue = opacity;
        if (hostView != null) {
            hostView.setAlpha(Math.max(0f, Math.min(1f, opacity)));
        }
    }

    /** Sets the padding of one side (paddingLeft, paddingTop ...) in pixels. */
    public void setPadding(String position, float padding) {
        paddings.put(position, padding);
        if (hostView == null) {
            return;
        }
        int px = Math.round(padding);
        switch (position) {
            case "paddingLeft":
                hostView.setPaddingRelative(px, hostView.getPaddingTop(), hostView.getPaddingEnd(),
                        hostView.getPaddingBottom());
                break;
            case "paddingTop":
                hostView.setPaddingRelative(hostView.getPaddingStart(), px, hostView.getPaddingEnd(),
                        hostView.getPaddingBottom());
                break;
            case "paddingRight":
                hostView.setPaddingRelative(hostView.getPaddingStart(), hostView.getPaddingTop(), px,
                        hostView.getPaddingBottom());
                break;
            case "paddingBottom":
                hostView.setPaddingRelative(hostView.getPaddingStart(), hostView.getPaddingTop(),
                        hostView.getPaddingEnd(), px);
                break;
            default:
                break;
        }
    }

    /** The padding of one side in pixels; Integer.MAX_VALUE when none was set. */
    public float getPadding(String position) {
        Float padding = paddings.get(position);
        return padding == null ? Integer.MAX_VALUE : padding;
    }

    /** The border width of one side (or "borderWidth") in pixels; NaN when none was set. */
    public float getBorderWidth(String position) {
        Float width = borderWidths.get(position);
        if (width == null) {
            width = borderWidths.get("borderWidth");
        }
        return width == null ? Float.NaN : width;
    }

    /** The value of a style or attribute the page set, or defaultValue. */
    public String getCurStateStyleString(String key, String defaultValue) {
        return Attributes.getString(attrs.get(key), defaultValue);
    }

    /** The minimum platform version of the app's manifest, 0 when it is not known. */
    public int getMinPlatformVersion() {
        org.brivirel.model.BaseAppInfo appInfo =
                mHapEngine == null ? null : mHapEngine.getApplicationContext().getAppInfo();
        return appInfo == null ? 0 : appInfo.getMinPlatformVersion();
    }

    /** The background of the host view is composed by the component itself (color and border). */
    public Component getOrCreateBackgroundComposer() {
        return this;
    }

    /**
     * The uri of a source the page names: an app-internal path ("/x" or "./x") as the app's
     * resource uri, any other uri as it is.
     */
    public Uri tryParseUri(String source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(source);
        if (uri.getScheme() != null || mHapEngine == null) {
            return uri;
        }
        return mHapEngine.getResourceManager().resolve(source);
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityPictureInPictureModeChanged(boolean inPictureInPictureMode,
            android.content.res.Configuration newConfig) {
    }

    @Override
    public void onUserLeaveHint() {
    }

    public void setWidth(String width) {
        widthValue = width;
        int size = toSize(width);
        if (hostView == null || size == Integer.MIN_VALUE) {
            return;
        }
        ViewGroup.LayoutParams params = hostView.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        params.width = size;
        hostView.setLayoutParams(params);
    }

    public void setHeight(String height) {
        heightValue = height;
        int size = toSize(height);
        if (hostView == null || size == Integer.MIN_VALUE) {
            return;
        }
        ViewGroup.LayoutParams params = hostView.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        params.height = size;
        hostView.setLayoutParams(params);
    }

    /** "dp" values in the device's dp, "px" in the app's design pixels, "100%" fills the parent. */
    private int toSize(String value) {
        if (value == null || value.isEmpty()) {
            return Integer.MIN_VALUE;
        }
        String val = value.trim();
        if ("100%".equals(val)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (val.endsWith("dp")) {
            try {
                return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        Float.parseFloat(val.substring(0, val.length() - 2)),
                        mContext.getResources().getDisplayMetrics()));
            } catch (NumberFormatException e) {
                return Integer.MIN_VALUE;
            }
        }
        float size = Attributes.getFloat(mHapEngine, val, Float.NaN);
        return Float.isNaN(size) ? Integer.MIN_VALUE : Math.round(size);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        applyBackground();
    }

    public void setBackgroundColor(String color) {
        setBackgroundColor(parseColor(color, Color.TRANSPARENT));
    }

    public void setBorderWidth(String position, float width) {
        borderWidths.put(position, width);
        borderWidth = width;
        applyBackground();
    }

    public void setBorderColor(String position, String color) {
        borderColor = parseColor(color, Color.TRANSPARENT);
        applyBackground();
    }

    public void setBorderStyle(String style) {
        borderStyle = style;
        applyBackground();
    }

    private static int parseColor(String color, int defaultColor) {
        if (color == null || "transparent".equalsIgnoreCase(color)) {
            return defaultColor;
        }
        return org.brivirel.common.utils.ColorHelper.toColor(color, defaultColor);
    }

    /** The background color and the border are drawn by one drawable of the host view. */
    private void applyBackground() {
        if (hostView == null || (backgroundColor == null && borderWidth < 0)) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor == null ? Color.TRANSPARENT : backgroundColor);
        if (borderWidth > 0) {
            int width = Math.round(borderWidth);
            int color = borderColor == null ? Color.BLACK : borderColor;
            if ("DASHED".equalsIgnoreCase(borderStyle)) {
                drawable.setStroke(width, color, width * 3, width * 2);
            } else if ("DOTTED".equalsIgnoreCase(borderStyle)) {
                drawable.setStroke(width, color, width, width);
            } else {
                drawable.setStroke(width, color);
            }
        }
        hostView.setBackground(drawable);
    }

    public View getHostView() {
        return hostView;
    }

    public HapEngine getHapEngine() {
        return mHapEngine;
    }

    public Container getParent() {
        return parent;
    }

    public int getRef() {
        return componentId;
    }

    public org.brivirel.component.c.ComponentCallback getCallback() {
        return callback;
    }

    public Map<String, Object> getAttrsDomData() {
        return attrs;
    }

    public Set<String> getDomEvents() {
        return domEvents;
    }

    /** The top of the component tree this component is in. */
    public Component getRootComponent() {
        Component root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /** The nearest ad container up the parents, or null outside an ad. */
    public org.brivirel.component.a_2.RootAdContainer getRootAdContainer() {
        Component current = this;
        while (current != null) {
            if (current instanceof org.brivirel.component.a_2.RootAdContainer) {
                return (org.brivirel.component.a_2.RootAdContainer) current;
            }
            current = current.getParent();
        }
        return null;
    }

    /** The page shown by the root view the component's tree is in, or null before it is shown. */
    public Page getPage() {
        View view = getRootComponent().getHostView();
        ViewParent viewParent = view == null ? null : view.getParent();
        while (viewParent != null) {
            if (viewParent instanceof RootView) {
                return ((RootView) viewParent).getCurrentPage();
            }
            viewParent = viewParent.getParent();
        }
        return null;
    }

    public int getPageId() {
        Page page = getPage();
        return page == null ? -1 : page.getPageId();
    }

    /** The view the app runs in, from the activity that runs it. */
    public HybridView getHybridView() {
        return mContext instanceof RuntimeActivity ? ((RuntimeActivity) mContext).getHybridView() : null;
    }

    public void destroy() {
        destroyed = true;
    }
}
