package org.brivirel.launch;

import android.content.Context;
import android.content.Intent;

import org.brivirel.d.LauncherClients;

/** The launcher clients (LauncherClients) under the names the pay result dispatcher uses. */
public interface ProcessNameUtils {

    /** A launcher client: isPayResult takes the intent, getActivityClassName names the class for a slot. */
    interface ActivityHook extends LauncherClients.Client {
        boolean isPayResult(Intent intent);

        String getAppPackage(Intent intent);

        String getActivityClassName(int index);

        boolean isEnabled();

        void startActivity(Context context, Intent intent);

        @Override
        default boolean accepts(Intent intent) {
            return isPayResult(intent);
        }

        @Override
        default boolean usesLauncherSlot() {
            return isEnabled();
        }

        @Override
        default String getTargetApp(Intent intent) {
            return getAppPackage(intent);
        }

        @Override
        default String getLauncherClassName(int launcherId) {
            return getActivityClassName(launcherId);
        }

        @Override
        default void startInLauncher(Context context, Intent intent) {
            startActivity(context, intent);
        }
    }

    static void dispatchResult(Context context, Intent intent) {
        LauncherClients.start(context, intent);
    }

    /** The name of the process of launcher slot launcherId. */
    static String getProcessName(Context context, int launcherId) {
        return LauncherClients.getProcessName(context, launcherId);
    }

    /** Starts intent from context, in a new task when context is not an activity. */
    static void startActivity(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
