/*
 * Recomputes the navigation bar height on animBase when a watched setting changes and resets maxY
 * to screenHeight minus that bar. animBase must be set first.
 */
package com.vivo.springkit.animation;

import android.database.ContentObserver;

class SettingsObserver extends ContentObserver {

    WaterSlideAnimBase animBase;

    protected SettingsObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        animBase.updateNavigationBarHeight();
        animBase.maxY = animBase.screenHeight - animBase.navigationBarHeight;
    }
}
