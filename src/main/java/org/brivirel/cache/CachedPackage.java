package org.brivirel.cache;

import android.content.Context;

/** The cached package of an app, as the settings screens and statistics reach it. */
public class CachedPackage extends AppCache {

    public CachedPackage(Context context, String pkg) {
        super(context, pkg);
    }

    /** Package names: isValid(pkg) whether pkg is a well-formed one (two or more dot-separated Java identifiers). */
    public static class PackageNames {
        private static final java.util.regex.Pattern PACKAGE_NAME =
                java.util.regex.Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)+");

        public static boolean isValid(String packageName) {
            return packageName != null && PACKAGE_NAME.matcher(packageName).matches();
        }
    }
}
