package org.brivirel.common.utils;

import android.app.AlertDialog;

/** The theme the platform's alert dialogs use over an app's pages: the device's light alert theme. */
public class DialogThemeUtils {

    public static int getAlertDialogTheme() {
        return AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
    }
}
