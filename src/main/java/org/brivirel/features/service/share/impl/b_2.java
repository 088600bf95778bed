package org.brivirel.features.service.share.impl;

import android.content.Context;

/**
 * The share hook (ShareHook) under the name the WeChat entry activity uses: c(pkg) ends the hook
 * that let the app pkg share as itself, once WeChat has come back.
 */
public class b_2 {
    private final ShareHook hook;

    private b_2(ShareHook hook) {
        this.hook = hook;
    }

    public static b_2 a(Context context) {
        return new b_2(ShareHook.getInstance(context));
    }

    public void c(String pkg) {
        hook.endHook(pkg);
    }
}
