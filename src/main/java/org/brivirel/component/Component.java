package org.brivirel.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brivirel.bridge.HybridView;
import org.brivirel.component.constants.Attributes;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.RuntimeActivity;

/**
 * A node of an app page's view tree: it creates its host view (c()), takes the page's attributes
 * (a(String, Object)) and reports its events through the render callback.
 */
public abstract class Component {
    /** The context the host view is created in. */
    protected final Context m_3;
    /** The host view, once created. */
    protected View s_2;
    /** The engine of the app the page belongs to. */
    protected final HapEngine C;

    private final Container parent;
    private final int ref;
    private final org.brivirel.component.c.b_2 callback;
    private final Map<String, Object> savedState;
    private final Map<String, Object> attrsDomData = new HashMap<>();
    private final Set<String> domEvents = new HashSet<>();

    private String widthValue;
    private String heightValue;
    private Integer backgroundColor;
    private float borderWidth = -1;
    private Integer borderColor;
    private String borderStyle = "SOLID";
    private boolean destroyed;

    public Component(HapEngine hapEngine, Context context, Container parent, int ref,
            org.brivirel.component.c.b_2 callback, Map savedState) {
        this.C = hapEngine;
        this.m_3 = context;
        this.parent = parent;
        this.ref = ref;
        this.callback = callback;
        this.savedState = savedState;
    }

    /** Creates the host view. */
    protected abstract View c();

    /** Creates the host view once and applies the attributes set so far. */
    public View createView() {
        if (s_2 == null) {
            s_2 = c();
            afterCreateViewImpl();
            if (widthValue != null) {
                setWidth(widthValue);
            }
            if (heightValue != null) {
                setHeight(heightValue);
            }
            applyBackground();
        }
        return s_2;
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
    protected ViewGroup.LayoutParams l() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Sets the attributes of the page, then applies each one. */
    public void bindAttrs(Map<String, Object> attrs) {
        if (attrs == null) {
            return;
        }
        attrsDomData.putAll(attrs);
        for (Map.Entry<String, Object> entry : attrs.entrySet()) {
            a(entry.getKey(), entry.getValue());
        }
    }

    /** Applies one attribute; returns true when it was handled. */
    protected boolean a(String attribute, Object value) {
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
                if (s_2 != null) {
                    s_2.setAlpha(Attributes.getFloat(C, value, 1f));
                }
                return true;
            case "borderWidth":
            case "borderLeftWidth":
            case "borderTopWidth":
            case "borderRightWidth":
            case "borderBottomWidth":
                setBorderWidth(attribute, Attributes.getFloat(C, value, 0));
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

    public void addEvent(String event) {
        domEvents.add(event);
    }

    public void setWidth(String width) {
        widthValue = width;
        int size = toSize(width);
        if (s_2 == null || size == Integer.MIN_VALUE) {
            return;
        }
        ViewGroup.LayoutParams params = s_2.getLayoutParams();
        if (params == null) {
            params = l();
        }
        params.width = size;
        s_2.setLayoutParams(params);
    }

    public void setHeight(String height) {
        heightValue = height;
        int size = toSize(height);
        if (s_2 == null || size == Integer.MIN_VALUE) {
            return;
        }
        ViewGroup.LayoutParams params = s_2.getLayoutParams();
        if (params == null) {
            params = l();
        }
        params.height = size;
        s_2.setLayoutParams(params);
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
                        m_3.getResources().getDisplayMetrics()));
            } catch (NumberFormatException e) {
                return Integer.MIN_VALUE;
            }
        }
        float size = Attributes.getFloat(C, val, Float.NaN);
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
        return org.brivirel.common.utils.c_2.a(color, defaultColor);
    }

    /** The background color and the border are drawn by one drawable of the host view. */
    private void applyBackground() {
        if (s_2 == null || (backgroundColor == null && borderWidth < 0)) {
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
        s_2.setBackground(drawable);
    }

    public View getHostView() {
        return s_2;
    }

    public HapEngine getHapEngine() {
        return C;
    }

    public Container getParent() {
        return parent;
    }

    public int getRef() {
        return ref;
    }

    public org.brivirel.component.c.b_2 getCallback() {
        return callback;
    }

    public Map<String, Object> getAttrsDomData() {
        return attrsDomData;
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
    public org.brivirel.component.a_2.c_2 getRootAdContainer() {
        Component current = this;
        while (current != null) {
            if (current instanceof org.brivirel.component.a_2.c_2) {
                return (org.brivirel.component.a_2.c_2) current;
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
        return m_3 instanceof RuntimeActivity ? ((RuntimeActivity) m_3).getHybridView() : null;
    }

    public void destroy() {
        destroyed = true;
    }
}
