package org.brivirel.hook.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alipay.sdk.app.H5PayActivity;

import org.brivirel.ActivityDispatch;
import org.brivirel.launcher.ProcessNameUtils;
import org.brivirel.runtime.RuntimeActivity;

/**
 * Sends starts of the Alipay SDK's H5PayActivity to the plugin alias of it, with the running app
 * named in EXTRA_APP.
 */
public class AliPayDispatcher implements ActivityDispatch.Dispatcher {

    @Override
    public boolean dispatch(Activity activity, Intent intent) {
        if (intent != null && AliPayHandler.INSTANCE.matches(intent)) {
            // Activities that are not RuntimeActivity fall back to the fixed default package, so
            // EXTRA_APP is always set before getPackageName reads it back.
            String currentApp = activity instanceof RuntimeActivity
                    ? ((RuntimeActivity) activity).getPackage() : "com.example.hybrid";
            intent.putExtra("EXTRA_APP", currentApp);
            ProcessNameUtils.launch(activity, intent);
            return true;
        }
        return false;
    }

    public static ProcessNameUtils.LaunchDelegate getLauncherClient() {
        return AliPayHandler.INSTANCE;
    }

    private static class AliPayHandler implements ProcessNameUtils.LaunchDelegate {
        static AliPayHandler INSTANCE = new AliPayHandler();

        @Override
        public boolean matches(Intent intent) {
            ComponentName componentName = intent.getComponent();
            String className = componentName == null ? null : componentName.getClassName();
            // An intent with no component never matches, because equals on null is false.
            return H5PayActivity.class.getName().equals(className);
        }

        @Override
        public String getPackageName(Intent intent) {
            return intent.getStringExtra("EXTRA_APP");
        }

        @Override
        public String getClassName(int id) {
            // The id is ignored, so every route names PluginH5PayActivity.
            return AliPayDispatcher.class.getName() + "$PluginH5PayActivity";
        }

        @Override
        public void launch(Context context, Intent intent) {
            context.startActivity(intent);
        }

        @Override
        public boolean isAvailable() {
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

    /**
     * This is the class that getClassName always returns.
     */
    public static class PluginH5PayActivity extends H5PayActivity {
    }
}
