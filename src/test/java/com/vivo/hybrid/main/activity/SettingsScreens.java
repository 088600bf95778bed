package com.vivo.hybrid.main.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.vivo.hybrid.common.util.MiscUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screens (PreferenceActivityCompat) open only for a preinstalled caller: the platform
 * is a system app on the device, and these intents come from its own screens.
 */
final class SettingsScreens {

    private SettingsScreens() {
    }

    static Intent openedByThePlatform(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        allowNextClick();
        return new Intent(app, screen).putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + app.getPackageName()));
    }

    /** The screens drop a tap within 500 ms of the last one (MiscUtils.isRapidClick). */
    static void allowNextClick() {
        ReflectionHelpers.setStaticField(MiscUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
    }
}
