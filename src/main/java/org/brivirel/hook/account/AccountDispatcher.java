package org.brivirel.hook.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evmerel.account.oauth.activity.AuthorizeActivity;

import org.brivirel.ActivityDispatch;
import org.brivirel.launcher.ProcessNameUtils;
import org.brivirel.runtime.RuntimeActivity;

/**
 * Sends starts of the account SDK's AuthorizeActivity to its alias for the launcher slot, with the
 * running app named in EXTRA_APP.
 */
public class AccountDispatcher implements ActivityDispatch.Dispatcher {

    @Override
    public boolean dispatch(Activity activity, Intent intent) {
        if (intent != null && AuthorizeHandler.INSTANCE.matches(intent)) {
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
        return AuthorizeHandler.INSTANCE;
    }

    private static class AuthorizeHandler implements ProcessNameUtils.LaunchDelegate {
        static AuthorizeHandler INSTANCE = new AuthorizeHandler();

        @Override
        public boolean matches(Intent intent) {
            ComponentName componentName = intent.getComponent();
            String className = componentName == null ? null : componentName.getClassName();
            // An intent with no component never matches, because equals on null is false.
            return AuthorizeActivity.class.getName().equals(className);
        }

        @Override
        public String getPackageName(Intent intent) {
            return intent.getStringExtra("EXTRA_APP");
        }

        @Override
        public String getClassName(int id) {
            // Example: id 2 gives "org.brivirel.hook.account.AccountDispatcher$AuthorizeActivity2".
            // Only ids 0 to 4 name a declared alias class.
            return AccountDispatcher.class.getName() + "$AuthorizeActivity" + id;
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

    // Alias activities of the SDK's authorize activity, chosen by index in getClassName.
    public static class AuthorizeActivity0 extends AuthorizeActivity {
    }

    public static class AuthorizeActivity1 extends AuthorizeActivity {
    }

    public static class AuthorizeActivity2 extends AuthorizeActivity {
    }

    public static class AuthorizeActivity3 extends AuthorizeActivity {
    }

    public static class AuthorizeActivity4 extends AuthorizeActivity {
    }
}
