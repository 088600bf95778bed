/*
 * Plain data holder for one installed game's details, filled from broadcast extras by the receiver
 * and read by the tip dialog for display, deep links and reporting.
 */
package com.vivo.hybrid.game.runtime.apkPlugin;

public class ApkInstallSuccessEntity {
    public  String gameIcon;
    public  String gameName;
    public  String pkgName;
    public  String gameVersionCode;
    public  int gameType;

    @Override
    public String toString() {
        return "ApkInstallSuccessEntity{" +
                "gameIcon='" + gameIcon + '\'' +
                ", gameName='" + gameName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", gameVersionCode='" + gameVersionCode + '\'' +
                ", gameType='" + gameType + '\'' +
                '}';
    }
}
