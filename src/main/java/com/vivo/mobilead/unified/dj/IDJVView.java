/*
 * Handle for a drama view hosted as an AndroidX Fragment, with refresh and back-press
 * interception.
 */
package com.vivo.mobilead.unified.dj;

import androidx.fragment.app.Fragment;

public interface IDJVView {
    public Fragment getFragment();

    /**
     * 刷新
     */
    public void refresh();

    /**
     * 是否拦截手机返回事件
     */
    public boolean isInterceptBackPress();

}
