package org.brivirel.d;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vivo.hybrid.common.util.ProcessUtils2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher clients: each knows some activities that must open in the app's own launcher
 * process slot (0-4) and names the numbered subclass for a slot. start(context, intent) finds the
 * client that takes the intent, points the intent at that subclass and lets the client start it.
 */
public interface LauncherClients {

    /** A launcher client: accepts(Intent) takes the intent, usesLauncherSlot() needs a slot, getTargetApp(Intent) its app, getLauncherClassName(int) the class for a slot. */
    interface Client {
        boolean accepts(Intent intent);

        boolean usesLauncherSlot();

        String getTargetApp(Intent intent);

        String getLauncherClassName(int launcherId);

        void startInLauncher(Context context, Intent intent);
    }

    List<Client> CLIENTS = new CopyOnWriteArrayList<>();

    static void register(Client client) {
        if (client != null && !CLIENTS.contains(client)) {
            CLIENTS.add(client);
        }
    }

    static void unregister(Client client) {
        CLIENTS.remove(client);
    }

    static void start(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        for (Client client : CLIENTS) {
            if (client.accepts(intent)) {
                int launcherId = client.usesLauncherSlot() ? currentLauncherId() : -1;
                intent.setClassName(context, client.getLauncherClassName(launcherId));
                client.startInLauncher(context, intent);
                return;
            }
        }
        Log.w("LauncherManager", "no launcher client takes " + intent);
    }

    /** The name of the process of launcher slot launcherId (":LauncherN"). */
    static String getProcessName(Context context, int launcherId) {
        return context.getPackageName() + ":Launcher" + launcherId;
    }

    /** appId's launcher entered picture-in-picture: recorded in the launcher table. */
    static boolean enterPip(Context context, String appId) {
        return LauncherSlotTable.setPip(context, appId, true);
    }

    /** appId's launcher left picture-in-picture. */
    static boolean exitPip(Context context, String appId) {
        return LauncherSlotTable.setPip(context, appId, false);
    }

    /** The launcher slot of the process context runs in. */
    static int getLauncherId(Context context) {
        return currentLauncherId();
    }

    /** The slot of this process: the digit its name ends with, -1 when it ends with none. */
    static int currentLauncherId() {
        String name = ProcessUtils2.getCurrentProcessName();
        if (name == null || name.isEmpty() || !Character.isDigit(name.charAt(name.length() - 1))) {
            return -1;
        }
        return name.charAt(name.length() - 1) - '0';
    }
}
