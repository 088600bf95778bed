package org.brivirel.features.ad.b;

import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.common.utils.DisplayUtil;
import org.brivirel.runtime.Runtime;
import org.json.JSONException;
import org.json.JSONObject;

/** The banner ad instance: its style (place and size on the page) and its resize event. */
public abstract class BannerAdFeatureInstance extends org.brivirel.features.ad.b.AdFeatureInstance {
    /** The banner's current style. */
    protected BannerStyle currentStyle;

    /** Shows the banner; the callback gets the answer. */
    public abstract void show(FeatureCallback callback);

    /** Hides the banner; the callback gets the answer. */
    public abstract void hide(FeatureCallback callback);

    /** Destroys the banner. */
    public abstract void destroyInstance();

    @Override
    public String getFeature() {
        return "service.ad.banner";
    }

    /** Takes the set values of the style; true when one of them changed the current style. */
    public boolean setStyle(BannerStyle style) {
        if (style == null) {
            return false;
        }
        if (currentStyle == null) {
            currentStyle = new BannerStyle();
        }
        boolean changed = false;
        if (style.getLeft() != Integer.MIN_VALUE && style.getLeft() != currentStyle.getLeft()) {
            currentStyle.setLeft(style.getLeft());
            changed = true;
        }
        if (style.getTop() != Integer.MIN_VALUE && style.getTop() != currentStyle.getTop()) {
            currentStyle.setTop(style.getTop());
            changed = true;
        }
        if (style.getWidth() != Integer.MIN_VALUE && style.getWidth() != currentStyle.getWidth()) {
            currentStyle.setWidth(style.getWidth());
            changed = true;
        }
        if (style.getHeight() != Integer.MIN_VALUE && style.getHeight() != currentStyle.getHeight()) {
            currentStyle.setHeight(style.getHeight());
            changed = true;
        }
        return changed;
    }

    /** The current style, null before one is set. */
    public BannerStyle getStyle() {
        return currentStyle;
    }

    /** The banner took its real size: the onResize listeners get it in screen pixels. */
    public void notifyResize(int width, int height) {
        JSONObject size = new JSONObject();
        try {
            size.put("width", width);
            size.put("height", height);
        } catch (JSONException e) {
            return;
        }
        dispatchEvent("onResize", new ActionResponse(size));
    }

    /** The style of a page's JSON (left, top, width, height in design pixels), in screen pixels. */
    public static BannerStyle parseStyle(JSONObject style, int designWidth) {
        BannerStyle result = new BannerStyle();
        if (style == null) {
            return result;
        }
        result.setLeft(toScreen(style, "left", designWidth));
        result.setTop(toScreen(style, "top", designWidth));
        result.setWidth(toScreen(style, "width", designWidth));
        result.setHeight(toScreen(style, "height", designWidth));
        return result;
    }

    private static int toScreen(JSONObject style, String key, int designWidth) {
        if (!style.has(key)) {
            return Integer.MIN_VALUE;
        }
        double value = style.optDouble(key, Double.NaN);
        if (Double.isNaN(value)) {
            return Integer.MIN_VALUE;
        }
        return Math.round(DisplayUtil.getRealPxByWidth((float) value, designWidth));
    }

    /** A banner's place and size in screen pixels; Integer.MIN_VALUE marks a value not set. */
    public static class BannerStyle {
        private int left = Integer.MIN_VALUE;
        private int top = Integer.MIN_VALUE;
        private int width = Integer.MIN_VALUE;
        private int height = Integer.MIN_VALUE;

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /** The style as the page's JSON, in design pixels. */
        public JSONObject toJson(int designWidth) throws JSONException {
            JSONObject json = new JSONObject();
            put(json, "left", left, designWidth);
            put(json, "top", top, designWidth);
            put(json, "width", width, designWidth);
            put(json, "height", height, designWidth);
            return json;
        }

        private static void put(JSONObject json, String key, int value, int designWidth)
                throws JSONException {
            if (value != Integer.MIN_VALUE) {
                int screenWidth = DisplayUtil.getScreenWidth(Runtime.getInstance().getContext());
                json.put(key, screenWidth <= 0 ? value : Math.round((float) value * designWidth / screenWidth));
            }
        }
    }
}
