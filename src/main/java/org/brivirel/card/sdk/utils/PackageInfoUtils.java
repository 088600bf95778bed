package org.brivirel.card.sdk.utils;

/**
 * Package names of the card runtime. The platform package holds the card engine, installs card
 * packages for hosts and runs the script service, so each name here is that package.
 */
public class PackageInfoUtils {
    private static final String PLATFORM_PACKAGE_NAME = "com.vivo.hybrid";

    /** The engine package whose replacement makes hosts reload their cards. */
    public static String getCardPackageName() {
        return PLATFORM_PACKAGE_NAME;
    }

    public static String getPlatformPackageName() {
        return PLATFORM_PACKAGE_NAME;
    }

    /** The package that installs card packages for hosts (its ".action.card.INSTALL" service). */
    public static String getHostPackageName() {
        return PLATFORM_PACKAGE_NAME;
    }

    /** The package whose process runs the card script service. */
    public static String getPackageName() {
        return PLATFORM_PACKAGE_NAME;
    }
}
