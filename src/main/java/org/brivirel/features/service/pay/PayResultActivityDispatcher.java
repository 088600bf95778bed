/*
 * Sends pay result intents addressed to PayResultActvitiy back through ProcessNameUtils. dispatch
 * stamps a matching intent with the hosted app's package from the RuntimeActivity and hands it on.
 * The shared ResultMatcher recognizes such intents by component class name, reads the stamped
 * package back, and maps an index to one of the numbered PayResultActvitiy subclasses.
 */
package org.brivirel.features.service.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.brivirel.ActivityDispatchers.ActivityDispatcher;
import org.brivirel.launch.ProcessNameUtils;
import org.brivirel.runtime.RuntimeActivity;

public class PayResultActivityDispatcher implements ActivityDispatcher {
    @Override
    public boolean dispatch(Activity activity, Intent intent) {
        // All three conditions are required; otherwise dispatch returns false and leaves the
        // intent untouched.
        if (intent != null && activity instanceof RuntimeActivity && ResultMatcher.instance.isPayResult(intent)) {
            // The EXTRA_APP value written here is the one ResultMatcher.getAppPackage reads back.
            intent.putExtra("EXTRA_APP", ((RuntimeActivity) activity).getPackage());
            ProcessNameUtils.dispatchResult(activity, intent);
            return true;
        }

        return false;
    }

    public static ProcessNameUtils.ActivityHook getResultMatcher() {
        return ResultMatcher.instance;
    }

    public static ProcessNameUtils.ActivityHook a() {
        return getResultMatcher();
    }

    /**
     * Empty numbered subclasses matching the names getActivityClassName builds for indexes 0 to 4.
     */
    public static class PayResultActvitiy0 extends PayResultActvitiy {
    }

    public static class PayResultActvitiy1 extends PayResultActvitiy {
    }

    public static class PayResultActvitiy2 extends PayResultActvitiy {
    }

    public static class PayResultActvitiy3 extends PayResultActvitiy {
    }

    public static class PayResultActvitiy4 extends PayResultActvitiy {
    }

    private static class ResultMatcher implements ProcessNameUtils.ActivityHook {
        @Override
        public boolean isPayResult(Intent intent) {
            // An intent with no component yields a null class name and so no match; only the exact
            // PayResultActvitiy name matches, not its numbered subclasses.
            ComponentName cn = intent.getComponent();
            String clsName = cn == null ? null : cn.getClassName();
            return PayResultActvitiy.class.getName().equals(clsName);
        }

        @Override
        public String getAppPackage(Intent intent) {
            return intent.getStringExtra("EXTRA_APP");
        }

        @Override
        public String getActivityClassName(int index) {
            // E.g. index 3 gives "...PayResultActivityDispatcher$PayResultActvitiy3".
            return PayResultActivityDispatcher.class.getName() + "$PayResultActvitiy" + index;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void startActivity(Context context, Intent intent) {
            context.startActivity(intent);
        }

        static ResultMatcher instance = new ResultMatcher();
    }
}
