/*
 * Keeps one process-wide connection to a card service reached through a Messenger, and sends it
 * card data, card requests and enable queries. Each public method only posts its work to a private
 * HandlerThread, so the bind state, the remote Messenger and the queues are read and changed on
 * that one thread. While the service is unbound or binding, addCard, requestCard and requestEnable
 * park their input in pendingCards, pendingRequests or enableCallbacks. connectService then binds,
 * and on success replays that input by posting the public calls again. The same handler also
 * receives enable replies from the service and fires the waiting callback once.
 */
package com.vivo.hybrid.main.appwidget.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import com.vivo.hybrid.log.Logger;

public class AtomicWidgetManager {
    private static final String TAG = "AtomicWidgetManager";

    private Context appContext;
    /**
     * Set only when a bind succeeds; the send paths use it only in state 2.
     */
    private Messenger remoteMessenger;
    /**
     * Passed as replyTo so the service's answers land on the handler built in the constructor.
     */
    private Messenger replyMessenger;
    /**
     * The current connection; callbacks from an older connection compare themselves against it and
     * do nothing once it has been replaced.
     */
    private ServiceConnection serviceConnection;

    private static AtomicWidgetManager instance;

    // 0: unbound, 1: binding, 2: bound
    private int state = 0;
    /**
     * Cards waiting for the service, keyed by rpkName followed by cardSize, so a later card with
     * the same name and size replaces an earlier one; for "demo" with size 2 the key is "demo2".
     */
    private ConcurrentHashMap<String, JSONObject> pendingCards = new ConcurrentHashMap<>();

    /**
     * Widget ids requested before the service was bound; a duplicate id is kept and retried once
     * for each time it was added.
     */
    private CopyOnWriteArrayList<Integer> pendingRequests = new CopyOnWriteArrayList<>();

    /**
     * Holds one callback per widget id, so a second requestEnable for the same id replaces the
     * first. An entry is removed only when a reply for that id arrives.
     */
    private ConcurrentHashMap<Integer, EnableCallback> enableCallbacks = new ConcurrentHashMap<>();

    private Handler handler;

    public interface EnableCallback {
        void onEnabled(boolean enable);
    }

    private AtomicWidgetManager(Context context) {
        // The application context is kept so the singleton does not hold on to the caller's
        // context.
        this.appContext = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("Atomic_Thread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Replies carry the widget id in what and the result under "enable" in the data
                // Bundle.
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                int widgetId = msg.what;
                boolean enable = bundle.getBoolean("enable");
                EnableCallback cb = enableCallbacks.get(widgetId);
                Logger.info(TAG, "reply widgetId :" + widgetId + " , enable  :" + enable);
                // With no waiting callback, for example a repeated reply after removal, the reply
                // is only logged.
                if (cb != null) {
                    cb.onEnabled(enable);
                    enableCallbacks.remove(widgetId);
                }
            }
        };
        replyMessenger = new Messenger(handler);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; later calls ignore their
     * context argument.
     */
    public static synchronized AtomicWidgetManager getInstance(Context context) {
        if (instance == null) {
            instance = new AtomicWidgetManager(context);
        }
        return instance;
    }

    public void sendCard(JSONObject data) {
        handler.post(() -> doSendCard(data));
    }

    /**
     * Unlike addCard, this does not keep data while unbound or binding; it only starts a bind, and
     * the data is dropped. Once bound, it goes as what 3 with the JSON text under "cardInfo".
     */
    private void doSendCard(JSONObject data) {
        if (state == 0) {
            Logger.error(TAG, "service not ready");
            connectService(appContext);
        } else if (state == 1) {
            Logger.error(TAG, "service is binding");
        } else if (remoteMessenger != null && data != null) {
            Message msg = Message.obtain();
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putString("cardInfo", data.toString());
            msg.setData(bundle);
            try {
                remoteMessenger.send(msg);
            } catch (RemoteException e) {
                Logger.error(TAG, "sendMessage err", e);
            }
        }
    }

    public void requestEnable(int widgetId, EnableCallback cb) {
        handler.post(() -> doRequestEnable(widgetId, cb));
    }

    private void doRequestEnable(int widgetId, EnableCallback cb) {
        Logger.info(TAG, "requestEnableCard : " + widgetId);
        // The callback is stored before the state check so that, if a bind is needed,
        // onBindSuccess finds it and repeats the query.
        enableCallbacks.put(widgetId, cb);
        if (state == 0) {
            Logger.error(TAG, "service not ready");
            connectService(appContext);
        } else if (state == 1) {
            Logger.error(TAG, "service is binding");
        } else {
            Messenger messenger = remoteMessenger;
            Message message = Message.obtain();
            // Enable queries use what 2 with the widget id in arg1, and the answer comes back
            // through replyMessenger.
            message.what = 2;
            message.arg1 = widgetId;
            message.replyTo = replyMessenger;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                Logger.error(TAG, "sendMessage err", e);
            }
        }
    }

    public void requestCard(final int widgetId) {
        handler.post(() -> doRequestCard(widgetId));
    }

    private void doRequestCard(final int widgetId) {
        Logger.info(TAG, "request : " + widgetId);
        if (state == 0) {
            Logger.error(TAG, "service not ready");
            pendingRequests.add(widgetId);
            connectService(appContext);
        } else if (state == 1) {
            pendingRequests.add(widgetId);
            Logger.error(TAG, "service is binding");
        } else {
            Messenger messenger = remoteMessenger;
            Message message = Message.obtain();
            // Card requests put the widget id itself in what.
            message.what = widgetId;
            message.replyTo = replyMessenger;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                Logger.error(TAG, "sendMessage err", e);
            }
        }
    }

    void connectService(Context context) {
        // Set first so calls arriving during the bind queue their work instead of starting another
        // bind.
        state = 1;
        if (serviceConnection != null) {
            // Drops the previous connection before replacing it; unbinding one that is not bound
            // throws IllegalArgumentException, which is only logged.
            try {
                appContext.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "unbindService err", e);
            }
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Logger.info(TAG, "onServiceConnected");
                // Connection callbacks arrive on the main thread, so the work is posted to the
                // handler thread that owns the state.
                handler.post(() -> onBindSuccess(binder));
            }

            private void onBindSuccess(IBinder binder) {
                // Ignores a connect from a connection that connectService has since replaced.
                if (serviceConnection != this) {
                    return;
                }
                remoteMessenger = new Messenger(binder);
                state = 2;
                if (pendingRequests.size() > 0) {
                    for (int widgetId : pendingRequests) {
                        Logger.info(TAG, "retry for : " + widgetId);
                        // requestCard only posts, so these retries run after this method returns,
                        // when state is already 2. They therefore send directly instead of being
                        // added back to the list cleared below.
                        requestCard(widgetId);
                    }
                    pendingRequests.clear();
                }
                if (pendingCards.size() > 0) {
                    for (Map.Entry<String, JSONObject> item : pendingCards.entrySet()) {
                        JSONObject cardInfo = item.getValue();
                        Logger.info(TAG, "retry for  data : " + cardInfo);
                        if (cardInfo != null) {
                            addCard(cardInfo);
                        }
                    }
                    pendingCards.clear();
                }
                if (enableCallbacks.size() > 0) {
                    for (Map.Entry<Integer, EnableCallback> item : enableCallbacks.entrySet()) {
                        int widgetId = item.getKey();
                        EnableCallback cb = item.getValue();
                        Logger.info(TAG, "retry for  widgetId : " + widgetId);
                        // The entries stay in the map; doRequestEnable puts the same pair back and
                        // sends the query.
                        requestEnable(widgetId, cb);
                    }
                }

                try {
                    // Death notices arrive on a binder thread, so onBinderDied only posts the
                    // reset to the handler.
                    binder.linkToDeath(() -> onBinderDied(), 0);
                } catch (RemoteException e) {
                    Logger.error(TAG, "linkToDeath exception: ", e);
                }
            }

            //service挂掉后，将状态置为unbind，接收到新的请求就再重新bind service
            private void onBinderDied() {
                Logger.info(TAG, "Service dead");
                handler.post(() -> resetStateOnDeath());
            }

            private void resetStateOnDeath() {
                if (serviceConnection != this) {
                    return;
                }
                // With state 0, the next request starts a fresh bind.
                state = 0;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.info(TAG, "onServiceDisconnected ");
                handler.post(() -> resetStateOnDisconnect());
            }

            private void resetStateOnDisconnect() {
                if (serviceConnection != this) {
                    return;
                }
                state = 0;
            }
        };
        // start connect to AtomicWidgetManagerService
        Intent intent = new Intent();
        intent.setClassName("com.vivo.hybrid",
                "com.vivo.hybrid.main.appwidget.ipc.AtomicWidgetManagerService");
        intent.setPackage("com.vivo.hybrid");
        intent.setAction("com.vivo.hybrid.ATOMIC_WIDGET_BIND");
        intent.putExtra("connect_code", 1234685765L);
        Logger.info(TAG, " start Bind service");
        // BIND_AUTO_CREATE lets the bind start the service if it is not already running.
        boolean bindResult = context.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        if (!bindResult) {
            state = 0;
            // A refused bind drops the queued cards and requests at once.
            onBindFailed();
        } else {
            // Gives the bind 3000 ms; if onBindSuccess has not moved the state to 2 by then,
            // checkBindTimeout gives up.
            handler.postDelayed(() -> checkBindTimeout(), 3000);
        }
    }

    //3s连不上服务端，则置为unbind，不重试
    private void checkBindTimeout() {
        // Runs on the handler after the delay; state 1 means no success has arrived, while state 2
        // or 0 leaves everything as it is.
        if (state == 1) {
            state = 0;
            onBindFailed();
        }
    }

    public void addCard(JSONObject cardInfo) {
        handler.post(() -> doAddCard(cardInfo));
    }

    private void doAddCard(JSONObject cardInfo) {
        Logger.info(TAG, " cardInfo : " + cardInfo);
        // optString and optInt fall back to defaults instead of throwing, so a card missing these
        // keys is still sent or queued.
        String rpkName = cardInfo.optString("rpkName");
        String rpkCardPath = cardInfo.optString("rpkCardPath");
        int cardSize = cardInfo.optInt("cardSize");
        int code = cardInfo.optInt("code");
        if (state == 0) {
            Logger.info(TAG, "service not ready");
            pendingCards.put(rpkName + cardSize, cardInfo);
            connectService(appContext);
        } else if (state == 1) {
            Logger.info(TAG, "service is binding");
            pendingCards.put(rpkName + cardSize, cardInfo);
        } else {
            Messenger messenger = remoteMessenger;
            Message message = Message.obtain();
            // Card additions use what 0, and successCardInfo is copied only when the JSON has that
            // key.
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("rpkName", rpkName);
            bundle.putString("rpkCardPath", rpkCardPath);
            bundle.putInt("cardSize", cardSize);
            bundle.putInt("code", code);
            if (cardInfo.has("successCardInfo")) {
                bundle.putString("successCardInfo", cardInfo.optString("successCardInfo"));
            }
            message.setData(bundle);

            try {
                messenger.send(message);
            } catch (RemoteException e) {
                Logger.error(TAG, "sendMessage err", e);
            }
        }
    }

    private void onBindFailed() {
        Logger.error(TAG, "Bind service failed.");
        // enableCallbacks is left untouched, so its callbacks keep waiting and are repeated after
        // the next successful bind.
        pendingCards.clear();
        pendingRequests.clear();
    }
}
