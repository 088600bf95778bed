/*
 * Routes an incoming launch intent and then always closes: the notification handler gets the first
 * try, the deeplink handler the second, and the action handler runs only when neither of them
 * claims the intent.
 */
package org.dornetor.vivo.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * 分发中转Activity
 */
public class DispatcherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNotification = LaunchDispatcher.launchByNotification(this, getIntent());
        if (isNotification) {
            finish();
            return;
        }

        boolean isDeeplink = LaunchDispatcher.startByDeeplink(this, getIntent());
        if (isDeeplink) {
            finish();
            return;
        }
        LaunchDispatcher.launchByAction(this, getIntent());
        finish();
    }



}
