/*
 * Base for package installers. It holds the package name, context, debug flag and optional card
 * info, and supplies per-package temp paths under the app cache directory in temp_resource_1 and
 * temp_resource_2. Subclasses supply a type id and the install itself.
 */
package org.brivirel.vcard.cache;

import android.content.Context;

import java.io.File;

import org.brivirel.vcard.model.CardInfo;

public abstract class PackageInstaller2 {

    protected String packageName;

    protected Context context;

    protected boolean debug;

    protected CardInfo cardInfo;

    public PackageInstaller2(Context context, String packageName) {
        // This constructor keeps the application context, whereas the three-argument one keeps the
        // context exactly as passed.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
    }

    public PackageInstaller2(Context context, String packageName, boolean isDebug) {
        this.packageName = packageName;
        this.context = context;
        this.debug = isDebug;
    }

    private static File getFirstTempDir(Context context) {
        File result = new File(context.getCacheDir(), "temp_resource_1");
        // Created on every call so the parent exists before a temp path inside it is used; the
        // mkdirs result is ignored.
        result.mkdirs();
        return result;
    }

    private static File getSecondTempDir(Context context) {
        File result = new File(context.getCacheDir(), "temp_resource_2");
        result.mkdirs();
        return result;
    }

    /**
     * Only builds the path; the per-package directory itself is not created here.
     */
    protected static File getFirstTempFile(Context context, String packageName) {
        return new File(getFirstTempDir(context), packageName);
    }

    protected static File getSecondTempFile(Context context, String packageName) {
        return new File(getSecondTempDir(context), packageName);
    }

    public abstract int getType();

    public abstract void install(File sourceFile, File signatureFile) throws CacheMissingException;

    public String getPackageName() {
        return packageName;
    }

    public boolean isCacheable() {
        return true;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public boolean hasCardInfo() {
        return cardInfo != null;
    }

    public boolean isDebug() {
        return debug;
    }
}
