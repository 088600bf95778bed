package com.vivo.hybrid.game.runtime.hapjs.cache;

import android.content.Context;

import java.io.File;

/** Puts a downloaded game package in place: its resources in resourceDir, its signature aside. */
public abstract class PackageInstaller {
    protected final Context mContext;
    protected final String mPackageName;

    public PackageInstaller(Context context, String pkg) {
        mContext = context;
        mPackageName = pkg;
    }

    public String getPackage() {
        return mPackageName;
    }

    public abstract void install(File resourceDir, File signatureFile) throws CacheException;
}
