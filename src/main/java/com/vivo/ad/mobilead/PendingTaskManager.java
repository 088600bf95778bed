/*
 * Keeps a per-ad record of what to do once an advertised app has been installed, and acts on it
 * when the app-store notification arrives. registerTask stores the task in a shared map keyed by
 * ad id and registers a DeepLinkManager listener for that id. On status 3, the listener removes
 * the task. If the request window has expired, it then opens the app, shows a confirm dialog or
 * shows an install-jump popup. cancelTask and removeTask drop a task before that happens.
 */
package com.vivo.ad.mobilead;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdShowChecker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PendingTaskManager {
    private static PendingTaskManager instance = new PendingTaskManager();
    /**
     * Static map created by the eager singleton's constructor, shared by every call and by the
     * listeners registered below.
     */
    private static Map<String, PendingTask> pendingTasks;

    private PendingTaskManager() {
        pendingTasks = new ConcurrentHashMap<String, PendingTask>();
    }

    public static PendingTaskManager getInstance() {
        return instance;
    }

    /**
     * Listeners for the id are removed even when the id is empty; only the map removal is skipped.
     */
    public void cancelTask(String adId){
        DeepLinkManager.getInstance().removeListenersForKey(adId);
        if (!TextUtils.isEmpty(adId)) {
            pendingTasks.remove(adId);
        }
    }

    public boolean hasTask(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            return pendingTasks.containsKey(adId);
        }
        return false;
    }

    public void registerTask(final AdItem2 item) {
        String packageName = AdActionUtils.getTitle(item);
        final int type = getTaskType(item);
        // No task is kept when the title (used as the package name) is empty, when that package is
        // already installed, or when the task type is 0.
        if (TextUtils.isEmpty(packageName)
                || AdShowChecker.isAppInstalled(VivoAdManager.getInstance().getContext(), packageName)
                || type == 0) {
            return;
        }

        final String adId = item.getAdId();
        final PendingTask task = new PendingTask();
        task.title = packageName;
        task.type = type;
        task.deepLinkUrl = AdActionUtils.getDeepLinkUrl(item);
        task.actionUrl = AdActionUtils.getActionUrl(item);
        if (item.getAdConfig() != null) {
            task.countdownTime = item.getAdConfig().getCountDownTime();
        }
        // A second registration for the same ad id replaces the earlier task.
        pendingTasks.put(adId, task);
        AppStoreListener appStoreListener = new AppStoreListener() {
            @Override
            public void onAppStoreNotifyData(AppStoreNotifyData appStoreNotifyData) {
                if (appStoreNotifyData == null) {
                    return;
                }
                // Only status 3 triggers the follow-up; other statuses leave the task and the
                // listener in place.
                if (appStoreNotifyData.getStatus() != 3) {
                    return;
                }

                String key = appStoreNotifyData.getStatusCallbackId();
                DeepLinkManager.getInstance().removeListenersForKey(key);
                final Activity activity;
                // The task is looked up by the callback id, so it is found only when that id
                // equals an ad id registered here. Because remove returns it once, the action runs
                // at most once per registration.
                PendingTask task = pendingTasks.remove(key);
                if (task != null && DeepLinkManager.getInstance().isRequestExpired()) {
                    // Records the current time as the last request before acting.
                    DeepLinkManager.getInstance().setLastRequestTime(System.currentTimeMillis());
                    // Type 1 opens the installed app by package name. Types 2 and 3 need a current
                    // activity that is not finishing, otherwise nothing is shown. Any other type
                    // is dropped silently.
                    switch (task.type) {
                        case 1:
                            AdShowChecker.openApp(VivoAdManager.getInstance().getContext(), task.title);
                            break;
                        case 2:
                        case 3:
                            activity = ActivityTracker.getInstance().getCurrentActivity();
                            if (activity != null && !activity.isFinishing()) {
                                if (task.type == 3) {
                                    final IdConfirmDialog dialog = new IdConfirmDialog(activity, task.actionUrl, task.title);
                                    dialog.show();
                                } else {
                                    final InstallJumpPopup popup = new InstallJumpPopup(activity, task.deepLinkUrl, task.actionUrl, task.title, task.countdownTime);
                                    popup.showPopup();
                                }
                            }
                            break;
                    }
                }
            }
        };
        DeepLinkManager.getInstance().addListener(adId, appStoreListener);
        DeepLinkManager.getInstance().registerForKey(adId);
    }

    /**
     * The task type is the ad config's not-in-ad-page value, or 0 (meaning no task) when the
     * config is null.
     */
    public int getTaskType(AdItem2 adItem) {
        int interactType = 0;
        AdConfig config = adItem.getAdConfig();
        if (config != null) {
            interactType = config.getNotInAdPage();
        }
        return interactType;
    }

    /**
     * Unlike cancelTask, this leaves the DeepLinkManager listeners for the id registered.
     */
    public void removeTask(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            pendingTasks.remove(adId);
        }
    }
}
