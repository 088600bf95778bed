/*
 * Installs and uninstalls cards by handing requests to an install service in the host package,
 * reached through a bound Messenger connection. install/doInstall checks the installed version,
 * card id and download URL, then queues the request per package in pendingInstalls. Only the first
 * request for a package is sent; later ones wait on its result. Network URLs go out as a
 * distribution request, and local ones are streamed through a pipe. Replies, 30-second timeouts
 * and rebind/unbind steps all arrive as messages on one main-thread handler that feeds
 * notifyInstallResult, which retries once, then answers every queued listener and, once nothing is
 * pending, unbinds five seconds later.
 */
package org.brivirel.card.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.sdk.utils.PackageInfoUtils;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.brivirel.vcard.common.executors.TaskExecutor;
import org.brivirel.vcard.common.utils.UriUtils2;
import org.brivirel.vcard.model.CardInfo;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.stat.CardStatistics;

class CardHybridInstaller implements CardInstallerProxy.InstallerCallback {
    private Context context;
    private Messenger remoteMessenger;
    private BindConnection serviceConnection = null;
    /**
     * Counts consecutive failed bindService calls; it sets the growing retry delay in
     * bindRemoteService and is reset to zero when a bind succeeds.
     */
    private AtomicInteger bindRetryCount = new AtomicInteger(0);
    private IBinder remoteBinder = null;
    /**
     * True while no service connection is live. It starts true so the first request binds, is
     * cleared in onServiceConnected and is set back only by unbindRemoteService; request methods
     * read it to choose between sending now and binding first.
     */
    private AtomicBoolean unbound = new AtomicBoolean(true);
    /**
     * Times of the most recent service deaths, at most five, oldest first.
     */
    private List<Long> crashTimestamps = new ArrayList<>();
    private Messenger replyMessenger;
    /**
     * Runs when the linked service process dies and decides between rebinding and giving up, based
     * on how often the service has died lately.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            CardLogger.info(TAG, "binderDied");
            long currentMillis = System.currentTimeMillis();
            // Sliding window of five death times: the oldest is dropped before adding, so the list
            // never grows past five.
            if (crashTimestamps.size() == 5) {
                crashTimestamps.remove(0);
            }
            crashTimestamps.add(currentMillis);
            // Five deaths whose oldest is less than a minute old count as a crash loop. Example:
            // deaths at 0, 10, 20, 30 and 40 s give 40000 < 60000, so the service is abandoned;
            // deaths at 0, 20, 40, 60 and 80 s give 80000, so it is rebound.
            if (crashTimestamps.size() == 5
                    && currentMillis
                    - crashTimestamps
                    .get(0)
                    < MILLIS_ONE_MINUTE) {
                // Pending installs fail with 1001, which notifyInstallResult never retries, and
                // the UNBIND message (-2) then releases the connection.
                failPendingInstalls();
                handler.sendEmptyMessage(-2);
                CardLogger.error(TAG, "service cycle crash in 1 min,not rebind it.");
            } else {
                // The dead binder's link is dropped here; a fresh link is made in the next
                // onServiceConnected.
                if (remoteMessenger != null) {
                    IBinder binder = remoteMessenger.getBinder();
                    if (binder != null) {
                        binder.unlinkToDeath(deathRecipient, 0);
                    }
                }
                // REBIND_SERVICE (-3) is replaced rather than stacked, so deaths in quick
                // succession lead to one bindRemoteService call 200 ms later.
                handler.removeMessages(-3);
                handler.sendEmptyMessageDelayed(-3, 200);
                CardLogger.debug(TAG, "rebind remote service");
            }
        }
    };
    private InstallHandler handler;
    /**
     * Requests in flight, keyed by card package. Index 0 is the request actually sent; the rest
     * are duplicates that arrived while it ran. The map is also the lock that keeps the
     * check-and-insert in doInstall and the reply lookup in the handler atomic.
     */
    private final ConcurrentSkipListMap<String, CopyOnWriteArrayList<InstallItem>> pendingInstalls
            = new ConcurrentSkipListMap<>();
    /**
     * Packages to uninstall once the service connects; kept without duplicates and drained in
     * onServiceConnected.
     */
    private final CopyOnWriteArrayList<String> pendingUninstalls = new CopyOnWriteArrayList<>();

    public static CardHybridInstaller getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The handler runs on the main looper, so replies, timeouts, rebinds and listener callbacks
     * all run on the main thread. replyMessenger wraps it and is set as replyTo on requests, so
     * the service's answers reach InstallHandler.
     */
    private CardHybridInstaller() {
        context = ApplicationDelegate.getInstance().getContext();
        handler = new InstallHandler(Looper.getMainLooper());
        replyMessenger = new Messenger(handler);
    }

    /**
     * Entry point from the proxy; an exception escaping doInstall becomes result 997 for the
     * caller, with no stats report.
     */
    @Override
    public void install(String pkg, int versionCode, int hostVersion, String downloadUrl,
                        InstallListener listener) {
        try {
            doInstall(pkg, versionCode, hostVersion, downloadUrl, false, listener);
        } catch (Exception e) {
            CardLogger.error(TAG, "install failed", e);
            if (listener != null) {
                listener.onInstallResult(pkg, 997);
            }
        }
    }

    /**
     * Checks the request in order (installed version, card id, URL form, network), answering the
     * listener and reporting stats at the first failed check; otherwise it queues and dispatches
     * the request.
     */
    public void doInstall(String pkg, int versionCode, int hostVersion, String downloadUrl,
                          boolean background,
                          InstallListener listener) {
        final InstallItem item =
                new InstallItem(pkg, downloadUrl, versionCode, hostVersion, background, listener);
        HapEngine engine =
                HapEngine.getInstance(PackageUtils2.getLastSegment(pkg), PackageUtils2.stripCardSuffix(pkg),
                        PackageUtils2.getPathPart(pkg));
        CardInfo cardInfo = engine.getCardInfo();
        if (cardInfo != null) { // 已安装
            // isUpdate is true only when a lower version is installed; a fresh install leaves it
            // false, which gives stats type 0.
            item.isUpdate = versionCode > cardInfo.getVersionCode();
            int localVersion = cardInfo.getVersionCode();
            // Downgrade and same-version requests both answer the listener with 0, while stats
            // record 1006 or 1007; e.g. with local version 5, request 4 gives 1006 and request 5
            // gives 1007.
            if (versionCode < localVersion) {
                CardLogger.debug(TAG, "Install failed, not allow downgrade."
                        + "localVersion = " + localVersion + ", request versionCode = " + versionCode);
                if (listener != null) {
                    listener.onInstallResult(pkg, 0);
                }
                reportInstallResult(item, 1006);
                return;
            }
            if (versionCode == localVersion) {
                CardLogger.debug(TAG, "The local version is equal with request, local version ="
                        + cardInfo.getVersionCode());
                if (listener != null) {
                    listener.onInstallResult(pkg, 0);
                }
                reportInstallResult(item, 1007);
                return;
            }
        }

        if (!PackageUtils2.isValidCardId(pkg)) {
            CardLogger.debug(TAG, "Install failed,pkg invalid, pkg = " + pkg);
            if (listener != null) {
                listener.onInstallResult(pkg, 1005);
            }
            reportInstallResult(item, 1005);
            return;
        }

        if (TextUtils.isEmpty(downloadUrl)) {
            CardLogger.debug(TAG, "Install failed,uri invalid, uri = " + downloadUrl);
            if (listener != null) {
                listener.onInstallResult(pkg, 1004);
            }
            reportInstallResult(item, 1004);
            return;
        }

        // A non-network URL must be an internal, file or asset URI; anything else is rejected with
        // 1004.
        if (!UriUtils2.isNetworkUri(downloadUrl)) {
            Uri uri = Uri.parse(downloadUrl);
            if (!(UriUtils2.isInternalUri(uri) || (UriUtils2.isFileUri(uri)
                    || UriUtils2.isAssetUri(downloadUrl)))) {
                CardLogger.debug(TAG, "Install failed, uri invalid, uri = " + downloadUrl);
                if (listener != null) {
                    listener.onInstallResult(pkg, 1004);
                }
                reportInstallResult(item, 1004);
                return;
            }
        } else {
            // A network URL must end in .rpk, so one with a query string after the file name is
            // rejected.
            if (!downloadUrl.endsWith(".rpk")) {
                CardLogger.debug(TAG, "Install failed,uri invalid, uri = " + downloadUrl);
                if (listener != null) {
                    listener.onInstallResult(pkg, 1004);
                }
                reportInstallResult(item, 1004);
                return;
            }
            // If the network check itself throws, the error is logged and the install goes ahead;
            // only a definite false answer yields 300.
            try {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    CardLogger.debug(TAG, "Install failed,network unavailable.");
                    if (listener != null) {
                        listener.onInstallResult(pkg, 300);
                    }
                    reportInstallResult(item, 300);
                    return;
                }
            } catch (Exception e) {
                CardLogger.error(TAG, "Check network condition failed. ", e);
            }
        }
        // Locked so that two concurrent calls for one package cannot both find no list and both
        // dispatch.
        synchronized (pendingInstalls) {
            // 将延迟解绑的任务取消
            handler.removeMessages(-2);

            CopyOnWriteArrayList<InstallItem> items = pendingInstalls.get(pkg);
            // Only the first request for a package arms a timeout and is sent. A later one is just
            // appended and gets the same result when the first finishes, so two callers for one
            // card share one service call.
            if (items == null) {
                items = new CopyOnWriteArrayList<>();
                items.add(item);
                pendingInstalls.put(pkg, items);

                CardLogger.info(TAG, "Request install, card = " + item.toString());
                scheduleInstallTimeout(item);
                if (UriUtils2.isNetworkUri(item.downloadUrl)) {
                    requestInstallDistribution(item);
                } else {
                    requestInstallFromLocal(item);
                }
            } else {
                CardLogger.info(TAG, "Request install, card is installing, card = " + item.toString());
                items.add(item);
            }
        }
    }

    /**
     * Arms a 30-second ON_INSTALL_FAILED message for this item after removing any earlier one for
     * it, so a retry restarts the clock instead of leaving two timers.
     */
    private void scheduleInstallTimeout(InstallItem item) {
        handler.removeMessages(ON_INSTALL_FAILED, item);
        Message message = Message.obtain();
        message.obj = item;
        message.what = ON_INSTALL_FAILED;
        handler.sendMessageDelayed(message, INSTALL_FAILED_DURATION);
    }

    /**
     * Asks the service to download and install from a network URL (installMode 1). With no live
     * connection it only binds, and onServiceConnected later resends the head of the queue.
     */
    private synchronized void requestInstallDistribution(InstallItem item) {
        if (!unbound.get()) {
            CardLogger.debug(TAG, "requestInstallDistribution:pkg = " + item.packageName);
            Bundle bundle = new Bundle();
            bundle.putString("package", item.packageName);
            bundle.putString("downloadUrl", item.downloadUrl);
            bundle.putInt("versionCode", item.versionCode);
            bundle.putBoolean("background", item.background);
            bundle.putInt("installMode", 1);
            sendMessage(MSG_INSTALL_DISTRIBUTION, bundle, true);
        } else {
            CardLogger.debug(TAG, "service not ready, bind service. pkg " + item.packageName);
            bindRemoteService();
        }
    }

    /**
     * Streams a local or asset rpk to the service (installMode 0) through a pipe: a worker thread
     * writes the file into one end while the read end travels in the message. With no live
     * connection it binds and relies on onServiceConnected to resend.
     */
    private synchronized void requestInstallFromLocal(InstallItem item) {
        if (!unbound.get()) {
            CardLogger.info(TAG, "requestInstallFromLocal");
            ParcelFileDescriptor[] fds;
            try {
                // A pipe failure goes through notifyInstallResult with 997, so it can still be
                // retried once.
                fds = ParcelFileDescriptor.createPipe();
            } catch (IOException e) {
                CardLogger.error(TAG, "Install failed. ", e);
                notifyInstallResult(item, 997);
                return;
            }
            final ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream =
                    new ParcelFileDescriptor.AutoCloseOutputStream(fds[1]);

            // The copy runs on another thread because pipe writes block once the buffer fills,
            // until the service reads. copyRpk closes the write end, which gives the reader
            // end-of-file.
            TaskExecutor.getInstance().execute(() -> {
                try {
                    copyRpk(context, item.downloadUrl, autoCloseOutputStream);
                } catch (Exception e) {
                    CardLogger.error(TAG, "Install failed. ", e);
                    notifyInstallResult(item, 997);
                }
            });

            Bundle bundle = new Bundle();
            bundle.putString("package", item.packageName);
            bundle.putBoolean("background", item.background);
            bundle.putInt("versionCode", item.versionCode);
            bundle.putParcelable("pfd", fds[0]);
            bundle.putInt("installMode", 0);
            if (remoteMessenger != null) {
                sendMessage(MSG_INSTALL_CARD, bundle, true);
            } else {
                CardLogger.info(TAG, "service not ready,add to pendding install list. pkg = "
                        + item.packageName);
                bindRemoteService();
                try {
                    // With no messenger the read end is closed here; onServiceConnected later
                    // resends the item with a fresh pipe.
                    fds[0].close();
                } catch (IOException e) {
                    CardLogger.error(TAG, "close pipe failed", e);
                }
            }
        } else {
            CardLogger.info(TAG, "service not ready,add to pendding install list. pkg = "
                    + item.packageName);
            bindRemoteService();
        }
    }

    /**
     * Binds to the host install service. A refused or throwing bind schedules REBIND_SERVICE after
     * count × 200 ms, so the first three failures retry after 0, 200 and 400 ms, and the fourth
     * fails every pending install with 1001. Any pending delayed unbind is cancelled first.
     */
    @Override
    public synchronized void bindRemoteService() {
        CardLogger.info(TAG, "bindRemoteService");
        handler.removeMessages(-2);
        if (serviceConnection == null) {
            serviceConnection = new BindConnection();
        }
        Intent intent = createBindIntent();
        boolean success = false;
        try {
            success = context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } catch (Exception e) {
            CardLogger.debug(TAG, "bind remote service failed.", e);
        }
        if (!success) {
            if (bindRetryCount.get() < 3) {
                handler.removeMessages(-3);
                handler.sendEmptyMessageDelayed(-3, bindRetryCount.get() * 200);
                bindRetryCount.incrementAndGet();
                CardLogger.debug(TAG,
                        "bind failed,rebind remote service, count = " + bindRetryCount.get());
            } else {
                CardLogger.debug(TAG, "bind failed,notify all padding message.");
                failPendingInstalls();
            }
        } else {
            // 重置
            bindRetryCount.set(0);
        }

    }

    /**
     * Fails every queued install with 1001. The first item of each package settles its whole list,
     * so each listener is called once and the map ends empty.
     */
    private void failPendingInstalls() {
        for (List<InstallItem> items : pendingInstalls.values()) {
            if (items == null) {
                CardLogger.debug(TAG, "items is null");
                return;
            } else {
                for (InstallItem item : items) {
                    notifyInstallResult(item, 1001);
                }
            }
        }
        pendingInstalls.clear();
    }

    /**
     * Delays unbinding by five seconds so a request arriving soon after can reuse the connection;
     * doInstall and bindRemoteService cancel this message.
     */
    @Override
    public void scheduleUnbind() {
        // 先移除已有的延迟解绑任务
        handler.removeMessages(-2);
        handler.sendEmptyMessageDelayed(-2, 5000);
    }

    /**
     * Unbinds at most once per connection: the compare-and-set changes unbound only from false to
     * true, so a repeated UNBIND, or a call made before any connection, is ignored.
     */
    public synchronized void unbindRemoteService() {
        if (unbound.compareAndSet(false, true)) {
            CardLogger.info(TAG, "unbind remote service");
            try {
                if (remoteBinder != null) {
                    remoteBinder.unlinkToDeath(deathRecipient, 0);
                    remoteBinder = null;
                }
            } catch (Exception e) {
                CardLogger.debug(TAG, "unlinkToDeath failed", e);
            }
            // Queued installs are dropped without calling their listeners, and every handler
            // message is removed, including their 30-second timeouts.
            pendingInstalls.clear();
            handler.removeCallbacksAndMessages(null);
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                CardLogger.debug(TAG, "unbind remote service failed.", e);
            }
        } else {
            CardLogger.info(TAG, "unbindRemoteService,remote service is not bind,ignore.");
        }
    }

    /**
     * Sends only while the remote binder is alive; otherwise the message is dropped, and for
     * installs the 30-second timeout then reports 998 and starts the retry. A RemoteException is
     * only logged.
     */
    private void sendMessage(int what, Bundle data, boolean needCallback) {
        if (remoteMessenger != null && remoteMessenger.getBinder().isBinderAlive()) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = data;
            if (needCallback) {
                message.replyTo = replyMessenger;
            }
            try {
                remoteMessenger.send(message);
            } catch (RemoteException e) {
                CardLogger.warn(TAG, "sendMessage", e);
            }
        }
    }

    /**
     * Copies the rpk at an asset or file URI into the pipe in 4 KB chunks. Size comes from
     * available() for assets and from the file length for files. A missing or empty source writes
     * nothing, and both streams are closed in every case so the reader sees end-of-file.
     */
    private static void copyRpk(Context context, String uri, OutputStream outputStream)
            throws Exception {
        if (TextUtils.isEmpty(uri) || context == null) {
            CardLogger.error(TAG,
                    "write rpk to memory file failed."
                            + "context = " + context + ", fileUri = " + uri);
            return;
        }
        long size = 0;
        InputStream inputStream = null;
        try {
            if (UriUtils2.isAssetUri(uri)) {
                inputStream = context.getAssets().open(UriUtils2.getAssetPath(uri));
                if (inputStream != null) {
                    size = inputStream.available();
                } else {
                    CardLogger.error(TAG, "file not exist.");
                }
            } else {
                File file = new File(Uri.parse(uri).getPath());
                if (file.exists()) {
                    size = file.length();
                    if (size > 0) {
                        inputStream = new FileInputStream(Uri.parse(uri).getPath());
                    }
                } else {
                    CardLogger.error(TAG, "file not exist.");
                }
            }
            // A size of 0 skips the copy, so an empty file, for which no input stream was opened,
            // is never read.
            if (size > 0) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            } else {
                CardLogger.error(TAG, "rpk size is == 0");
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                CardLogger.error(TAG, "close stream failed", e);
            }
        }
    }

    /**
     * Targets the host package explicitly with the action <host>.action.card.INSTALL.
     */
    private Intent createBindIntent() {
        Intent intent = new Intent();
        intent.setPackage(PackageInfoUtils.getHostPackageName());
        intent.setAction(PackageInfoUtils.getHostPackageName() + ".action.card.INSTALL");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Uninstalls need no reply and have no timeout. With no live connection the package is
     * remembered once and a bind is started.
     */
    @Override
    public void uninstallCard(String pkg) {
        if (!unbound.get()) {
            CardLogger.info(TAG, "unInstallCard:pkg = " + pkg);
            Bundle bundle = new Bundle();
            bundle.putString("package", pkg);
            sendMessage(MSG_UNINSTALL_CARD, bundle, false);
        } else {
            CardLogger.info(TAG, "uninstall card,service not ready, bind service. pkg = " + pkg);
            if (!pendingUninstalls.contains(pkg)) {
                pendingUninstalls.add(pkg);
            }
            bindRemoteService();
        }
    }

    /**
     * Shared result path for replies, timeouts and local failures. A nonzero code other than 1001
     * is retried once with a fresh timeout; otherwise the package's whole queue is removed, each
     * listener is called on the main thread and each request is reported to stats.
     */
    @Override
    public void notifyInstallResult(InstallItem item, int resultCode) {
        if (item == null) {
            CardLogger.debug(TAG, "notifyInstallResult, item is null");
            return;
        }
        CardLogger.info(TAG, "notifyInstallResult,pkg = " + item.packageName + ", resultCode = "
                + resultCode);
        // 失败重试
        if (resultCode != 0 && item.retryCount < INSTALL_CARD_RETRY
                && resultCode != 1001) {
            // INSTALL_CARD_RETRY is 1: a first failure (retryCount 0) is resent and sets
            // retryCount to 1, and a second failure falls through and is delivered.
            item.retryCount++;
            scheduleInstallTimeout(item);
            CardLogger.info(TAG, "install failed,pkg = " + item.packageName + ", retry = "
                    + item.retryCount);

            if (UriUtils2.isNetworkUri(item.downloadUrl)) {
                requestInstallDistribution(item);
            } else {
                requestInstallFromLocal(item);
            }
            return;
        }
        // Cancels the timer of the item passed in, which is normally index 0, the one that armed
        // it.
        handler.removeMessages(ON_INSTALL_FAILED, item);
        // Removing the whole list means a second result for the same package finds no listeners to
        // call.
        List<InstallItem> items = pendingInstalls.remove(item.packageName);
        if (items != null) {
            for (InstallItem i : items) {
                if (i != null) {
                    if (i.listener != null) {
                        // Posted so listeners run on the main thread, whichever thread produced
                        // the result.
                        handler.post(
                                () -> {
                                    CardLogger.debug(TAG,
                                            "notify install result for card = "
                                                    + item.packageName
                                                    + ", resultCode = "
                                                    + resultCode);
                                    i.listener.onInstallResult(item.packageName, resultCode);
                                });
                    }
                    // Each queued duplicate is reported separately, so one service call can yield
                    // several stats entries.
                    reportInstallResult(i, resultCode);
                }
            }
        }
        // With no installs left, the connection is released five seconds later unless a new
        // request arrives first.
        if (pendingInstalls.isEmpty()) {
            scheduleUnbind();
        }
    }

    /**
     * Main-thread dispatcher for the negative local control codes and for install replies from the
     * service.
     */
    class InstallHandler extends Handler {
        public InstallHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UNBIND:
                    unbindRemoteService();
                    break;
                // Install replies carry the package and a statusCode. The result is applied to the
                // first queued item, the only one actually sent.
                case MSG_INSTALL_CARD:
                    Bundle bundle = (Bundle) msg.obj;
                    if (bundle != null) {
                        String pkg = bundle.getString("package");
                        int resultCode = bundle.getInt("statusCode");
                        synchronized (pendingInstalls) {
                            CopyOnWriteArrayList<InstallItem> items = pendingInstalls.get(pkg);
                            if (items != null) {
                                if (items.size() > 0) {
                                    InstallItem item = items.get(0);
                                    // 校验一下
                                    if (item != null
                                            && TextUtils.equals(pkg, item.packageName)) {
                                        notifyInstallResult(item, resultCode);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // The 30-second timer expired; 998 goes through the normal retry path.
                case ON_INSTALL_FAILED:
                    if (msg.obj instanceof InstallItem) {
                        InstallItem item = (InstallItem) msg.obj;
                        notifyInstallResult(item, 998);
                    }
                    break;
                case REBIND_SERVICE:
                    bindRemoteService();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On connect it marks the connection live, links the death recipient and replays the work
     * queued while unbound.
     */
    private class BindConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CardLogger.info(TAG, "onServiceConnected");
            // Cleared first so the request calls below send instead of binding again.
            unbound.set(false);

            try {
                remoteBinder = service;
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                CardLogger.debug(TAG, "linkToDeath failed.", e);
            }
            remoteMessenger = new Messenger(service);

            synchronized (pendingInstalls) {
                // Resends only the head of each package's queue, since its result settles the
                // items waiting behind it.
                for (CopyOnWriteArrayList<InstallItem> items : pendingInstalls.values()) {
                    if (items == null) {
                        continue;
                    }
                    if (items.size() > 0) {
                        InstallItem item = items.get(0);
                        if (item != null) {
                            if (UriUtils2.isNetworkUri(item.downloadUrl)) {
                                requestInstallDistribution(item);
                            } else {
                                requestInstallFromLocal(item);
                            }
                        }
                    }
                }
            }

            // 绑定成功之后，立即同步卸载数据
            for (String pkg : pendingUninstalls) {
                // unbound is already false here, so each call sends directly instead of queuing
                // again.
                uninstallCard(pkg);
            }
            pendingUninstalls.clear();
        }

        /**
         * Only logs; a lost service is handled by the death recipient, which either rebinds or
         * gives up.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            CardLogger.info(TAG, "onServiceDisconnected");
        }
    }

    /**
     * One stats record per request: host and path derived from the package, host and card
     * versions, result code, app package, type 1 for update and 0 otherwise, and the download URL.
     */
    private void reportInstallResult(InstallItem item, int resultCode) {
        Map<String, String> card = new HashMap<>();
        card.put("card_host",
                PackageUtils2.getLastSegment(PackageUtils2.getPackagePart(item.packageName)));
        card.put("host_version", String.valueOf(item.hostVersion));
        card.put("card_path",
                PackageUtils2.getPathPart(item.packageName));
        card.put("card_version", String.valueOf(item.versionCode));
        card.put("result_code", String.valueOf(resultCode));
        card.put("app_package",
                PackageUtils2.stripCardSuffix(item.packageName));
        card.put("type", item.isUpdate ? "1" : "0");
        card.put("card_url", item.downloadUrl);
        CardStatistics.getInstance().report(card);
    }

    private static final String TAG = "CardHybridInstaller";

    private static final int INSTALL_CARD_RETRY = 1;
    /**
     * Time one attempt may take before ON_INSTALL_FAILED reports 998.
     */
    private static final long INSTALL_FAILED_DURATION = 30 * 1000L; // 30s
    /**
     * Negative codes are local handler messages; the non-negative ones are request types sent to
     * the service, and MSG_INSTALL_CARD is also the code of install replies.
     */
    private static final int UNBIND = -2;
    private static final int REBIND_SERVICE = -3;
    private static final int ON_INSTALL_FAILED = -1;
    private static final int MSG_INSTALL_CARD = 0;
    private static final int MSG_INSTALL_DISTRIBUTION = 1;
    private static final int MSG_UNINSTALL_CARD = 4;
    private static final int MILLIS_ONE_MINUTE = 60 * 1000;

    /**
     * Holder idiom: the instance is created on the first getInstance call, with class
     * initialisation making that thread-safe.
     */
    private static class SingletonHolder {
        static CardHybridInstaller instance = new CardHybridInstaller();
    }
}
