/*
 * Holds shared string constants: two rpk keys, a card URI prefix, three broadcast action names for
 * a package being added, updated or removed, and two extra keys for a package and a platform.
 */
package org.dornetor.support.impl;

public class QuickAppConstants {

    public static final String RPK_NAME = "rpkName";
    public static final String RPK_CARDPATH = "rpkCardPath";
    public static final String HAP_CARD = "hap://card/";

    public static final String ACTION_PACKAGE_PACKAGE_ADDED = "org.dornetor.action.PACKAGE_ADDED";
    public static final String ACTION_PACKAGE_PACKAGE_UPDATED = "org.dornetor.action.PACKAGE_UPDATED";
    public static final String ACTION_PACKAGE_PACKAGE_REMOVED = "org.dornetor.action.PACKAGE_REMOVED";

    public static final String EXTRA_PACKAGE = "org.dornetor.extra.PACKAGE";
    public static final String EXTRA_PLATFORM = "org.dornetor.extra.PLATFORM";
}
