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
    protected BannerStyle b;

    /** Shows the banner; the callback gets the answer. */
    public abstract void a(FeatureCallback callback);

    /** Hides the banner; the callback gets the answer. */
    public abstract void b(FeatureCallback callback);

    /** Destroys the banner. */
    public abstract void a();

    @Override
    public String getFeature() {
        return "service.ad.banner";
    }

    /** Takes the set values of the style; true when one of them changed the current style. */
    public boolean a(BannerStyle style) {
        if (style == null) {
            return false;
        }
        if (b == null) {
            b = new BannerStyle();
        }
        boolean changed = false;
        if (style.a() != Integer.MIN_VALUE && style.a() != b.a()) {
            b.a(style.a());
            changed = true;
        }
        if (style.b() != Integer.MIN_VALUE && style.b() != b.b()) {
            b.b(style.b());
            changed = true;
        }
        if (style.c() != Integer.MIN_VALUE && style.c() != b.c()) {
            b.c(style.c());
            changed = true;
        }
        if (style.d() != Integer.MIN_VALUE && style.d() != b.d()) {
            b.d(style.d());
            changed = true;
        }
        return changed;
    }

    /** The current style, null before one is set. */
    public BannerStyle e() {
        return b;
    }

    /** The banner took its real size: the onResize listeners get it in screen pixels. */
    public void b(int width, int height) {
        JSONObject size = new JSONObject();
        try {
            size.put("width", width);
            size.put("height", height);
        } catch (JSONException e) {
            return;
        }
        a("onResize", new ActionResponse(size));
    }

    /** The style of a page's JSON (left, top, width, height in design pixels), in screen pixels. */
    public static BannerStyle a(JSONObject style, int designWidth) {
        BannerStyle result = new BannerStyle();
        if (style == null) {
            return result;
        }
        result.a(toScreen(style, "left", designWidth));
        result.b(toScreen(style, "top", designWidth));
        result.c(toScreen(style, "width", designWidth));
        result.d(toScreen(style, "height", designWidth));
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

        public int a() {
            return left;
        }

        public void a(int left) {
            this.left = left;
        }

        public int b() {
            return top;
        }

        public void b(int top) {
            this.top = top;
        }

        public int c() {
            return width;
        }

        public void c(int width) {
            this.width = width;
        }

        public int d() {
            return height;
        }

        public void d(int height) {
            this.height = height;
        }

        /** The style as the page's JSON, in design pixels. */
        public JSONObject g(int designWidth) throws JSONException {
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
