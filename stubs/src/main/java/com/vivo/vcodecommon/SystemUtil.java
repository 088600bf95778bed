// Stand-in for com.vivo.vcodecommon.SystemUtil of the vendor data-reporting SDK. The device serial
// needs a vendor system permission this app lacks here, so it is unknown ("").
package com.vivo.vcodecommon;

public class SystemUtil {

    public static String getSN(String packageName) {
        return "";
    }
}
