/*
 * Reports whether the display has a cutout, its height and its bounds by calling static methods of
 * android.util.FtFeature and android.util.FtDeviceInfo through reflection. Every public method
 * goes through invokeStaticReflect, which returns null when the lookup or the call fails. Callers
 * treat a null or wrongly typed result as no cutout data and return false, a null list or a height
 * of 0.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.brivirel.common.utils.DisplayUtil;
import org.brivirel.render.d.DisplayCutoutProvider;

public class CutoutProvider implements DisplayCutoutProvider {
    @Override
    public boolean hasCutout(Context context, Window window) {
        // Feature code 32 is passed as given. Only a Boolean result is used; anything else,
        // including null, gives false.
        Object object = invokeStaticReflect("android.util.FtFeature",
                "isFeatureSupport", new Class[]{Integer.TYPE}, new Object[]{32});
        if (object instanceof Boolean) {
            return (boolean) object;
        }
        return false;
    }

    @Override
    public List<Rect> getCutoutRects(Context context, Window window) {
        Object deviceInfoObject = invokeStaticReflect("android.util.FtDeviceInfo", "getEarHeight",
                new Class[]{Context.class}, new Object[]{context});
        // Each of the four lookups must succeed with the expected type. Otherwise the method
        // returns null rather than a partial list.
        if (!(deviceInfoObject instanceof Integer)) {
            return null;
        }
        int earHeight = (int) deviceInfoObject;
        Object earUpObject = invokeStaticReflect("android.util.FtDeviceInfo", "getEarUpWidth",
                new Class[]{Context.class}, new Object[]{context});
        if (!(earUpObject instanceof Integer)) {
            return null;
        }
        int earUpWidth = (int) earUpObject;
        Object earDnObject = invokeStaticReflect("android.util.FtDeviceInfo", "getEarDnWidth",
                new Class[]{Context.class}, new Object[]{context});
        if (!(earDnObject instanceof Integer)) {
            return null;
        }
        int earDnWidth = (int) earDnObject;
        Object obtainObject = invokeStaticReflect("android.util.FtDeviceInfo", "getPortraitEarPosition",
                new Class[]{Context.class}, new Object[]{context});
        if (!(obtainObject instanceof Point)) {
            return null;
        }
        // The wider of the up and down ear widths is used, so one width serves both edges.
        int realEarWidth = Math.max(earUpWidth, earDnWidth);
        List<Rect> rectList = new ArrayList<>();
        int width = DisplayUtil.getScreenWidth(context);
        int height = DisplayUtil.getScreenHeight(context);
        // Long and short sides are taken from the screen size, so the values follow portrait
        // orientation whatever the current orientation is. This matches the portrait ear position
        // read above.
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        Point point = (Point) obtainObject;
        // The Rect arguments are left, top, right and bottom. Example: short side 1080, long side
        // 2400, point (400, 0), ear width 280 and height 80 give Rect(400, 0, 1080-400-280 = 400,
        // 2400-0-80 = 2320).
        rectList.add(new Rect(point.x, point.y,
                shortSide - point.x - realEarWidth, longSide - point.y - earHeight));
        return rectList;
    }

    @Override
    public int getCutoutHeight(Context context, Window window) {
        // Uses the same getEarHeight lookup as getCutoutRects and returns 0 when it is
        // unavailable.
        Object object = invokeStaticReflect("android.util.FtDeviceInfo", "getEarHeight",
                new Class[]{Context.class}, new Object[]{context});
        if (object instanceof Integer) {
            return (int) object;
        }
        return 0;
    }

    /**
     * Looks up methodName with the exact argTypes on className and then on each superclass, and
     * invokes it as a static method with args. It returns null for an empty name, a missing class,
     * a method found nowhere in the chain, or an exception from the call; errors are logged and
     * never thrown.
     */
    private Object invokeStaticReflect(String className, String methodName, Class<?>[] argTypes,
                                       Object[] args) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Method method = null;
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (Exception e) {
            Log.e("VivoCutoutProvider", e.toString());
            return null;
        }
        try {
            // getDeclaredMethod sees non-public methods but not inherited ones, so the loop walks
            // up superclasses until the method is found or getSuperclass() returns null.
            do {
                try {
                    method = cls.getDeclaredMethod(methodName, argTypes);
                } catch (NoSuchMethodException e) {
                    method = null;
                }
                cls = cls.getSuperclass();
            } while (method == null && cls != null);
        } catch (Exception e) {
            Log.e("VivoCutoutProvider", e.toString());
        }

        if (method == null) {
            return null;
        }
        try {
            // The null receiver makes this a static call. A primitive return value comes back
            // boxed, which is why callers test instanceof Integer or Boolean.
            return method.invoke(null, args);
        } catch (Exception e) {
            Log.e("VivoCutoutProvider", e.toString());
            return null;
        }
    }
}
