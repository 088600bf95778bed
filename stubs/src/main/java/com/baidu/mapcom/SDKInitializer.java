// Stand-in for com.baidu.mapcom.SDKInitializer of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: the map service is not served here, so the SDK only keeps its settings.
package com.baidu.mapcom;

import android.content.Context;

public class SDKInitializer {

    private static CoordType sCoordType = CoordType.BD09LL;
    private static String sQuickAppPackageName;
    private static Context sContext;
    private static String sApiKey;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static void initialize(Context context, String apiKey) {
        sContext = context;
        sApiKey = apiKey;
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }

    public static CoordType getCoordType() {
        return sCoordType;
    }

    public static void setQuickAppPackageName(String packageName) {
        sQuickAppPackageName = packageName;
    }
}
