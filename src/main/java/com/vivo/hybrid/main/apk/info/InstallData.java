/*
 * Bundles a downloaded APK file with its ApkInfoBean and a force-install flag, and can check the
 * file against the expected MD5.
 */
package com.vivo.hybrid.main.apk.info;

import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class InstallData {
    private final File apkFile;
    private final ApkInfoBean apkInfo;
    private boolean forceInstall = false;

    public InstallData(File file, ApkInfoBean bean,boolean forceInstall) {
        this.apkFile = file;
        this.apkInfo = bean;
        this.forceInstall = forceInstall;
    }

    public File getApkFile() {
        return apkFile;
    }

    public ApkInfoBean getApkInfo() {
        return this.apkInfo;
    }

    public boolean isForceInstall() {
        return forceInstall;
    }

    /**
     * Returns true only when the file exists, an expected MD5 is stored and the computed hash
     * matches byte for byte; a missing file, an empty expected value or an exception gives false.
     */
    public boolean checkApkMd5() {
        boolean ok = false;
        String fileMd5 = apkInfo.getMd5();
        if(apkFile.exists()) {
            if (!TextUtils.isEmpty(fileMd5)) {
                try {
                    String actualMd5 = FileMd5Calculator.computeMd5(apkFile);
                    // The match is case-sensitive: computeMd5 yields lowercase hex, so an
                    // uppercase stored MD5 fails, and an empty computed hash never matches a
                    // non-empty one.
                    ok = MessageDigest.isEqual(actualMd5.getBytes(StandardCharsets.UTF_8.name()), fileMd5.getBytes(StandardCharsets.UTF_8.name()));
                } catch (Exception e) {
                    Logger.warn("InstallData", "Failed to check apk file Md5", e);
                }
            }
        }
        return ok;
    }

    @Override
    public String toString() {
        return "InstallData{" +
                "mApkFile=" + apkFile +
                ", mApkInfo=" + apkInfo +
                '}';
    }

}
