// Stand-in for com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo of the vendor self-upgrade SDK (which asks the vendor's upgrade server), which no
// registry serves. The answer of an upgrade query.
package com.vivo.upgradelibrary.upmode.appdialog;

public class AppUpdateInfo {

    /** No upgrade server here. */
    public static final int STAT_NO_SERVER = -1;

    public int stat;
    public int vercode;
    public boolean needUpdate;
    public boolean willShowDialog;
}
