package com.vivo.hybrid.sdk;

/**
 * 快应用平台信息: the version of the platform package and the platform (engine) version it
 * declares in its meta-data. Fields not found stay 0 / null.
 */
public class HybridPlatformInfo {
    private String pkgVersionName;
    private int pkgVersionCode;
    private String platformVersionName;
    private int platformVersionCode;

    public String getPkgVersionName() {
        return pkgVersionName;
    }

    public void setPkgVersionName(String pkgVersionName) {
        this.pkgVersionName = pkgVersionName;
    }

    public int getPkgVersionCode() {
        return pkgVersionCode;
    }

    public void setPkgVersionCode(int pkgVersionCode) {
        this.pkgVersionCode = pkgVersionCode;
    }

    public String getPlatformVersionName() {
        return platformVersionName;
    }

    public void setPlatformVersionName(String platformVersionName) {
        this.platformVersionName = platformVersionName;
    }

    public int getPlatformVersionCode() {
        return platformVersionCode;
    }

    public void setPlatformVersionCode(int platformVersionCode) {
        this.platformVersionCode = platformVersionCode;
    }

    @Override
    public String toString() {
        return "HybridPlatformInfo{pkgVersionName=" + pkgVersionName + ", pkgVersionCode=" + pkgVersionCode
                + ", platformVersionName=" + platformVersionName + ", platformVersionCode=" + platformVersionCode + "}";
    }
}
