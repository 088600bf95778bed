package org.brivirel.common.a;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The kind of device the platform runs on: b() a television, a() a phone (neither a television
 * nor a screen of 600dp or more at its narrowest).
 */
public class a_2 {

    public static boolean b() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean a() {
        return !b() && Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    }
}
