/*
 * Reads Android system properties by reflection on android.os.SystemProperties, and maps the
 * display refresh rate to a nominal level. getSystemProperty returns the default whenever the
 * lookup throws. getSystemFloatProperty parses the result and throws NumberFormatException on a
 * non-numeric value.
 */
package com.vivo.springkit.util;

import android.content.Context;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class SystemUtil2 {

    /**
     * 获取系统属性
     *
     * @param propName 属性名称
     * @param defaultValue 默认值
     * @return 属性值
     */
    public static String getSystemProperty(String propName, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class, String.class);
            // get is a static method, so the receiver passed to invoke is ignored.
            value = (String) getMethod.invoke(clazz, propName, defaultValue);
        } catch (Exception e) {
        }
        return value;
    }

    public static float getSystemFloatProperty(String propName, float defaultValue) {
        String value = getSystemProperty(propName, String.valueOf(defaultValue));
        float result = Float.parseFloat(value);
        return result;
    }

    public static int getRefreshRateLevel(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float rate = windowManager.getDefaultDisplay().getRefreshRate();
        LogUtil2.logVerbose("getRefreshRate", "rate=" + rate);
        // Rates inside a known band snap to a standard level: 59.94 Hz gives 60 and 118 Hz gives
        // 90. Rates below 20 or from 150 up keep their truncated value, so 165.0 gives 165.
        int level = (int) rate;
        if (rate >= 20 && rate < 59)
            level = 30;
        else if (rate >= 59 && rate < 65)
            level = 60;
        else if (rate >= 65 && rate < 90)
            level = 72;
        else if (rate >= 90 && rate < 120)
            level = 90;
        else if (rate >= 120 && rate < 140)
            level = 120;
        else if (rate >= 140 && rate < 150)
            level = 144;

        return level;
    }

}
