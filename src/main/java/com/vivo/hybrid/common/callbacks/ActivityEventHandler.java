/*
 * Contract that lets an activity hand results, interception checks and key presses to an outside
 * handler.
 */
package com.vivo.hybrid.common.callbacks;

import android.app.Activity;
import android.view.KeyEvent;

public interface ActivityEventHandler {

    void handleResult(Activity activity, String msg, int code);

    boolean shouldIntercept(Activity activity);

    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);
}
