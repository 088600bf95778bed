package org.brivirel.debug;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * The service a debugger binds to: its Messenger takes MSG_INSTALL (the subclass installs the
 * package and replies), MSG_LAUNCH and MSG_DEBUG (launch the app, plainly or under the debugger)
 * and MSG_UNINSTALL. Launches reply with what = the request's and "result".
 */
public abstract class SrpkDebugService extends Service {
    private static final String TAG = "SrpkDebugService";

    public static final int MSG_INSTALL = 1;
    public static final int MSG_LAUNCH = 2;
    public static final int MSG_DEBUG = 3;
    public static final int MSG_UNINSTALL = 4;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String pkg = data.getString("package");
            switch (msg.what) {
                case MSG_INSTALL:
                    handleInstall(msg);
                    break;
                case MSG_LAUNCH:
                    reply(msg, launchApp(pkg, data.getString("path"), data.getBoolean("shouldReload"),
                            data.getBoolean("webDebugEnabled"), data.getBoolean("siteSpecificTrustedEnabled")));
                    break;
                case MSG_DEBUG:
                    reply(msg, debugApp(pkg, data.getString("path"), data.getString("urlPattern"),
                            data.getBoolean("debug"), data.getString("jvmOpts"), data.getInt("fixTabs"),
                            data.getBoolean("useHermes"), data.getBoolean("webDebugEnabled"),
                            data.getString("debugServer"), data.getString("profileTraceDir"),
                            data.getBoolean("siteSpecificTrustedEnabled")));
                    break;
                case MSG_UNINSTALL:
                    uninstallPackage(pkg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void reply(Message request, boolean result) {
        if (request.replyTo == null) {
            return;
        }
        Message response = Message.obtain(null, request.what);
        Bundle data = new Bundle();
        data.putString("package", request.getData().getString("package"));
        data.putBoolean("result", result);
        response.setData(data);
        try {
            request.replyTo.send(response);
        } catch (RemoteException e) {
            Log.w(TAG, "Fail to send reply message", e);
        }
    }

    /** Installs the package the message names and replies to it. */
    protected abstract void handleInstall(Message message);

    /** Launches pkg at path; false when it cannot. */
    protected abstract boolean launchApp(String pkg, String path, boolean shouldReload, boolean webDebugEnabled,
                                 boolean siteSpecificTrustedEnabled);

    /** Launches pkg at path under the debugger; false when it cannot. */
    protected abstract boolean debugApp(String pkg, String path, String urlPattern, boolean debug, String jvmOpts,
                                 int fixTabs, boolean useHermes, boolean webDebugEnabled,
                                 String debugServer, String profileTraceDir, boolean siteSpecificTrustedEnabled);

    /** Uninstalls pkg. */
    protected abstract void uninstallPackage(String pkg);
}
