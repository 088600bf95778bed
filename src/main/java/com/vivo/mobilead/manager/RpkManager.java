package com.vivo.mobilead.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.vivo.ad.model.RpkInfo;

/**
 * The quick game (rpk) an ad is requested for, as the ad params of the latest ad give it. The
 * ads' wrappers set it under several names; all of them set the same two values.
 */
public class RpkManager {

    private static volatile RpkManager instance;

    private volatile String gamePkgName;
    private volatile int gameVerCode;

    public static RpkManager getInstance() {
        if (instance == null) {
            synchronized (RpkManager.class) {
                if (instance == null) {
                    instance = new RpkManager();
                }
            }
        }
        return instance;
    }

    public void setRpkGamePkgName(String pkgName) {
        this.gamePkgName = pkgName;
    }

    public void setGamePkgName(String pkgName) {
        setRpkGamePkgName(pkgName);
    }

    public void setGamePackageName(String pkgName) {
        setRpkGamePkgName(pkgName);
    }

    public void setRpkGameVerCode(int verCode) {
        this.gameVerCode = verCode;
    }

    public void setGameVerCode(int verCode) {
        setRpkGameVerCode(verCode);
    }

    public void setGameVersionCode(int verCode) {
        setRpkGameVerCode(verCode);
    }

    /**
     * The game's version code and the version code of the platform that runs it (this app), or
     * null when no game was named.
     */
    public RpkInfo getRpkInfo(Context context) {
        if (TextUtils.isEmpty(gamePkgName)) {
            return null;
        }
        int platformVerCode = 0;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                platformVerCode = info.versionCode;
            } catch (Exception ignored) {
            }
        }
        return new RpkInfo(gamePkgName, gameVerCode, platformVerCode);
    }
}
