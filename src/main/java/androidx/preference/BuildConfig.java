package androidx.preference;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "androidx.preference";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "demesticAndroid_33";
    public static final String FLAVOR_platform = "android_33";
    public static final String FLAVOR_area = "demestic";
    public static final String AAR_VERSION = "5.0.0.7";
    public static final String AAR_NAME = "vandroidxpreference";
    public static final String LOG_TAG = "vandroidxpreference_5.0.0.7";
    public static final String BUILD_TIME = "周三 下午 2024-07-24 21:07:08.311 CST +0800";
    public static final String TAG_FLAVORS = "Demestic";

    public static final int MODEL1 = 0x0001;
    public static final int MODEL2 = 0x0002;
    public static final int MODEL3 = 0x0003;
    public static final int MODEL4 = 0x0004;
    public static final int MODEL5 = 0x0005;
    public static final int CUR_MODEL = 100;
    public static final int VMODEL1 = 10;
    public static final int VMODEL2 = 20;
    public static final int VMODEL3 = 30;
    public static final int VMODEL0_1 = 0x0001;
    public static final int VMODEL4 = 40;
    public static final int VMODEL5 = 50;
    public static final int CUR_VMODEL = 100;
}
