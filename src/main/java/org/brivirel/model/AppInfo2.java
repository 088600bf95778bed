package org.brivirel.model;

/** The app info under the name the features and statistics use; WebAppInfo extends it. */
public class AppInfo2 extends AppInfo {

    public int getVersion() {
        return getVersionCode();
    }

    public boolean isHybridApp() {
        return !isWebApp();
    }
}
