/*
 * Routes an activity-start interception through a list of interceptors in the order they were
 * added, and stops at the first one that claims it.
 */
package com.vivo.hybrid;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CompositeListener implements org.brivirel.ActivityStartHook.Interceptor {
    private List<org.brivirel.ActivityStartHook.Interceptor> listeners;

    public CompositeListener() {
        listeners = new ArrayList<>();
    }

    @Override
    public boolean intercept(Activity activity, Intent intent) {
        boolean isExecute = false;
        // Returns false when the list is empty or no interceptor returns true; any interceptors
        // after the first true one are never called.
        for (org.brivirel.ActivityStartHook.Interceptor listener : listeners) {
            isExecute = listener.intercept(activity, intent);
            if (isExecute) break;
        }
        return isExecute;
    }

    public void addListener(org.brivirel.ActivityStartHook.Interceptor listener){
        listeners.add(listener);
    }
}
