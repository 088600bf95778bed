package com.vivo.hybrid.util;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

/** A system property, "" when it is not set. */
public class SystemPropertyUtils {
    public static String getProperty(String key) {
        return SystemPropertiesUtils.getProperty(key, "");
    }
}
