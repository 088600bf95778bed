/*
 * Singleton that sends install requests for quick-app packages to the host platform's install
 * service over a Messenger and routes the results back to per-package listeners. A request
 * registers its listener, sends a message (binding first if needed and queuing the send until
 * connected) and arms a 60-second timeout. Replies and timeouts arrive on a main-thread handler. A
 * terminal result removes the listener and tells the service, and once no listener remains after a
 * send, the service is unbound. A death recipient rebinds after a crash unless the service has
 * died five times within a minute.
 */
package org.dornetor.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.runtime.Runtime;
import org.dornetor.sdk.api.InstallListener;
import org.dornetor.sdk.util.PluginUtils;
import org.dornetor.sdk.util.SdkLogger;

/**
 * QuickAppInstaller
 * 通过平台的远端安装服务安装快应用，并回调安装结果
 */
public class QuickAppInstaller {
    /**
     * Holds the binding state, read across threads: 1 means unbound, 2 means a bind is in
     * progress, and 3 means connected.
     */
    private volatile int bindStatus = 1;
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            SdkLogger.debug("QuickAppInstaller", "binderDied");
            // Keeps only the five most recent death timestamps by dropping the oldest before
            // adding a new one.
            if (crashTimes.size() == 5) {
                crashTimes.remove(0);
            }
            long now = System.currentTimeMillis();
            crashTimes.add(now);

            // 5次/60秒
            if (crashTimes.size() == 5 && now - crashTimes.get(0) < 60000) {
                SdkLogger.error("QuickAppInstaller", "binderDied: service cycle crash in 1 min, not rebind it");
                // For example, deaths at 0, 10, 20, 30 and 40 s give 40000 − 0 < 60000 on the
                // fifth, so the service is unbound and not rebound.
                handler.sendEmptyMessage(MSG_UNBIND);
            } else {
                SdkLogger.debug("QuickAppInstaller", "binderDied: rebind remote service");
                // Resetting the state to 1 lets the delayed MSG_BIND actually bind again. Removing
                // earlier MSG_BIND messages first keeps several deaths from queuing duplicate
                // binds.
                bindStatus = 1;
                remoteMessenger = null;
                remoteBinder = null;
                handler.removeMessages(MSG_BIND);
                handler.sendEmptyMessageDelayed(MSG_BIND, 200);
            }
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SdkLogger.debug("QuickAppInstaller", "onServiceConnected");
            bindStatus = 3;
            remoteMessenger = new Messenger(service);
            remoteBinder = service;
            try {
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                SdkLogger.error("QuickAppInstaller", "linkToDeath err", e);
            }
            Runnable runnable;
            // Each queued send is posted to the handler rather than run inline. When it runs,
            // sendMessage finds remoteMessenger set and sends directly.
            for (final Runnable task : pendingTasks) {
                runnable = task;
                handler.post(runnable);
            }
            // Cleared after posting so the same tasks are not replayed on a later connection.
            pendingTasks.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SdkLogger.debug("QuickAppInstaller", "onServiceDisconnected");
        }
    };

    /**
     * Holder idiom: the class initializer builds the instance lazily and thread-safely on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        static QuickAppInstaller INSTANCE = new QuickAppInstaller();
    }

    private static final String TAG = "QuickAppInstaller";

    private static final int MSG_INSTALL_RESULT = 3;
    private static final int MSG_TIME_OUT = 4;
    private static final int MSG_BIND = 5;
    private static final int MSG_UNBIND = 6;

    private static final String KEY_PACKAGE = "package";
    private static final String KEY_STATUS_CODE = "statusCode";
    private Messenger remoteMessenger;
    private IBinder remoteBinder;
    private Context context;
    private Map<String, InstallListener> listeners;
    private List<Runnable> pendingTasks;
    private List<Long> crashTimes;

    private Messenger replyMessenger;
    /**
     * The handler runs on the main looper, so results, timeouts, binds and unbinds are all handled
     * on the main thread. replyMessenger wraps this handler, and the service's replies arrive here
     * as MSG_INSTALL_RESULT.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INSTALL_RESULT:
                    Bundle data = msg.getData();
                    if (data == null) {
                        break;
                    }
                    // A reply with no status code is reported as 999.
                    notifyInstallResult(data.getString(KEY_PACKAGE), data.getInt(KEY_STATUS_CODE, 999));
                    break;
                case MSG_TIME_OUT:
                    // The timeout message carries the package in msg.obj and reports 998.
                    notifyInstallResult((String) msg.obj, 998);
                    break;
                case MSG_BIND:
                    bindRemoteInstallService();
                    break;
                case MSG_UNBIND:
                    unbindRemoteInstallService();
                    break;
                default:
                    break;
            }
        }
    };

    private QuickAppInstaller() {
        // The Runtime singleton must already hold a context when getInstance is first called.
        context = Runtime.getInstance().getContext();
        // Holds one listener per package, so a second request for the same package replaces the
        // earlier listener.
        listeners = new ConcurrentHashMap<String, InstallListener>();
        pendingTasks = new ArrayList<Runnable>();
        crashTimes = new ArrayList<Long>();
        replyMessenger = new Messenger(handler);
    }

    public static QuickAppInstaller getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 安装结果回调
     * 998: install timeout;
     * 996: bind install service failed
     *
     * @param statusCode 安装状态码
     */
    private void notifyInstallResult(String pkg, int statusCode) {
        // Results for unregistered packages are dropped. For example, after a 0 result removes the
        // listener, the still-pending 60-second timeout later lands here and only logs a warning.
        if (TextUtils.isEmpty(pkg) || !listeners.containsKey(pkg)) {
            SdkLogger.warn(TAG, "notifyInstallResult: no such package!");
            return;
        }

        InstallListener listener = listeners.get(pkg);
        if (listener != null) {
            SdkLogger.debug(TAG, "onInstallResult: pkg = " + pkg + ", statusCode = " + statusCode);
            listener.onInstallResult(pkg, statusCode);
            // Codes 0, 998, 997, 996 and 2 end the install. Any other code is passed on, and the
            // listener stays registered for further results.
            if (statusCode == 0
                    || 998 == statusCode
                    || 997 == statusCode
                    || 996 == statusCode
                    || 2 == statusCode) {
                listeners.remove(pkg);
                Bundle data = new Bundle();
                data.putString(KEY_PACKAGE, pkg);
                // Sends message 2 with the package and no replyTo. The scheduleUnbind inside
                // sendMessage then unbinds if this was the last listener.
                sendMessage(2, data, false);
            }
        }
    }

    /**
     * 设置安装状态监听，并把安装请求发给远端Service
     * 超时未回调时以998通知监听者
     */
    public void setInstallStatusListener(String pkg, String path, InstallListener listener) {
        if (TextUtils.isEmpty(pkg) || listener == null) {
            SdkLogger.warn(TAG, "setInstallStatusListener err: " + pkg);
            return;
        }
        SdkLogger.debug(TAG, "setInstallStatusListener： pkg = " + pkg);

        // The listener is registered before sending, so a fast reply can find it.
        listeners.put(pkg, listener);
        Bundle data = new Bundle();
        data.putString(KEY_PACKAGE, pkg);
        data.putString("path", path);
        // Sends message 1 with the package and path, and with replyTo set so the service can
        // answer through replyMessenger.
        sendMessage(1, data, true);

        // 1分钟安装超时
        handler.removeMessages(MSG_TIME_OUT, pkg);
        // The package travels in msg.obj so the timeout case can tell which listener gets 998.
        Message message = Message.obtain(handler, MSG_TIME_OUT, pkg);
        handler.sendMessageDelayed(message, 60000);
    }

    /**
     * 发送消息给远端Service，策略如下：
     * 1、如果没有绑定remote service，先绑定然后发消息
     * 2、如果已经绑定，发送消息给remote service
     * 3、发送后若已没有等待结果的监听，则解绑
     */
    private void sendMessage(final int what, final Bundle data, final boolean reply) {
        // The field is read once, so the null check and the send use the same messenger.
        Messenger messenger = remoteMessenger;
        if (messenger == null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    sendMessage(what, data, reply);
                }
            };

            // 在主线程中缓存任务并绑定远程服务，在其他线程则投递到主线程重试
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // pendingTasks is touched only on the main thread. If a bind is already in
                // progress (state 2), bindRemoteInstallService does nothing and the task waits for
                // onServiceConnected.
                pendingTasks.add(task);
                bindRemoteInstallService();
            } else {
                // Off the main thread, the whole call is retried on the main thread instead of
                // touching pendingTasks here.
                handler.post(task);
            }
            return;
        }

        Message msg = Message.obtain();
        msg.what = what;
        if (data != null) {
            msg.setData(data);
        }
        if (reply) {
            msg.replyTo = replyMessenger;
        }
        try {
            // A RemoteException is only logged, so the listener then waits for its timeout.
            messenger.send(msg);
        } catch (RemoteException e) {
            SdkLogger.error(TAG, "sendMessage err", e);
        }
        // Runs after every send. After a message-1 request the listener is present, so nothing is
        // unbound.
        scheduleUnbind();
    }

    private void bindRemoteInstallService() {
        SdkLogger.debug(TAG, "bindRemoteInstallService： mBindStatus = " + bindStatus);
        // Only the unbound state starts a bind; states 2 and 3 make this a no-op.
        if (1 == bindStatus) {
            bindStatus = 2;
            Intent intent = new Intent();
            intent.setPackage(PluginUtils.getHostPackage());
            // Targets the host package with the action "<host package>.action.INSTALL_APP".
            intent.setAction(PluginUtils.getHostPackage() + ".action.INSTALL_APP");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                // If bindService returns false or throws, every waiting install is failed at once.
                if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    failPendingInstalls();
                }
            } catch (Exception e) {
                SdkLogger.error(TAG, "bindRemoteInstallService.error", e);

                failPendingInstalls();
            }
        }
    }

    private void failPendingInstalls() {
        // clear
        pendingTasks.clear();
        // Passing null removes every queued message and callback, including timeouts, scheduled
        // binds and sends posted from other threads.
        handler.removeCallbacksAndMessages(null);

        for (Map.Entry<String, InstallListener> entry : listeners.entrySet()) {
            if (entry == null) {
                continue;
            }
            String pkg = entry.getKey();
            InstallListener listener = entry.getValue();
            if (listener != null) {
                // Each registered listener receives 996 once; the map is then cleared and the
                // state reset to 1 so a later request tries to bind again.
                listener.onInstallResult(pkg, 996);
            }
        }
        listeners.clear();
        // reset bind status
        bindStatus = 1;
    }

    private void scheduleUnbind() {
        if (listeners.isEmpty()) {
            // Clears all queued handler work before queuing a single MSG_UNBIND.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_UNBIND);
        }
    }

    private void unbindRemoteInstallService() {
        SdkLogger.debug(TAG, "unbindRemoteInstallService: mBindStatus = " + bindStatus);
        // Unbinding happens only from the connected state; a bind still in progress is left alone.
        if (3 == bindStatus) {
            try {
                if (remoteBinder != null) {
                    // The death link is removed first, so a later death of the service process
                    // does not trigger a rebind after an intentional unbind.
                    remoteBinder.unlinkToDeath(deathRecipient, 0);
                }
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                SdkLogger.error(TAG, "unbindRemoteInstallService err", e);
            }

            // reset all parameters
            remoteMessenger = null;
            remoteBinder = null;
            // Back to unbound, so the next request binds again.
            bindStatus = 1;
        }
    }
}
