package org.brivirel.vcard.runtime;

import android.content.Context;

/**
 * NightModeUtils under its short name, as the platform's service card grid calls it: a(context)
 * tells whether night mode is on.
 */
public class g {

    public static boolean a(Context context) {
        return NightModeUtils.isNightModeEnabled(context);
    }
}
