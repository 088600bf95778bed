package org.brivirel.l;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

/** Reads system properties. */
public class h {

    /** The value of the system property key, or "" when it is unset. */
    public static String a(String key) {
        return SystemPropertiesUtils.getProperty(key, "");
    }
}
