/*
 * Supplies the default screen mode "fitScreen" when a page declares none. A declared mode passes
 * through unchanged and the package is ignored.
 */
package com.vivo.hybrid.main.adapter;

import android.text.TextUtils;

import org.brivirel.bridge.ScreenModeProvider;

public class FitWidthScreenProvider implements ScreenModeProvider {
    @Override
    public String getScreenMode(String pkg, String screenMode) {
        if (TextUtils.isEmpty(screenMode)) {
            return "fitScreen";
        }
        return screenMode;
    }
}
