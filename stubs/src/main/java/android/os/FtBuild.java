// Stand-in for android.os.FtBuild of the vendor framework: the vendor OS build facts. This is not
// the vendor OS, so they are read from the stock system properties, empty / 0 where unset.
package android.os;

public class FtBuild {

    private static String prop(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    public static String getOsName() {
        return prop("ro.vivo.os.name");
    }

    public static String getOsVersion() {
        return prop("ro.vivo.os.version");
    }

    public static float getRomVersion() {
        try {
            return Float.parseFloat(prop("ro.vivo.rom.version").replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static String getProductSeries() {
        return prop("ro.vivo.product.series");
    }
}
