/*
 * Callback that receives an activity, an action id string and an int event kind.
 */
package com.vivo.pointsdk.listener;

import android.app.Activity;

public interface ActivityEventListener {

    void onActivityEvent(Activity activity, String actionId, int eventKind);

}
