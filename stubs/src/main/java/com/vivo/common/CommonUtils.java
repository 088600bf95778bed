// Stand-in for com.vivo.common.CommonUtils of the vendor framework, which no registry serves: the
// same log-file helpers as com.vivo.logsystem.LogSystemUtils.
package com.vivo.common;

import com.vivo.logsystem.LogSystemUtils;

public class CommonUtils {

    public static String hash(String text) {
        return LogSystemUtils.hash(text);
    }

    public static String getLogPath(int moduleId, int type, int level, String text) {
        return LogSystemUtils.saveLog(moduleId, type, level, text);
    }
}
