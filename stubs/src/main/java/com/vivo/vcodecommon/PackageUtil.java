// Stand-in for com.vivo.vcodecommon.PackageUtil of the vendor data-reporting SDK: the id the
// running module reports under, its package name.
package com.vivo.vcodecommon;

import android.content.Context;

public class PackageUtil {

    public static String getMyModuleId(Context context) {
        return context == null ? null : context.getPackageName();
    }
}
