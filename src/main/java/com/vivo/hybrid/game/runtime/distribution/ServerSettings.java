/*
 * Holds a String array of native package names; the setter stores and the getter returns the same
 * reference.
 */
package com.vivo.hybrid.game.runtime.distribution;

public class ServerSettings {

    private String[] mNativePackages;

    public String[] getNativePackages() {
        return mNativePackages;
    }

    public void setNativePackages(String[] nativePackages) {
        mNativePackages = nativePackages;
    }
}
