package org.brivirel.launcher;

import android.content.Context;
import android.content.Intent;

import org.brivirel.d.LauncherClients;

/** The launcher clients (LauncherClients) under readable names. */
public interface ProcessNameUtils {

    /** A launcher client: matches takes the intent, getClassName names the class for a slot. */
    interface LaunchDelegate extends LauncherClients.Client {
        boolean isAvailable();

        String getPackageName(Intent intent);

        String getClassName(int launcherId);

        boolean matches(Intent intent);

        void launch(Context context, Intent intent);

        @Override
        default boolean accepts(Intent intent) {
            return matches(intent);
        }

        @Override
        default boolean usesLauncherSlot() {
            return isAvailable();
        }

        @Override
        default String getTargetApp(Intent intent) {
            return getPackageName(intent);
        }

        @Override
        default String getLauncherClassName(int launcherId) {
            return getClassName(launcherId);
        }

        @Override
        default void startInLauncher(Context context, Intent intent) {
            launch(context, intent);
        }
    }

    static void launch(Context context, Intent intent) {
        LauncherClients.start(context, intent);
    }
}
