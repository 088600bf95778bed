/*
 * Routes intents aimed at the Alipay SDK's H5PayActivity through PluginIdUtils. dispatch stamps a
 * matching intent with the calling app's package under EXTRA_APP and passes it to
 * PluginIdUtils.routeIntent. AliPayHandler, shared through getHandler, matches on the explicit
 * component class, reads EXTRA_APP back as the target app, maps ids to an activity class name and
 * starts the intent with the given context.
 */
package org.dornetor.hook.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alipay.sdk.app.H5PayActivity;

import org.dornetor.ActivityIntentRouter;
import org.dornetor.dispatch.PluginIdUtils;
import org.brivirel.runtime.RuntimeActivity;

public class AliPayDispatcher implements ActivityIntentRouter.Dispatcher {

    @Override
    public boolean dispatch(Activity activity, Intent intent) {
        if (intent != null && AliPayHandler.INSTANCE.matches(intent)) {
            String currentApp = activity instanceof RuntimeActivity ?
                    ((RuntimeActivity)activity).getPackage() : "com.example.hybrid";
            intent.putExtra("EXTRA_APP", currentApp);
            PluginIdUtils.routeIntent(activity, intent);
            return true;
        }
        return false;
    }

    public static PluginIdUtils.Handler getHandler() {
        return AliPayHandler.INSTANCE;
    }

    private static class AliPayHandler implements PluginIdUtils.Handler {
        static AliPayHandler INSTANCE = new AliPayHandler();

        @Override
        public boolean matches(Intent intent) {
            ComponentName componentName = intent.getComponent();
            // A null component, as on an implicit intent, gives a null class name and so no match.
            String className = componentName == null ? null : componentName.getClassName();
            return H5PayActivity.class.getName().equals(className);
        }

        @Override
        public String getTargetApp(Intent intent) {
            return intent.getStringExtra("EXTRA_APP");
        }

        @Override
        public String getActivityName(int id) {
            return AliPayDispatcher.class.getName() + "$PluginH5PayActivity";
        }

        @Override
        public void launch(Context context, Intent intent) {
            context.startActivity(intent);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    // Alias activities of the SDK's pay activity.
    public static class H5PayActivity0 extends H5PayActivity {
    }

    public static class H5PayActivity1 extends H5PayActivity {
    }

    public static class H5PayActivity2 extends H5PayActivity {
    }

    public static class H5PayActivity3 extends H5PayActivity {
    }

    public static class H5PayActivity4 extends H5PayActivity {
    }

    public static class PluginH5PayActivity extends H5PayActivity {
    }


}
