/*
 * A singleton that groups app-store listeners by status callback id and routes the app store's
 * status broadcasts to them. Callers add listeners with addListener, then call registerForKey,
 * which starts the broadcast receiver and a foreground hook once that key has listeners. A status
 * that arrives while the tracked top activity is paused is kept per id in statusMap and replayed
 * on the next foreground, preceded by synthetic earlier states. Removing listeners until the map
 * is empty unregisters the receiver, clears the stored state and drops the singleton, so the next
 * getInstance builds a new manager. A shared timestamp separately tells whether a request was made
 * within the last minute.
 */
package com.vivo.ad.mobilead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.mobilead.manager.VivoAdManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeepLinkManager {
    /**
     * True between registerStatusReceiver and unregisterStatusReceiver; each of those methods
     * returns early if it finds the other state.
     */
    private final AtomicBoolean registered = new AtomicBoolean(false);
    private AppStoreStatusReceiver statusReceiver;
    /**
     * The latest status per callback id, filled only while the top activity is paused and drained
     * in onForeground; created on first need.
     */
    private Map<String, AppStoreNotifyData> statusMap;
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built manager.
     */
    private static volatile DeepLinkManager instance;
    /**
     * Static, so the value outlives the singleton being dropped in unregisterStatusReceiver.
     */
    private static long lastRequestTime = 0L;
    /**
     * Callback id to listeners. Each list is a CopyOnWriteArrayList, so dispatch loops iterate a
     * snapshot while listeners are added or removed.
     */
    private Map<String, List<AppStoreListener>> listenersByKey = new ConcurrentHashMap();

    private DeepLinkManager() {
    }

    private void registerStatusReceiver() {
        if (!this.registered.get()) {
            this.registered.set(true);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evmerel.appstore.action.DEEPLINK_STATUS_CALLBACK");
            // The receiver is built once and reused if the manager registers again after an
            // unregister.
            if (this.statusReceiver == null) {
                this.statusReceiver = new AppStoreStatusReceiver(new AppStoreListener() {
                    @Override
                    public void onAppStoreNotifyData(AppStoreNotifyData data) {
                        // Broadcasts without a callback id are ignored because nothing can be
                        // matched to them.
                        if (DeepLinkManager.this.listenersByKey != null && data != null && !TextUtils.isEmpty(data.getStatusCallbackId())) {
                            Iterator entryIterator = DeepLinkManager.this.listenersByKey.entrySet().iterator();

                            // The nested loops skip null entries and entries whose key differs
                            // from the broadcast's id, and they return when the entries run out; a
                            // matching entry falls through to the dispatch below.
                            while(true) {
                                Entry entry;
                                do {
                                    do {
                                        if (!entryIterator.hasNext()) {
                                            return;
                                        }

                                        entry = (Entry)entryIterator.next();
                                    } while(entry == null);
                                } while(!data.getStatusCallbackId().equals(entry.getKey()));

                                // In the foreground every non-null listener for the id is called
                                // at once. While the activity is paused, put overwrites any
                                // earlier status for the same id, so only the newest one is
                                // replayed.
                                if (!ActivityTracker.getInstance().isTopActivityPaused()) {
                                    if (entry.getValue() != null && ((List)entry.getValue()).size() > 0) {
                                        Iterator listenerIterator = ((List)entry.getValue()).iterator();

                                        while(listenerIterator.hasNext()) {
                                            AppStoreListener listener = (AppStoreListener)listenerIterator.next();
                                            if (listener != null) {
                                                listener.onAppStoreNotifyData(data);
                                            }
                                        }
                                    }
                                } else {
                                    // Keep the latest status until the app is back in the foreground
                                    if (DeepLinkManager.this.statusMap == null) {
                                        DeepLinkManager.this.statusMap = new ConcurrentHashMap();
                                    }

                                    DeepLinkManager.this.statusMap.put(data.getStatusCallbackId(), data);
                                }
                            }
                        }
                    }
                });
            }

            // The receiver can only be registered with the context held by the ad manager; the
            // foreground hook below is installed either way.
            if (VivoAdManager.getInstance().getContext() != null) {
                // exported: the app store, another app, sends the status
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    VivoAdManager.getInstance().getContext().registerReceiver(this.statusReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    VivoAdManager.getInstance().getContext().registerReceiver(this.statusReceiver, filter);
                }
            }

            // The foreground hook drains statusMap; nothing is done on going to the background.
            ActivityTracker.getInstance().setListener(new ActivityTracker.ActivityListener() {
                @Override
                public void onForeground() {
                    if (DeepLinkManager.this.statusMap != null) {
                        Iterator statusIterator = DeepLinkManager.this.statusMap.entrySet().iterator();

                        while(true) {
                            while(statusIterator.hasNext()) {
                                Entry<String, AppStoreNotifyData> statusEntry = (Entry)statusIterator.next();
                                // An entry is only replayed when its id is non-empty and has at
                                // least one listener. Otherwise it stays stored for a later
                                // foreground.
                                if (statusEntry != null && statusEntry.getKey() != null && !TextUtils.isEmpty((CharSequence)statusEntry.getKey()) && DeepLinkManager.this.listenersByKey != null && DeepLinkManager.this.listenersByKey.get(statusEntry.getKey()) != null && ((List)DeepLinkManager.this.listenersByKey.get(statusEntry.getKey())).size() > 0) {
                                    Iterator listenerIterator = ((List)DeepLinkManager.this.listenersByKey.get(statusEntry.getKey())).iterator();

                                    while(listenerIterator.hasNext()) {
                                        AppStoreListener listener = (AppStoreListener)listenerIterator.next();
                                        AppStoreNotifyData lastStatus = statusEntry.getValue();
                                        String statusCallbackId = statusEntry.getKey();
                                        if (listener != null && lastStatus != null && !TextUtils.isEmpty(statusCallbackId)) {
                                            // Replay the earlier states before the stored one
                                            switch (lastStatus.getStatus()) {
                                                case 1:
                                                    listener.onAppStoreNotifyData(lastStatus);
                                                    break;
                                                case 2:
                                                    listener.onAppStoreNotifyData(new AppStoreNotifyData(1, lastStatus.getStatusCallbackId()));
                                                    listener.onAppStoreNotifyData(lastStatus);
                                                    break;
                                                case 3:
                                                    listener.onAppStoreNotifyData(new AppStoreNotifyData(1, lastStatus.getStatusCallbackId()));
                                                    listener.onAppStoreNotifyData(new AppStoreNotifyData(2, lastStatus.getStatusCallbackId()));
                                                    listener.onAppStoreNotifyData(lastStatus);
                                            }

                                            // ConcurrentHashMap allows removal during iteration.
                                            // Later listeners of the same id still get the replay
                                            // because the entry is already held in statusEntry.
                                            if (DeepLinkManager.this.statusMap != null) {
                                                DeepLinkManager.this.statusMap.remove(statusCallbackId);
                                            }
                                        }
                                    }
                                }
                            }

                            return;
                        }
                    }
                }

                @Override
                public void onBackground() {
                }
            });
        }
    }

    private void unregisterStatusReceiver() {
        if (this.registered.get()) {
            this.registered.set(false);

            try {
                // unregisterReceiver throws if the receiver is not registered, for example when no
                // context was available at registration; the exception is swallowed.
                if (this.statusReceiver != null && VivoAdManager.getInstance().getContext() != null) {
                    VivoAdManager.getInstance().getContext().unregisterReceiver(this.statusReceiver);
                }
            } catch (Exception e) {
            }

            if (this.statusMap != null) {
                this.statusMap.clear();
            }

            // Clearing the instance makes the next getInstance create a new manager; code still
            // holding this one sees its emptied maps.
            instance = null;
            if (this.listenersByKey != null) {
                this.listenersByKey.clear();
            }

        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from each creating one.
     */
    public static DeepLinkManager getInstance() {
        if (instance == null) {
            synchronized(DeepLinkManager.class) {
                DeepLinkManager current = instance;
                if (current == null) {
                    current = new DeepLinkManager();
                    instance = current;
                }
            }
        }

        return instance;
    }

    /**
     * Compares by identity, not equals, and returns false for an empty id, a null listener or an
     * unknown id.
     */
    public boolean hasListener(String callbackId, AppStoreListener listener) {
        if (!TextUtils.isEmpty(callbackId) && listener != null) {
            if (this.listenersByKey == null) {
                return false;
            } else {
                List<AppStoreListener> listeners = (List)this.listenersByKey.get(callbackId);
                if (listeners != null && listeners.size() > 0) {
                    Iterator listenerIterator = listeners.iterator();

                    while(listenerIterator.hasNext()) {
                        AppStoreListener value = (AppStoreListener)listenerIterator.next();
                        if (value == listener) {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Duplicates are not checked, so adding the same listener twice for one id makes it receive
     * each status twice. Adding does not start the receiver; registerForKey does.
     */
    public void addListener(String statusCallbackId, AppStoreListener listener) {
        if (!TextUtils.isEmpty(statusCallbackId) && listener != null) {
            if (this.listenersByKey != null) {
                List listeners;
                if (!this.listenersByKey.containsKey(statusCallbackId)) {
                    listeners = new CopyOnWriteArrayList();
                    listeners.add(listener);
                    this.listenersByKey.put(statusCallbackId, listeners);
                } else {
                    listeners = (List)this.listenersByKey.get(statusCallbackId);
                    if (listeners != null) {
                        listeners.add(listener);
                    }
                }
            }

        }
    }

    /**
     * Registers only when the id already has listeners, so it must be called after addListener for
     * that id.
     */
    public void registerForKey(String callbackId) {
        if (!TextUtils.isEmpty(callbackId) && this.listenersByKey != null && this.listenersByKey.containsKey(callbackId)) {
            this.registerStatusReceiver();
        }

    }

    /**
     * Removes one occurrence of the listener from every id that holds it. An id whose list becomes
     * empty is dropped, and when no ids remain the receiver is unregistered.
     */
    public void removeListener(AppStoreListener listener) {
        if (listener != null && this.listenersByKey != null && this.listenersByKey.size() > 0) {
            Iterator entryIterator = this.listenersByKey.entrySet().iterator();

            while(entryIterator.hasNext()) {
                Entry<String, List<AppStoreListener>> entry = (Entry)entryIterator.next();
                if (entry != null) {
                    List<AppStoreListener> listeners = (List)entry.getValue();
                    if (listeners != null && listeners.size() > 0 && listeners.contains(listener)) {
                        listeners.remove(listener);
                        if (listeners.size() == 0) {
                            this.listenersByKey.remove(entry.getKey());
                            if (this.listenersByKey.size() == 0) {
                                this.unregisterStatusReceiver();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Drops every listener of the id at once; unregisters when that leaves the map empty.
     */
    public void removeListenersForKey(String callbackId) {
        if (!TextUtils.isEmpty(callbackId) && this.listenersByKey != null && this.listenersByKey.containsKey(callbackId)) {
            this.listenersByKey.remove(callbackId);
            if (this.listenersByKey.size() == 0) {
                this.unregisterStatusReceiver();
            }
        }

    }

    public void setLastRequestTime(long time) {
        lastRequestTime = time;
    }

    /**
     * For example, a time set 30 000 ms ago gives 30 000 < 60 000, so false. A time 60 000 ms or
     * more ago gives true. A time never set (0) also gives true.
     */
    public boolean isRequestExpired() {
        boolean flag = false;
        if (lastRequestTime == 0L) {
            return true;
        } else {
            long now = System.currentTimeMillis();
            if ((now - lastRequestTime) < 60000L) {
                flag = false;
            } else {
                flag = true;
            }

            return flag;
        }
    }

    private static class AppStoreStatusReceiver extends BroadcastReceiver {
        private AppStoreListener callback;

        public AppStoreStatusReceiver(AppStoreListener listener) {
            this.callback = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the status action is handled, in case other actions reach this receiver.
            if (intent != null && "com.evmerel.appstore.action.DEEPLINK_STATUS_CALLBACK".equals(intent.getAction())) {
                if (this.callback != null) {
                    // The status object is built from the intent and passed to the manager's
                    // dispatch callback.
                    AppStoreNotifyData notifyData = new AppStoreNotifyData(intent);
                    this.callback.onAppStoreNotifyData(notifyData);
                }
            }

        }
    }
}
