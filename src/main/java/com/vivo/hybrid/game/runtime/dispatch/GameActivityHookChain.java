/*
 * Runs the added hooks in insertion order and stops at the first that returns true, reporting the
 * start as handled; false means no hook claimed it. Being an ActivityHook itself, the chain fits
 * anywhere one hook is expected.
 */
package com.vivo.hybrid.game.runtime.dispatch;

import android.app.Activity;
import android.content.Intent;

import com.vivo.hybrid.game.runtime.ActivityHookManager;

import java.util.ArrayList;
import java.util.List;

public class GameActivityHookChain implements ActivityHookManager.ActivityHook {
    private List<ActivityHookManager.ActivityHook> mActivityHookList = new ArrayList<>();

    @Override
    public boolean onStartActivity(Activity sourceActivity, Intent targetIntent) {
        for (ActivityHookManager.ActivityHook activityHook : mActivityHookList) {
            if (activityHook.onStartActivity(sourceActivity, targetIntent)) {
                return true;
            }
        }
        return false;
    }

    public void addActivityHook(ActivityHookManager.ActivityHook activityHook) {
        mActivityHookList.add(activityHook);
    }
}
