package org.brivirel.common.resident;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.vivo.hybrid.common.util.ProcessUtils2;
import org.brivirel.model.BaseAppInfo;

/**
 * The resident (background running) manager of an app: the listeners added by addListener(listener)
 * are told by notifyBackgroundRunningChanged(allowed) each time the app's permission to keep running
 * in the background changes. startResident(context, appInfo, title, requests) keeps the app running
 * in the background: it binds the resident service of the app's process, whose binder builds the
 * ongoing notification of title and the features the app uses there (requests) and shows it;
 * stopResident(context) unbinds it, which ends the service and its notification.
 */
public class BaseResidentManager {
    private static final String TAG = "ResidentManager";
    /** The resident service of the main process; a launcher slot's is this name plus "$ResidentServiceN". */
    private static final String SERVICE = "com.vivo.hybrid.main.resident.VivoResidentService";

    /** Told when the permission to run in the background changes. */
    public interface BackgroundRunningListener {
        void onBackgroundRunningChanged(boolean isAllowedBackgroundRunning);
    }

    private final List<BackgroundRunningListener> listeners = new CopyOnWriteArrayList<>();
    private ServiceConnection connection;
    private ResidentService.BaseResidentBinder binder;

    public void addListener(BackgroundRunningListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyBackgroundRunningChanged(boolean isAllowedBackgroundRunning) {
        for (BackgroundRunningListener listener : listeners) {
            listener.onBackgroundRunningChanged(isAllowedBackgroundRunning);
        }
    }

    /** Shows (or, once shown, refreshes) the ongoing notification of appInfo running in the background. */
    public void startResident(final Context context, final BaseAppInfo appInfo, final String title,
            final Set<String> requests) {
        if (binder != null) {
            binder.updateNotificationText(appInfo, title, requests);
            return;
        }
        if (connection != null) {
            Log.i(TAG, "resident service is binding");
            return;
        }
        // A launcher slot's process (":Launcher2") has its own service, ResidentService2.
        String process = ProcessUtils2.getCurrentProcessName();
        String service = SERVICE;
        if (process != null && process.matches(".*:Launcher[0-4]")) {
            service = SERVICE + "$ResidentService" + process.charAt(process.length() - 1);
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (ResidentService.BaseResidentBinder) service;
                binder.createNotification(context, appInfo, title, requests);
                binder.updateNotificationText(appInfo, title, requests);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
        };
        Intent intent = new Intent().setClassName(context, service);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "fail to bind " + service);
            connection = null;
        }
    }

    /** The app no longer runs in the background: its notification goes with the service. */
    public void stopResident(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
            binder = null;
        }
    }
}
