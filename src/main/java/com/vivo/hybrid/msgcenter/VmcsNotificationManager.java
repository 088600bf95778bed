/*
 * Passes requests from installed rpk packages to a separately installed notification service over
 * Android Messenger IPC. All state changes and sends run on one private HandlerThread. Metadata of
 * the host package decides whether the service exists and which package to bind. Requests wait in
 * pendingRequests, keyed by request code, while the service is bound on demand, and replies
 * arriving on the same thread complete and remove the matching entry. The public entry points
 * build requests from a package's cached app info and turn the service's result codes into
 * ActionResponse answers, SubscribeRequest callbacks, or SubscribeCallback calls plus a statistics
 * event.
 */
package com.vivo.hybrid.msgcenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.NotifySettingsModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.cache.InstalledPackage;
import org.brivirel.cache.PackageCache;
import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.model.BaseAppInfo;

public class VmcsNotificationManager {

  private static VmcsNotificationManager instance;
  private final Context context;
  /**
   * Runs on the "VMCS_Thread" looper; replies from the service (via replyMessenger) and every
   * posted task share this thread, so bindState and serviceAvailable change in order without
   * locks.
   */
  private final Handler handler;
  private final Messenger replyMessenger;
  /**
   * 0 means unbound, 1 means a bind is in progress, and 2 means connected with serviceMessenger
   * set.
   */
  private int bindState = 0;
  private ServiceConnection serviceConnection;
  private Messenger serviceMessenger;
  /**
   * Keyed by request code, so at most one request per code waits at a time; a second enqueue with
   * the same code replaces the first, whose callback is then never called. Entries leave on a
   * reply, on a bind failure or on disconnect.
   */
  private ConcurrentHashMap<Integer, VMCSRequest> pendingRequests = new ConcurrentHashMap<>();
  private boolean serviceAvailable = false;
  /**
   * The bind target; readServiceMetaData may replace it with the "new_vmcs" metadata value.
   */
  private String vmcsPackage = "com.vivo.abe";
  /**
   * Kept as one instance so that scheduleDisconnect can remove an earlier posting of the same
   * Runnable.
   */
  private final Runnable disconnectTask = this::disconnect;

  private VmcsNotificationManager(Context context) {
    // Holding the application context keeps the singleton from retaining an Activity.
    this.context = context.getApplicationContext();
    HandlerThread handlerThread = new HandlerThread("VMCS_Thread");
    handlerThread.start();
    handler =
            new Handler(handlerThread.getLooper()) {
              @Override
              public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                if (data == null) {
                  return;
                }
                // The service echoes the request code in what, which is how a reply finds its
                // pending request.
                int requestCode = msg.what;
                // Bundle.getInt returns 0 when "code" is absent.
                int resultCode = data.getInt("code");
                Logger.info(
                        "VMCSNotificationManager",
                        "requestCode :" + requestCode + " , " + "resultCode  :" + resultCode);

                VMCSRequest request = pendingRequests.get(requestCode);
                if (request != null) {
                  // The callback runs on the handler thread, before the entry is removed.
                  request.getCallback().onResult(resultCode);
                  pendingRequests.remove(requestCode);
                }
              }
            };

    replyMessenger = new Messenger(handler);

    // The metadata read is posted, so it finishes before any request posted after construction is
    // handled.
    scheduleMetaDataRead();
  }

  private void scheduleMetaDataRead() {
    handler.post(this::readServiceMetaData);
  }

  private void readServiceMetaData() {
    // Cleared first, so any early return or exception leaves the service marked absent.
    serviceAvailable = false;
    try {
      PackageManager pm = context.getPackageManager();
      ApplicationInfo applicationInfo =
              pm.getApplicationInfo("com.vivo.abe", PackageManager.GET_META_DATA);
      if (applicationInfo != null) {
        Bundle metaData = applicationInfo.metaData;
        if (metaData == null) {
          Logger.warn("VMCSNotificationManager", "vmcs version is too low ");
          return;
        }
        String realPackage = metaData.getString("new_vmcs");
        Logger.info("VMCSNotificationManager", "vmcs service pkg :" + realPackage);
        // An empty value or the literal "null" keeps the current bind package.
        if (!TextUtils.isEmpty(realPackage) && !"null".equals(realPackage)) {
          this.vmcsPackage = realPackage;
        }
        // getInt yields 0 when the key is missing, so only a positive value, e.g. 3, marks the
        // service available.
        int vmcs_version = metaData.getInt("vmcs_version");
        Logger.info("VMCSNotificationManager", "vmcs support code :" + vmcs_version);
        if (vmcs_version > 0) {
          serviceAvailable = true;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger.error("VMCSNotificationManager", "get service name error : " + e);
    }
  }

  /**
   * Synchronized so that concurrent first calls build one instance; the context passed on later
   * calls is ignored.
   */
  public static synchronized VmcsNotificationManager getInstance(Context context) {
    if (instance == null) {
      instance = new VmcsNotificationManager(context);
    }
    return instance;
  }

  public void enqueueRequest(VMCSRequest request) {
    // Posting keeps every send on the handler thread, after any metadata read already queued.
    handler.post(() -> sendRequest(request));
  }

  private void sendRequest(VMCSRequest request) {
    if (!serviceAvailable) {
      Logger.warn("VMCSNotificationManager", "vmcs service not exist");
      // Answered at once with 2002 and never stored.
      request.getCallback().onResult(2002);
      return;
    }
    // Stored before the bind-state check, so a request that starts or waits on a bind is later
    // resent from handleConnected or failed by failPendingRequests.
    pendingRequests.put(request.getRpkCode(), request);
    if (bindState == 0) {
      Logger.info("VMCSNotificationManager", "service not ready");
      bindVmcsService(context);
    } else if (bindState == 1) {
      Logger.info("VMCSNotificationManager", "service is binding");
    } else {
      // Once bound, the request stays in pendingRequests until the reply handler removes it.
      Messenger msgr = serviceMessenger;
      Message msg = Message.obtain();
      Bundle data = new Bundle();

      data.putString("appId", request.getRpkId());
      data.putString("appKey", request.getRpkKey());
      // Each message carries topic type 3 and user 0. Only request code 1 (enable) adds the
      // package name and version, so a code-5 support check or a code-2 disable sends just the id
      // and key.
      data.putInt("topicType", 3);
      data.putInt("userId", 0);
      msg.what = request.getRpkCode();
      if (msg.what == 1) {
        data.putString("pkgName", request.getRpkPkg());
        data.putInt("pkgVersion", request.getRpkVersion());
      }

      msg.setData(data);
      // The service answers through replyMessenger, so the reply lands in the handler above.
      msg.replyTo = replyMessenger;
      try {
        msgr.send(msg);
      } catch (RemoteException e) {
        // A failed send is only logged, and the request stays pending.
        Logger.warn("VMCSNotificationManager", "sendMessage err", e);
      }
    }
  }

  void bindVmcsService(Context context) {
    // Drops a connection left by an earlier bind before starting a new one.
    if (serviceConnection != null) {
      try {
        context.unbindService(serviceConnection);
      } catch (Exception e) {
        Logger.warn("VMCSNotificationManager", "unbind previous connection", e);
      }
    }
    bindState = 1;
    serviceConnection =
            new ServiceConnection() {
              @Override
              public void onServiceConnected(ComponentName name, IBinder binder) {
                Logger.info("VMCSNotificationManager", "onServiceConnected");
                // Connection callbacks arrive on the main thread; posting moves the state change
                // onto the handler thread.
                handler.post(() -> handleConnected(binder));
              }

              private void handleConnected(IBinder binder) {
                serviceMessenger = new Messenger(binder);
                bindState = 2;
                // values() is a live view, but re-enqueueing only posts new tasks; because
                // bindState is 2 by then, each of those tasks performs a real send.
                Collection<VMCSRequest> copyRequests = pendingRequests.values();
                if (!copyRequests.isEmpty()) {
                  for (VMCSRequest request : copyRequests) {
                    enqueueRequest(request);
                  }
                }

                try {
                  // If the service process dies, state is reset through handleServiceDead.
                  binder.linkToDeath(() -> handleServiceDead(), 0);
                } catch (RemoteException e) {
                  Logger.warn("VMCSNotificationManager", "linkToDeath exception: ", e);
                }
              }

              private void handleServiceDead() {
                Logger.info("VMCSNotificationManager", "Service dead");
                handler.post(() -> resetBindState());
              }

              private void resetBindState() {
                // The metadata read is posted ahead of any later request, so availability and the
                // bind package are checked again before the next bind.
                scheduleMetaDataRead();
                bindState = 0;
              }

              @Override
              public void onServiceDisconnected(ComponentName name) {
                Logger.info("VMCSNotificationManager", "onServiceDisconnected ");
                handler.post(() -> handleDisconnected());
              }

              private void handleDisconnected() {
                // Leaves serviceConnection and serviceMessenger as they are; the next request
                // rebinds, unbinding the old connection first.
                bindState = 0;
              }
            };

    Intent bindIntent = new Intent();
    bindIntent.setPackage(vmcsPackage);
    bindIntent.setAction("com.vivo.vmcs.action.VMCS_SERVICE");
    // If bindService returns false, every pending request fails immediately.
    boolean bindService = context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    if (!bindService) {
      bindState = 0;
      failPendingRequests();
    } else {
      // If no connection has arrived 3 s later, onBindTimeout fails the queue.
      handler.postDelayed(() -> onBindTimeout(), 3000L);
    }
  }

  private void onBindTimeout() {
    // Acts only while still binding; a bind that has connected or already failed ignores the
    // timeout.
    if (bindState == 1) {
      bindState = 0;
      failPendingRequests();
    }
  }

  private void failPendingRequests() {
    Logger.error("VMCSNotificationManager","Bind service failed.");
    Collection<VMCSRequest> requests = pendingRequests.values();
    if (!requests.isEmpty()) {
      for (VMCSRequest request : requests) {
        // Every waiting request gets 10009, including those queued before this bind.
        request.getCallback().onResult(10009);
      }
    }
    // Cleared after the loop, so the callbacks all see the same set.
    pendingRequests.clear();
  }

  public void scheduleDisconnect() {
    // Runs 10 s after the latest call; a newer call replaces an earlier scheduled one. It unbinds
    // only when a messenger exists, and drops pending requests without calling their callbacks.
    handler.removeCallbacks(disconnectTask);
    handler.postDelayed(disconnectTask, 10000L);
  }

  private void disconnect() {
    try {
      // With no messenger, either never connected or already disconnected, nothing is unbound and
      // the state is left alone.
      if (serviceMessenger != null) {
        if (context != null) {
          context.unbindService(serviceConnection);
          serviceMessenger = null;
          bindState = 0;
          pendingRequests.clear();
          serviceConnection = null;
        }
      }
    } catch (Exception e) {
      Logger.warn("VMCSNotificationManager", "execute of disconnect", e);
    }
  }

  /**
   * The metadata read is posted first, so the check runs after a fresh availability test, since
   * both run in order on the handler thread.
   */
  public void checkNotificationSupport(ActionRequest request) {
    scheduleMetaDataRead();
    handler.post(() -> doCheckNotificationSupport(request));
  }

  private void doCheckNotificationSupport(ActionRequest request) {
    if (!serviceAvailable) {
      Logger.warn("VMCSNotificationManager", "vmcs service not exist");
      // Every failure path answers the ActionRequest directly with CODE_GENERIC_ERROR; only the
      // enqueued path answers later, through the callback.
      request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "vmcs service not exist"));
      return;
    }
    try {
      String pkgName = request.hapEngine().getPackage();
      PackageCache cacheManager = PackageCache.getInstance(context);
      final InstalledPackage cacheEntry = cacheManager.getCachedPackage(pkgName);

      if (cacheEntry != null) {
        BaseAppInfo rpkInfo = cacheEntry.readAppInfo();
        if (rpkInfo != null) {
          int versionCode = rpkInfo.getVersionCode();
          String appId = rpkInfo.getAppId();
          String appKey = rpkInfo.getAppKey();
          if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.warn("VMCSNotificationManager", "appId or appKey is null");
            request
                    .callback()
                    .answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "appId or appKey is null"));
            return;
          }
          VMCSRequest.ResultCallback callback =
                  resultCode -> onNotificationSupportResult(request, resultCode);
          // With request code 5, sendRequest sends only the id and key; the reply code decides the
          // answer in onNotificationSupportResult.
          enqueueRequest(
                  new VMCSRequest(
                          5,
                          appId,
                          appKey,
                          pkgName,
                          versionCode,
                          callback));
        } else {
          Logger.warn("VMCSNotificationManager", "get rpkInfo error");
          request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "get rpkInfo error"));
        }
      } else {
        Logger.warn("VMCSNotificationManager", "get cache fail");
        request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "get cache fail"));
      }
    } catch (Exception e) {
      Logger.warn("VMCSNotificationManager", "check metaData fail : " + e);
      request
              .callback()
              .answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "check metaData fail : " + e));
    }
  }

  private static void onNotificationSupportResult(ActionRequest request, int resultCode) {
    // Only 2001 counts as supported; e.g. 10009 from a failed bind yields the error "Notification
    // is not supported : 10009".
    if (resultCode == 2001) {
      Logger.info("VMCSNotificationManager", "support vmcs notification");
      request.callback().answer(ActionResponse.SUCCESS);
    } else {
      Logger.warn("VMCSNotificationManager", "not support vmcs notification : " + resultCode);
      request
              .callback()
              .answer(
                      new ActionResponse(
                              ActionResponse.CODE_GENERIC_ERROR, "Notification is not supported : " + resultCode));
    }
  }

  /**
   * Follows the same flow as checkNotificationSupport, but reports through SubscribeRequest, with
   * 0 for success and 200 for every failure.
   */
  public void checkGameNotificationSupport(SubscribeHelper.SubscribeRequest mRequest) {
    scheduleMetaDataRead();
    handler.post(() -> doCheckGameNotificationSupport(mRequest));
  }

  private void doCheckGameNotificationSupport(SubscribeHelper.SubscribeRequest mRequest) {
    if (!serviceAvailable) {
      Logger.warn("VMCSNotificationManager", "game vmcs service not exist");
      mRequest.callback(200, "vmcs service not exist");
      return;
    }
    try {
      String pkgName = mRequest.getPkgName();
      PackageCache cacheManager = PackageCache.getInstance(context);
      final InstalledPackage cacheEntry = cacheManager.getCachedPackage(pkgName);

      if (cacheEntry != null) {
        BaseAppInfo rpkInfo = cacheEntry.readAppInfo();
        if (rpkInfo != null) {
          int versionCode = rpkInfo.getVersionCode();
          String appId = rpkInfo.getAppId();
          String appKey = rpkInfo.getAppKey();
          if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.warn("VMCSNotificationManager", "game appId or appKey is null");
            mRequest.callback(200, "appId or appKey is null");
            return;
          }
          VMCSRequest.ResultCallback callback =
                  resultCode -> onGameNotificationSupportResult(mRequest, resultCode);
          enqueueRequest(
                  new VMCSRequest(
                          5,
                          appId,
                          appKey,
                          pkgName,
                          versionCode,
                          callback));
        } else {
          Logger.warn("VMCSNotificationManager", "game get rpkInfo error");
          mRequest.callback(200, "get rpkInfo error");
        }
      } else {
        Logger.warn("VMCSNotificationManager", "game get cache fail");
        mRequest.callback(200, "get cache fail");
      }
    } catch (Exception e) {
      Logger.warn("VMCSNotificationManager", "game check metaData fail : " + e);
      mRequest.callback(200, "check metaData fail : " + e);
    }
  }

  private static void onGameNotificationSupportResult(SubscribeHelper.SubscribeRequest mRequest, int resultCode) {
    if (resultCode == 2001) {
      Logger.info("VMCSNotificationManager", "game support vmcs notification");
      mRequest.callback(0, "success");
    } else {
      Logger.warn("VMCSNotificationManager", "game not support vmcs notification : " + resultCode);
      mRequest.callback(200, "Notification is not supported : " + resultCode);
    }
  }

  /**
   * Runs off the caller's thread, on the platform's background executor.
   */
  public void enableNotification(final Context context, final String packageName, final boolean enable,
                                 final String channel, final VMCSProxy.SubscribeCallback subscribeCallback) {
    PlatformExecutors.background().post(() -> doEnableNotification(context, packageName, enable, channel, subscribeCallback));
  }

  private static void doEnableNotification(final Context context, final String packageName, final boolean enable,
                                           final String channel, final VMCSProxy.SubscribeCallback subscribeCallback) {

    final Map<String, Integer> notifyStatus = NotifySettingsModel.queryNotifySettings(context, packageName);
    Integer settingOn = 1;
    // Integer.equals handles a missing key, so a switch absent from the map counts as off.
    boolean isAllowAll = settingOn.equals(notifyStatus.get("notifyAllAllow"));
    boolean isAllowPush = settingOn.equals(notifyStatus.get("notifyPushAllow"));
    int subscribe = enable ? 1 : 2;
    // Disabling always proceeds, while enabling needs both switches on; e.g. enabling with
    // notifyPushAllow 0 reports "notification switch off" and fails with 30002.
    if (!enable || (isAllowAll && isAllowPush)) {

      PackageCache cacheManager = PackageCache.getInstance(context);
      final InstalledPackage cacheEntry = cacheManager.getCachedPackage(packageName);

      // If isInstalled(packageName) is false, the entry is missing or rpkInfo is null, the method returns
      // with no callback and no report.
      if (cacheManager.isInstalled(packageName) && cacheEntry != null) {

        BaseAppInfo rpkInfo = cacheEntry.readAppInfo();

        if (rpkInfo != null) {

          int versionCode = rpkInfo.getVersionCode();
          String appId = rpkInfo.getAppId();
          String appKey = rpkInfo.getAppKey();

          if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.info("VMCSNotificationManager", "miss appId or appKey ");
            reportVmcsEvent(context, packageName, channel, subscribe, "appKey or appId is null");
            if (subscribeCallback != null) {
              subscribeCallback.onSystemFail(30003, "appKey or appId is null");
            }
            return;
          }

          VMCSRequest.ResultCallback callback = resultCode ->
                  onEnableResult(context, packageName, channel, subscribe, enable, subscribeCallback, resultCode);

          // Request code 1 enables and 2 disables, matching the subscribe value used in reports.
          VMCSRequest request = new VMCSRequest(enable ? 1 : 2,
                  appId, appKey, packageName, versionCode, callback);

          VmcsNotificationManager.getInstance(context).enqueueRequest(request);

          // Each enable or disable pushes the idle unbind back by 10 s.
          VmcsNotificationManager.getInstance(context).scheduleDisconnect();
        }
      }
    } else {
      Logger.warn("VMCSNotificationManager", "isAllowAll : " + isAllowAll + " , isAllowPush : " + isAllowPush);
      reportVmcsEvent(context, packageName, channel, subscribe, "notification switch off");
      if (subscribeCallback != null) {
        subscribeCallback.onSystemFail(30002, "notification switch off");
      }
    }
  }

  private static void onEnableResult(Context context, String packageName, String channel, int mSubscribe, boolean enable,
                                     VMCSProxy.SubscribeCallback subscribeCallback, int resultCode) {
    // Every reply is reported, with the result code as the result text.
    reportVmcsEvent(context, packageName, channel, mSubscribe, String.valueOf(resultCode));

    if (enable) {
      if (subscribeCallback != null) {
        // For enable, 0 and 1004 both count as success; disable results are only reported and
        // logged, never passed to subscribeCallback.
        if (resultCode == 0 || resultCode == 1004) {
          subscribeCallback.onSuccess();
        } else {
          subscribeCallback.onSystemFail(resultCode, String.valueOf(resultCode));
        }
      }
    }
    Logger.info("VMCSNotificationManager", "open vmcs result code :" + resultCode);
  }

  /**
   * Any exception, including one from the cache lookup, is logged and swallowed, so reporting
   * never fails the caller.
   */
  public static void reportVmcsEvent(Context context, String packageName, String channel, int subscribe, String result) {
    try {
      Map<String, String> event = new HashMap<>();
      event.put("cp_pkg", packageName);
      event.put("cp_type", "rpk");
      event.put("channel", channel);
      event.put("subscribe", String.valueOf(subscribe));
      event.put("s_result", result);

      PackageCache cacheManager = PackageCache.getInstance(context);
      final InstalledPackage cacheEntry = cacheManager.getCachedPackage(packageName);

      BaseAppInfo rpkInfo = null;
      if (cacheManager.isInstalled(packageName) && cacheEntry != null) {
        rpkInfo = cacheEntry.readAppInfo();
      }
      // An uninstalled or unreadable package is reported with an empty version.
      event.put("cp_version", rpkInfo == null ? "" : String.valueOf(rpkInfo.getVersionCode()));
      StatisticsReporter.reportCodeEvent(context, "A613|10005", event);
    } catch (Exception e) {
      Logger.info("VMCSNotificationManager", "reportVMCSEvent error : " + e);
    }
  }
}
