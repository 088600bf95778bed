/*
 * Bundles a downloaded APK file, its ApkInfoBean and a silent flag, and checks the file against
 * the expected MD5 in the bean.
 */
package org.dornetor.vivo.main.apk;

import android.text.TextUtils;

import java.io.File;

public class ApkInstallData {
    private final File apkFile;
    private final ApkInfoBean apkInfo;
    private boolean silent;

    public ApkInstallData(File file, ApkInfoBean bean, boolean silent) {
        this.apkFile = file;
        this.apkInfo = bean;
        this.silent = silent;
    }

    public File getApkFile() {
        return apkFile;
    }

    public ApkInfoBean getApkInfo() {
        return apkInfo;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * False when the file is missing or the bean has no MD5. Otherwise the computed digest must
     * equal it exactly, case included. apkInfo must be non-null.
     */
    public boolean isMd5Matched() {
        String md5 = apkInfo.getApkMd5();
        if (apkFile.exists() && !TextUtils.isEmpty(md5)) {
            String apkMd5 = FileMd5Util.computeFileMd5(apkFile);
            return apkMd5.equals(md5);
        }
        return false;
    }

    @Override
    public String toString() {
        return "InstallData{" +
            "mApkFile=" + apkFile +
            ", mApkInfo=" + apkInfo +
            '}';
    }
}
