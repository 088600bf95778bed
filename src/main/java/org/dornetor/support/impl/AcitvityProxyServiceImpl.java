/*
 * Implements the activity proxy by casting the given context to an Activity and passing each start
 * request to the intent router.
 */
package org.dornetor.support.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.dornetor.ActivityIntentRouter;
import org.dornetor.sdk.api.ActivityProxy;

public class AcitvityProxyServiceImpl implements ActivityProxy {

    @Override
    public boolean startActivity(Context context, Intent intent) {
        return ActivityIntentRouter.route((Activity) context, intent);
    }
}
