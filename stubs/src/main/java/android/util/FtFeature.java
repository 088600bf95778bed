// Stand-in for android.util.FtFeature of the vendor framework: the vendor device features. This is
// not a vendor device, so no feature is supported and every attribute is its default.
package android.util;

public class FtFeature {

    public static boolean isFeatureSupport(String feature) {
        return false;
    }

    public static boolean isFeatureSupport(int feature) {
        return false;
    }

    public static String getFeatureAttribute(String feature, String attribute, String defaultValue) {
        return defaultValue;
    }
}
