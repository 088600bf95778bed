package com.vivo.ad.model;

/**
 * A quick game's package and version, and the version of the platform running it.
 */
public class RpkInfo {

    private final String pkgName;
    private final int pkgVerCode;
    private final int pVerCode;

    public RpkInfo(String pkgName, int pkgVerCode, int pVerCode) {
        this.pkgName = pkgName;
        this.pkgVerCode = pkgVerCode;
        this.pVerCode = pVerCode;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getPkgVerCode() {
        return pkgVerCode;
    }

    public int getPVerCode() {
        return pVerCode;
    }
}
