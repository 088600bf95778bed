/*
 * Activity that, when created, ends every share hook whose id was queued through addPending, then
 * finishes. The id list is static and shared by all instances and subclasses, and the class lock
 * guards it.
 */
package com.vivo.hybrid.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;

import org.brivirel.features.service.share.impl.ShareHook;

public class WXEntryActivity extends Activity {

    private static ArrayList<String> pendingActions = new ArrayList<>();

    public static void addPending(String id) {
        synchronized (WXEntryActivity.class) {
            pendingActions.add(id);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ArrayList<String> actions;
            synchronized (WXEntryActivity.class) {
                // The list is copied under the lock, so endHook runs without holding it and a
                // concurrent addPending cannot change the list during the loop.
                actions = new ArrayList<>(pendingActions);
            }
            for (String action : actions) {
                ShareHook.getInstance(this).endHook(action);
            }
            finish();
        } catch (Exception e) {
            Logger.warn("WXEntryActivity", "onCreate get error", e);
        }
    }

}
