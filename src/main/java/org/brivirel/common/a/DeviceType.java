package org.brivirel.common.a;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The kind of device the platform runs on: isTelevision() a television, isPhone() a phone (neither a
 * television nor a screen of 600dp or more at its narrowest).
 */
public class DeviceType {

    public static boolean isTelevision() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isPhone() {
        return !isTelevision() && Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    }
}
