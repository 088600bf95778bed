/*
 * Intercepts activity starts from a RuntimeActivity whose target component the subclass's matcher
 * accepts, adds launch extras, and starts the activity itself. When the runtime activity reports
 * no package, it adds NEW_TASK, parses a slot number from the process name, looks up the app in
 * AppRegistry and points the intent at a slot-specific class. Otherwise it adds the package and
 * the running app's rpk name and version, and ProcessNameUtils starts it. Subclasses supply the
 * matcher and initSeparator.
 */
package com.vivo.hybrid.main.activity.faq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.util.ProcessUtils;

import org.brivirel.bridge.HybridManager;
import org.brivirel.cache.CacheManager2;
import org.brivirel.d.LauncherClients;
import org.brivirel.launch.AppRegistry;
import org.brivirel.launch.ProcessNameUtils;
import org.brivirel.runtime.RuntimeActivity;

public abstract class BaseFaqDispatcher implements org.brivirel.ActivityStartHook.Interceptor {
    protected ComponentMatcher matcher;

    /**
     * Regular expression passed to String.split on the process name; initSeparator fills it in
     * lazily on the first interception that needs it.
     */
    protected String separator;

    @Override
    public boolean intercept(Activity activity, Intent dispatchIntent) {
        if (dispatchIntent == null) {
            return false;
        }

        if (!(activity instanceof RuntimeActivity)) {
            return false;
        }

        if (getMatcher() == null || !getMatcher().accepts(dispatchIntent)) {
            return false;
        }

        RuntimeActivity runtimeActivity = (RuntimeActivity) activity;
        String packageName = runtimeActivity.getPackage();
        // The session is read from a system property and is null when that property is unset.
        dispatchIntent.putExtra("EXTRA_SESSION", System.getProperty("runtime.session"));

        if (TextUtils.isEmpty(packageName)) {
            if (TextUtils.isEmpty(separator)) {
                initSeparator();
            }

            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Example: with separator ":p" and process name "host:p2", the split gives ["host",
            // "2"] and slot is 2. A missing separator, a missing suffix or a non-numeric suffix
            // leaves slot at -1.
            int slot = -1;
            // 从当前进程名中解析槽位序号
            String processName = ProcessUtils.getCurrentProcessName();
            if (!TextUtils.isEmpty(processName) && !TextUtils.isEmpty(separator)) {
                String[] splits = processName.split(separator);
                if (splits.length > 1 && !TextUtils.isEmpty(splits[1])) {
                    try {
                        slot = Integer.parseInt(splits[1]);
                    } catch (NumberFormatException e) {
                        Logger.warn("BaseFaqDispatcher", "start activity error", e);
                    }
                }
            }
            AppRegistry.AppEntry entry = AppRegistry.getEntry(runtimeActivity.getApplicationContext(),
                    slot);
            // Without a registry entry, EXTRA_APP is empty (BaseFaqActivity then uses its default
            // package), and the slot is raised to at least 0 so the class name never ends in -1.
            // With an entry, the slot is used as parsed.
            if (entry != null) {
                dispatchIntent.putExtra("EXTRA_APP", entry.packageName);
                dispatchIntent.setClassName(activity, getMatcher().getLauncherClassName(slot));
            } else {
                dispatchIntent.putExtra("EXTRA_APP", "");
                dispatchIntent.setClassName(activity, getMatcher().getLauncherClassName(Math.max(slot, 0)));
            }

            getMatcher().startInLauncher(activity, dispatchIntent);
        } else {
            String appRpkName = "";
            String appRpkVer = "";
            // The rpk name and version are read only when the package is cached and the whole
            // hybrid manager chain is present; otherwise both are sent as empty strings.
            if (CacheManager2.getInstance(runtimeActivity.getApplicationContext()).hasCache(packageName)
                    && runtimeActivity.getHybridView() != null
                    && runtimeActivity.getHybridView().getHybridManager() != null) {
                HybridManager manager = runtimeActivity.getHybridView()
                        .getHybridManager();
                if (manager.getHost().getApplicationContext() != null &&
                        manager.getHost().getApplicationContext().getAppInfo() != null) {
                    appRpkName = manager.getHost().getApplicationContext().getName();
                    appRpkVer = manager.getHost().getApplicationContext().getAppInfo().getVersionName();
                }
            }
            dispatchIntent.putExtra("EXTRA_APP", packageName);
            dispatchIntent.putExtra("EXTRA_RPK_NAME", appRpkName);
            dispatchIntent.putExtra("EXTRA_RPK_VERSION", appRpkVer);
            ProcessNameUtils.startActivity(activity, dispatchIntent);
        }

        return true;
    }

    protected abstract void initSeparator();

    public abstract ComponentMatcher getMatcher();

    /**
     * The matcher itself serves as the launcher client.
     */
    public LauncherClients.Client getLauncherClient() {
        return getMatcher();
    }

    /**
     * Matches by exact component class name, and an empty className never matches. getLauncherClassName(int)
     * appends the slot to the prefix, so prefix "Faq" with slot 3 gives "Faq3".
     */
    public class ComponentMatcher implements LauncherClients.Client {
        private String className;
        private String classPrefix;

        public ComponentMatcher(String className, String classPrefix) {
            this.className = className;
            this.classPrefix = classPrefix;
        }

        @Override
        public boolean accepts(Intent intent) {
            ComponentName component = intent.getComponent();
            String componentClassName = component == null
                    ? null
                    : component.getClassName();
            if (TextUtils.isEmpty(className)) {
                return false;
            }

            return className.equals(componentClassName);
        }

        @Override
        public boolean usesLauncherSlot() {
            return true;
        }

        @Override
        public String getTargetApp(Intent intent) {
            return intent.getStringExtra("EXTRA_APP");
        }

        @Override
        public String getLauncherClassName(int slot) {
            return classPrefix + slot;
        }

        @Override
        public void startInLauncher(Context context, Intent intent) {
            context.startActivity(intent);
        }
    }
}
