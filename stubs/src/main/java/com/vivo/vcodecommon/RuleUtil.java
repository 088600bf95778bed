// Stand-in for com.vivo.vcodecommon.RuleUtil of the vendor data-reporting SDK: the log tag of a class.
package com.vivo.vcodecommon;

public class RuleUtil {

    public static String genTag(Class<?> clazz) {
        return "VCode/" + clazz.getSimpleName();
    }
}
