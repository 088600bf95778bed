package org.brivirel.common.utils;

/**
 * PlatformPayManager under the names the menubar uses: c() the manager, b() whether the running app
 * was checked, a() whether it pays through the platform, a(pkg) checks an app.
 */
public class ab {
    private static final ab INSTANCE = new ab();

    public static ab c() {
        return INSTANCE;
    }

    public boolean b() {
        return PlatformPayManager.getInstance().isPlatformPayRpkChecked();
    }

    public boolean a() {
        return PlatformPayManager.getInstance().isPlatformPayRpk();
    }

    public void a(String rpkPkg) {
        PlatformPayManager.getInstance().checkPlatformPayRpk(rpkPkg);
    }
}
