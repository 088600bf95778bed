package org.brivirel.common.utils;

import com.vivo.hybrid.common.util.ProcessUtils2;

/** The process this code runs in: getCurrentProcessName() its name (":Launcher2" suffix and all). */
public class ProcessUtils {

    public static String getCurrentProcessName() {
        return ProcessUtils2.getCurrentProcessName();
    }
}
