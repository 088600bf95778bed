package org.brivirel.model;

/** The app info b_2 under the name the app lists and shortcuts use. */
public class AppInfo extends b_2 {

    public String getPackageName() {
        return getPackage();
    }
}
