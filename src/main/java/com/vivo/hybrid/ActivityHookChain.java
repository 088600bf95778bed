/*
 * Combines several activity-start hooks into one, asking each in the order it was added and
 * stopping at the first one that claims the start.
 */
package com.vivo.hybrid;

import android.app.Activity;
import android.content.Intent;

import com.vivo.hybrid.game.runtime.ActivityHookManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityHookChain implements ActivityHookManager.ActivityHook{
    private List<ActivityHookManager.ActivityHook> hooks = new ArrayList<>();

    @Override
    public boolean onStartActivity(Activity activity, Intent intent) {
        // The first hook that returns true ends the loop, so later hooks are skipped; with no
        // hooks added the result is false.
        for (ActivityHookManager.ActivityHook hook : hooks) {
            if (hook.onStartActivity(activity, intent)) {
                return true;
            }
        }
        return false;
    }

    public void addHook(ActivityHookManager.ActivityHook hook) {
        this.hooks.add(hook);
    }
}
