/*
 * A broadcast receiver whose onReceive is empty, so it ignores every broadcast delivered to it.
 */
package com.vivo.hybrid.main.ics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver designation of ics
 */
public class ICSPhoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
