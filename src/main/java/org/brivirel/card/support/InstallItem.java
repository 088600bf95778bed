/*
 * Holds one install request and its bookkeeping: what to install, from where, whom to tell and how
 * many retries it has used. The installer queues these per package and sends them as timeout
 * message payloads.
 */
package org.brivirel.card.support;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.brivirel.card.api.InstallListener;

public class InstallItem {
    public String packageName;
    public String downloadUrl;
    public int versionCode;
    public boolean background = false;
    public InstallListener listener;
    public ParcelFileDescriptor pfd;
    /**
     * Retries already spent; the installer allows one.
     */
    public int retryCount;
    /**
     * Set by the installer when a lower version is installed; it selects stats type 1.
     */
    boolean isUpdate = false;
    public int hostVersion;
    public String tag;

    public InstallItem(String inPackageName, String inDownloadUrl, int inVersionCode,
            int inHostVersion, boolean inBackground, InstallListener inListener) {
        packageName = inPackageName;
        downloadUrl = inDownloadUrl;
        versionCode = inVersionCode;
        background = inBackground;
        listener = inListener;
        hostVersion = inHostVersion;
    }

    /**
     * This form leaves hostVersion at 0.
     */
    public InstallItem(String inPackageName, String inDownloadUrl, int inVersionCode,
            boolean inBackground, InstallListener inListener) {
        packageName = inPackageName;
        downloadUrl = inDownloadUrl;
        versionCode = inVersionCode;
        background = inBackground;
        listener = inListener;
    }

    /**
     * Two items are equal when package name and version code match, whatever their URL, listener
     * or flags.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof InstallItem) {
            return TextUtils.equals(packageName, ((InstallItem) o).packageName)
                    && versionCode == ((InstallItem) o).versionCode;
        }
        return super.equals(o);
    }

    /**
     * Combines the package hash with the version code, matching equals; a null package counts as
     * 0.
     */
    @Override
    public int hashCode() {
        return (packageName != null ? packageName.hashCode() : 0) * 42 + versionCode;
    }

    @Override
    public String toString() {
        return "InstallItem{"
                + "pkg='" + packageName + '\''
                + ", uri='" + downloadUrl + '\''
                + ", pfd=" + pfd
                + ", versionCode=" + versionCode
                + ", listener=" + listener
                + ", isUpdate=" + isUpdate
                + ", hostVersion=" + hostVersion
                + '}';
    }
}
