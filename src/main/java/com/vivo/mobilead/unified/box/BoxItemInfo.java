/*
 * Mutable pair of a package name and a position, passed to onAdClick; unset values read as null
 * and 0.
 */
package com.vivo.mobilead.unified.box;

public class BoxItemInfo {

    private String mPkgName;
    private int mPos;

    public String getPkgName() {
        return mPkgName;
    }

    public int getPos() {
        return mPos;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public void setPos(int pos) {
        mPos = pos;
    }
}
