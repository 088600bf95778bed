/*
 * Keeps one connection from this process to a card V8 service in a separate ":cardv8service"
 * process, binding it while any card host needs it and unbinding after hosts leave. Public calls
 * such as bindV8Service and unbindV8Service mostly queue what-coded messages. ProxyHandler runs
 * them one at a time on a dedicated HandlerThread under the class lock, so binding, unbinding,
 * block and unblock notices and host attachment happen in queue order. The ServiceConnection and
 * DeathRecipient feed connection events back into that queue, and a 65522 message with no payload
 * is how the held service reference is cleared. init must run before binding can work; destroy
 * tears everything down and drops the singleton.
 */
package org.brivirel.vcard.render.jsruntime.multiprocess;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.vivo.card.hybridcard.util.CycleCrashProtect;
import com.vivo.card.hybridcard.HybridCardManager;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.sdk.utils.PackageInfoUtils;
import org.brivirel.vcard.ipc.CardV8Service;
import org.brivirel.vcard.bridge.BridgeManager;
import org.brivirel.vcard.common.net.NetworkManager;
import org.brivirel.vcard.common.utils.ProcessUtils2;
import org.brivirel.vcard.render.jsruntime.V8RuntimeManager;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.RuntimeEnvironment;
import org.brivirel.vcard.stat.CardStatistics;

public class ProxyServiceFactory {
    private static volatile ProxyServiceFactory instance;

    /**
     * Process name whose pid recordV8ServicePid looks up to spot a recreated service process.
     */
    private static final String serviceProcessName =
            PackageInfoUtils.getPackageName() + ":cardv8service";

    private Context context;
    private Set<ServiceCallback> serviceCallbacks;
    /**
     * Listeners waiting for a connection; notifyServiceConnected calls each once and then removes
     * it.
     */
    private Set<ReadyListener> readyListeners = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Hosts that asked for the service but are not yet attached; attachPendingHosts drains them
     * once a live service is held.
     */
    private Set<String> pendingAttachHostIds = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Hosts released since the last unbind, handed to onServiceUnbind callbacks and then cleared.
     */
    private Set<String> unbindHostIds = Collections.newSetFromMap(new ConcurrentHashMap());
    private AtomicBoolean serviceConnected = new AtomicBoolean(false);
    /**
     * True while no host wants the service. bindV8Service sets it false and unbindV8Service sets
     * it true; binder death, screen-on and platform data clear rebind only while it is false.
     */
    private AtomicBoolean serviceUnbound = new AtomicBoolean(true);
    /**
     * Time of the previous binder death in ms; its start value of 0 makes the first death count as
     * a slow one.
     */
    private AtomicLong lastBinderDeathTime = new AtomicLong();
    /**
     * Consecutive binder deaths, each within 5 s of the one before; reset after a connection whose
     * death link succeeds.
     */
    private AtomicInteger rapidDeathCount = new AtomicInteger(0);
    /**
     * Bind attempts made while no service was held; reset after a connection whose death link
     * succeeds.
     */
    private AtomicInteger bindRetryCount = new AtomicInteger(0);
    /**
     * Last seen pid of the service process, -1 while unknown.
     */
    private int v8ServicePid = -1;
    private volatile boolean initialized = false;
    private volatile boolean engineDisabledReported = false;
    private volatile boolean debuggerMode = false;
    private volatile boolean destroyed = false;
    /**
     * Whether a bindService call may be outstanding, so the no-service branch of unbindService
     * only unbinds a connection that was requested.
     */
    private volatile boolean serviceBound = false;
    /**
     * Each broadcast is only forwarded to the handler, so its work runs in queue order with the
     * bind and unbind steps.
     */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CardLogger.info("ProxyServiceFactory", "onReceive: action is: " + action);
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                ProxyServiceFactory.this.handler.sendEmptyMessage(65526);
                return;
            }
            if ("android.intent.action.PACKAGE_DATA_CLEARED".equals(action)) {
                if (intent.getData() != null) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    // Only a data clear of the platform package itself matters; other packages are
                    // ignored.
                    if (RuntimeEnvironment.getInstance().getPlatform().equals(packageName)) {
                        ProxyServiceFactory.this.handler.sendEmptyMessage(65527);
                        return;
                    }
                    return;
                }
                return;
            }
            // The app id travels as message.obj so notifyAppDataClear can pass it to the
            // callbacks; an empty id is dropped.
            if ("com.vivo.hybrid.ACTION_CLEAR_DATA".equals(action) || "com.vivo.hybrid.ACTION_UNINSTALL".equals(action)) {
                String app = intent.getStringExtra("EXTRA_APP");
                if (!TextUtils.isEmpty(app)) {
                    Message message = Message.obtain();
                    message.what = 65529;
                    message.obj = app;
                    ProxyServiceFactory.this.handler.sendMessage(message);
                    return;
                }
                return;
            }
            CardLogger.info("ProxyServiceFactory", "handleMessage: illegal message");
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            CardLogger.info("ProxyServiceFactory", "onServiceConnected");
            // A connection ends any pending bind retry. Dropping queued 65522 messages stops a
            // stale clear from nulling the service assigned below.
            ProxyServiceFactory.this.handler.removeMessages(65520);
            ProxyServiceFactory.this.handler.removeMessages(65522);
            // Assigned directly rather than through the handler, so getV8Service returns it as
            // soon as the connection arrives.
            ProxyServiceFactory.this.v8Service = CardV8Service.CardV8ServiceStub.asInterface(service);
            ProxyServiceFactory.this.serviceConnected.set(true);
            // The V8 runtime manager is initialized and started on every connection, before any
            // callback is told.
            V8RuntimeManager.getInstance().init(ProxyServiceFactory.this.context);
            V8RuntimeManager.getInstance().start();
            try {
                // If linking throws, the binder is already gone: callbacks are not told of a
                // connection and the retry counters are kept, but pending hosts are still attached
                // below.
                service.linkToDeath(ProxyServiceFactory.this.deathRecipient, 0);
                ProxyServiceFactory.this.notifyServiceConnected();
                ProxyServiceFactory.this.bindRetryCount.set(0);
                ProxyServiceFactory.this.rapidDeathCount.set(0);
            } catch (RemoteException e) {
                CardLogger.error("ProxyServiceFactory", "onServiceConnected RemoteException: ", e);
            }
            ProxyServiceFactory.this.attachPendingHosts();
            // The pid is read 2 s later and compared with the one seen on the previous connection.
            ProxyServiceFactory.this.handler.sendEmptyMessageDelayed(65528, 2000L);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            CardLogger.info("ProxyServiceFactory", "onServiceDisconnected");
            // Queues the clear at the front, ahead of anything waiting, so a following bind
            // message sees no service and binds again; earlier copies are removed first to avoid
            // duplicates.
            ProxyServiceFactory.this.handler.removeMessages(65522);
            ProxyServiceFactory.this.handler.sendMessageAtFrontOfQueue(Message.obtain(ProxyServiceFactory.this.handler, 65522));
            ProxyServiceFactory.this.serviceConnected.set(false);
        }
    };
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            CardLogger.info("ProxyServiceFactory", "Js Process bindDied:isNeedReBinder mV8Service is null: " + (ProxyServiceFactory.this.v8Service == null) + ", isUnbind: " + ProxyServiceFactory.this.serviceUnbound.get());
            // Each death is reported to the crash-cycle guard, whose isEngineWork check makes
            // handleBindMessage stop binding. Deaths in debugger mode are not counted.
            if (ProxyServiceFactory.this.context == null || ProxyServiceFactory.this.debuggerMode) {
                CardLogger.error("ProxyServiceFactory", "mDeathRecipient mContext null");
            } else {
                CycleCrashProtect.getInstance(ProxyServiceFactory.this.context).addDeathTime(System.currentTimeMillis());
            }
            ProxyServiceFactory.this.handler.removeMessages(65522);
            ProxyServiceFactory.this.handler.sendMessageAtFrontOfQueue(Message.obtain(ProxyServiceFactory.this.handler, 65522));
            // Reusing onServiceDisconnected makes a death take the same clear path as a disconnect
            // and marks the service unconnected.
            ProxyServiceFactory.this.serviceConnection.onServiceDisconnected(null);
            if (ProxyServiceFactory.this.serviceCallbacks != null) {
                Iterator it = ProxyServiceFactory.this.serviceCallbacks.iterator();
                while (it.hasNext()) {
                    ((ServiceCallback) it.next()).onServiceDeath();
                }
            }
            // A death after an intentional unbind is not rebound. Otherwise, when the first death
            // counts as slow, six more deaths each within 5 s of the last push the count from 1 to
            // 6, and only the one reaching 6 skips the rebind.
            if (!ProxyServiceFactory.this.serviceUnbound.get()) {
                if (System.currentTimeMillis() - ProxyServiceFactory.this.lastBinderDeathTime.get() < 5000L) {
                    ProxyServiceFactory.this.rapidDeathCount.incrementAndGet();
                } else {
                    ProxyServiceFactory.this.rapidDeathCount.set(0);
                }
                ProxyServiceFactory.this.lastBinderDeathTime.set(System.currentTimeMillis());
                if (ProxyServiceFactory.this.rapidDeathCount.get() <= 5) {
                    ProxyServiceFactory.this.handler.removeMessages(65520);
                    CardLogger.info("ProxyServiceFactory", "binderDied: bindService delay 2s");
                    // Any earlier queued bind is replaced, so only one delayed rebind is pending.
                    ProxyServiceFactory.this.handler.sendEmptyMessageDelayed(65520, 2000L);
                    return;
                }
                CardLogger.info("ProxyServiceFactory", "binderDied retry out of times: 5");
                return;
            }
            CardLogger.info("ProxyServiceFactory", "binderDied: no need to rebind v8Service");
        }
    };
    private volatile CardV8Service v8Service;
    private HandlerThread handlerThread = new HandlerThread("ProxyServiceThread");
    private Handler handler;

    /**
     * Called once when the service connects, or at once if it already has.
     */
    public interface ReadyListener {
        void onReady();
    }

    /**
     * onServiceUnbind, onAppDataClear and onPlatformDataClear run on the handler thread,
     * onServiceDeath on the thread reporting binder death, and onCardDataChanged on the caller's
     * thread.
     */
    public interface ServiceCallback {
        void onAppDataClear(String app);

        void onCardDataChanged(String target, String data);

        void onPlatformDataClear();

        void onServiceConnected(CardV8Service cardV8Service);

        void onServiceDeath();

        void onServiceUnbind(Set<String> hostIds);
    }

    /**
     * Holds the factory weakly so a queued message cannot keep it alive; a collected or destroyed
     * factory turns every message into a no-op.
     */
    private static class ProxyHandler extends Handler {
        final WeakReference<ProxyServiceFactory> serviceRef;

        ProxyHandler(ProxyServiceFactory serviceFactory, Looper looper) {
            super(looper);
            this.serviceRef = new WeakReference<>(serviceFactory);
        }

        @Override
        public void handleMessage(Message message) {
            ProxyServiceFactory proxyServiceFactory = this.serviceRef.get();
            if (proxyServiceFactory == null) {
                CardLogger.error("ProxyServiceFactory", "handleMessage: proxyServiceFactory is null, do return");
                return;
            }
            // The class lock serializes message handling with destroy and with singleton creation
            // in getInstance.
            synchronized (ProxyServiceFactory.class) {
                if (proxyServiceFactory.destroyed) {
                    CardLogger.error("ProxyServiceFactory", "handleMessage: proxyServiceFactory is destroyed, do return");
                    return;
                }
                // A 65525 message tears the factory down through destroy; later messages then stop
                // at the destroyed check.
                if (message.what == 65525) {
                    proxyServiceFactory.destroy();
                    return;
                }
                switch (message.what) {
                    case 65520:
                        proxyServiceFactory.handleBindMessage();
                        break;
                    case 65521:
                        proxyServiceFactory.unbindService();
                        break;
                    case 65522:
                        // A null obj, which every sender in this class uses, clears the held
                        // service.
                        proxyServiceFactory.v8Service = (CardV8Service) message.obj;
                        CardLogger.info("ProxyServiceFactory", "handleMessage: SET_SERVICE_VALUE mV8Service: " + proxyServiceFactory.v8Service);
                        break;
                    case 65523:
                        proxyServiceFactory.notifyBlockStatusChange((String) message.obj, true);
                        break;
                    case 65524:
                        proxyServiceFactory.notifyBlockStatusChange((String) message.obj, false);
                        break;
                    default:
                        switch (message.what) {
                            case 65526:
                                proxyServiceFactory.onScreenOn();
                                break;
                            case 65527:
                                proxyServiceFactory.onPlatformDataClear();
                                break;
                            case 65528:
                                proxyServiceFactory.recordV8ServicePid();
                                break;
                            case 65529:
                                proxyServiceFactory.notifyAppDataClear((String) message.obj);
                                break;
                            default:
                                CardLogger.error("ProxyServiceFactory", "handleMessage: illegal message");
                                break;
                        }
                }
            }
        }
    }

    /**
     * Each instance starts its own handler thread here and keeps it until destroy quits it.
     */
    private ProxyServiceFactory() {
        this.handlerThread.start();
        this.handler = new ProxyHandler(this, this.handlerThread.getLooper());
    }

    /**
     * Double-checked locking on the volatile field; after destroy sets it to null, the next call
     * builds a fresh instance with a new thread.
     */
    public static ProxyServiceFactory getInstance() {
        if (instance == null) {
            synchronized (ProxyServiceFactory.class) {
                if (instance == null) {
                    instance = new ProxyServiceFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once per instance life: later calls return early until destroy clears initialized. Only
     * the application context is kept.
     */
    public synchronized void init(Context context) {
        if (this.initialized) {
            return;
        }
        this.context = context.getApplicationContext();
        registerSystemReceiver();
        boolean debuggerProcess = false;
        this.initialized = true;
        this.destroyed = false;
        try {
            String pName = ProcessUtils2.getCurrentProcessName();
            // A process whose name starts with this demo prefix runs in debugger mode, where
            // binder deaths are not reported to the crash-cycle guard. If the lookup throws,
            // debuggerMode keeps its previous value.
            if (!TextUtils.isEmpty(pName) && pName.startsWith("com.vivo.hybrid.sdkdemo")) {
                debuggerProcess = true;
            }
            this.debuggerMode = debuggerProcess;
        } catch (Exception e) {
            CardLogger.error("ProxyServiceFactory", "init get current process name failed: ", e);
        }
        CardLogger.info("ProxyServiceFactory", "init: is debugger mode: " + this.debuggerMode);
    }

    private void registerSystemReceiver() {
        if (this.context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            intentFilter.addAction("com.vivo.hybrid.ACTION_CLEAR_DATA");
            intentFilter.addAction("com.vivo.hybrid.ACTION_UNINSTALL");
            // From Android 14 a runtime receiver must declare whether it is exported; flag 2 is
            // Context.RECEIVER_EXPORTED, so the clear-data and uninstall broadcasts from other
            // apps can arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                this.context.registerReceiver(this.systemReceiver, intentFilter, 2);
            } else {
                this.context.registerReceiver(this.systemReceiver, intentFilter);
            }
            // PACKAGE_DATA_CLEARED carries a package URI, and a filter with a data scheme matches
            // only intents with data, so it needs its own filter apart from the scheme-less
            // actions above.
            IntentFilter dataClearedFilter = new IntentFilter("android.intent.action.PACKAGE_DATA_CLEARED");
            dataClearedFilter.addDataScheme("package");
            dataClearedFilter.setPriority(1000);
            this.context.registerReceiver(this.systemReceiver, dataClearedFilter);
            return;
        }
        CardLogger.error("ProxyServiceFactory", "registerSystemReceiver err: mContext is null");
    }

    private void onScreenOn() {
        if (!this.serviceUnbound.get()) {
            CardLogger.info("ProxyServiceFactory", "onScreenOn: force bind service");
            CardV8Service cardV8Service = this.v8Service;
            // A dead binder is cleared at the front of the queue so the bind message below finds
            // no service and rebinds; with a live service that bind only reattaches pending hosts.
            if (cardV8Service != null && !cardV8Service.asBinder().isBinderAlive()) {
                this.handler.removeMessages(65522);
                this.handler.sendMessageAtFrontOfQueue(Message.obtain(this.handler, 65522));
            }
            this.handler.sendEmptyMessage(65520);
        }
    }

    private void onPlatformDataClear() {
        CardLogger.info("ProxyServiceFactory", "onPlatformDataClear");
        HapEngine.onPlatformUpgrade();
        if (!this.serviceUnbound.get()) {
            CardLogger.info("ProxyServiceFactory", "onPlatformDataClear: force bind service");
            // The rebind waits 2 s, while the callbacks below run after 500 ms on the handler
            // thread, so they fire first.
            this.handler.sendEmptyMessageDelayed(65520, 2000L);
        }
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ProxyServiceFactory.this.serviceCallbacks != null) {
                    Iterator it = ProxyServiceFactory.this.serviceCallbacks.iterator();
                    while (it.hasNext()) {
                        ((ServiceCallback) it.next()).onPlatformDataClear();
                    }
                }
            }
        }, 500L);
    }

    /**
     * A listener added while connected runs at once on the caller's thread; otherwise it waits in
     * readyListeners for notifyServiceConnected.
     */
    public void addReadyListener(ReadyListener readyListener) {
        if (readyListener == null) {
            return;
        }
        if (this.serviceConnected.get()) {
            readyListener.onReady();
        } else {
            CardLogger.warn("ProxyServiceFactory", "addReadyListener: Service not connect!");
            this.readyListeners.add(readyListener);
        }
    }

    public void removeReadyListener(ReadyListener readyListener) {
        if (readyListener != null) {
            this.readyListeners.remove(readyListener);
        }
    }

    /**
     * The callback set is created on first use; being a set, it ignores a second add of the same
     * callback.
     */
    public void addServiceCallback(ServiceCallback serviceCallback) {
        if (serviceCallback == null) {
            return;
        }
        if (this.serviceCallbacks == null) {
            this.serviceCallbacks = Collections.newSetFromMap(new ConcurrentHashMap());
        }
        this.serviceCallbacks.add(serviceCallback);
    }

    public boolean removeServiceCallback(ServiceCallback serviceCallback) {
        Set<ServiceCallback> callbacks;
        // Returns true only if a non-null callback was registered and has now been removed.
        return (serviceCallback == null || (callbacks = this.serviceCallbacks) == null || !callbacks.remove(serviceCallback)) ? false : true;
    }

    /**
     * Callbacks receive the new service; then each waiting ReadyListener runs and is removed, so
     * one registration is never called twice.
     */
    private void notifyServiceConnected() {
        Set<ServiceCallback> callbacks = this.serviceCallbacks;
        if (callbacks != null) {
            Iterator<ServiceCallback> it = callbacks.iterator();
            while (it.hasNext()) {
                it.next().onServiceConnected(this.v8Service);
            }
        }
        if (this.readyListeners.size() > 0) {
            Iterator<ReadyListener> readyIterator = this.readyListeners.iterator();
            while (readyIterator.hasNext()) {
                ReadyListener next = readyIterator.next();
                next.onReady();
                readyIterator.remove();
            }
        }
    }

    /**
     * Removing while iterating works because the set is backed by a ConcurrentHashMap. Each host
     * gets an unblock (65524) notice queued and is attached to the bridge. Being synchronized,
     * calls from onServiceConnected and from a bind message drain the set one after the other.
     */
    private synchronized void attachPendingHosts() {
        for (String hostId : this.pendingAttachHostIds) {
            this.pendingAttachHostIds.remove(hostId);
            Message message = this.handler.obtainMessage(65524, hostId);
            this.handler.sendMessage(message);
            BridgeManager.getInstance().attach(hostId);
            CardLogger.info("ProxyServiceFactory", "executeAttachAndUnblock: " + hostId);
        }
    }

    /**
     * Null before the first connection and after a queued clear has run.
     */
    public CardV8Service getV8Service() {
        return this.v8Service;
    }

    public void unbindV8Service(String hostId, boolean isDestroy, boolean isUpdate) {
        CardLogger.info("ProxyServiceFactory", "unbindV8Service: isDestroy is: " + isDestroy + " ,isUpdate is: " + isUpdate + " ,hostId is: " + hostId);
        // Cancels this host's queued unblock and block notices and any pending bind or unbind, so
        // only the steps below remain.
        this.handler.removeMessages(65524, hostId);
        this.handler.removeMessages(65523, hostId);
        this.handler.removeMessages(65520);
        this.handler.removeMessages(65521);
        long delay = 10000L;
        // A host that is only detached gets a block notice after 10 s; a destroyed host is torn
        // down in the bridge at once.
        if (!isDestroy) {
            BridgeManager.getInstance().detach(hostId);
            Message message = this.handler.obtainMessage(65523, hostId);
            this.handler.sendMessageDelayed(message, 10000L);
        } else {
            CardLogger.info("ProxyServiceFactory", "unbindV8Service: destroy cards");
            BridgeManager.getInstance().destroy(hostId);
        }
        this.unbindHostIds.add(hostId);
        // An update destroys the whole factory immediately on the caller's thread instead of
        // queuing an unbind.
        if (isUpdate) {
            CardLogger.info("ProxyServiceFactory", "unbindV8Service: destroy for update, delay 0s");
            destroy();
        } else {
            Handler handler = this.handler;
            // The unbind waits 10 s unless a destroy leaves no block notice queued. For example,
            // detaching host A and then destroying host B still waits 10 s, because A's block is
            // pending. Sent after a block with the same delay, the unbind runs after it.
            handler.sendEmptyMessageDelayed(65521, isDestroy && !handler.hasMessages(65523) ? 0L : delay);
        }
        // Marks the service as not wanted, so binder death and screen-on do not rebind.
        this.serviceUnbound.compareAndSet(false, true);
    }

    /**
     * Unlinks from death first, so an intentional unbind is not handled as a crash. With no
     * service held, only an outstanding binding is released and the queued host ids are kept.
     */
    private void unbindService() {
        if (this.v8Service != null) {
            CardLogger.info("ProxyServiceFactory", "onUnbindV8Service");
            try {
                IBinder cardV8Binder = this.v8Service.asBinder();
                if (cardV8Binder != null) {
                    cardV8Binder.unlinkToDeath(this.deathRecipient, 0);
                }
            } catch (Exception e) {
                CardLogger.error("ProxyServiceFactory", "onUnbindV8Service: unlinkToDeath failed", e);
            }
            Context context = this.context;
            if (context != null) {
                context.unbindService(this.serviceConnection);
                this.serviceBound = false;
            } else {
                CardLogger.info("ProxyServiceFactory", "onUnbindV8Service: unbindService.err mContext is null");
            }
            // Queues the clear of the held reference on the handler thread.
            this.serviceConnection.onServiceDisconnected(null);
            Set<ServiceCallback> callbacks = this.serviceCallbacks;
            if (callbacks != null) {
                Iterator<ServiceCallback> it = callbacks.iterator();
                while (it.hasNext()) {
                    // Callbacks get the host ids released since the last unbind; the ids are
                    // cleared only when some callback is registered.
                    it.next().onServiceUnbind(this.unbindHostIds);
                }
                this.unbindHostIds.clear();
            }
            return;
        }
        CardLogger.info("ProxyServiceFactory", "onUnbindV8Service: mV8Service null");
        if (this.serviceBound && this.context != null) {
            this.serviceBound = false;
            this.context.unbindService(this.serviceConnection);
        }
    }

    public void bindV8Service(String hostId) {
        CardLogger.info("ProxyServiceFactory", "bindV8Service with unblock v8Thread, hostId is: " + hostId);
        if (TextUtils.isEmpty(hostId)) {
            CardLogger.info("ProxyServiceFactory", "bindV8Service err: hostId is null");
            return;
        }
        // Also calls off a delayed unbind that unbindV8Service queued, so a host returning within
        // the delay keeps the service bound.
        this.handler.removeMessages(65523, hostId);
        this.handler.removeMessages(65524, hostId);
        this.handler.removeMessages(65521);
        this.handler.removeMessages(65520);
        // The host waits here until a connection, or a bind message that finds a live service,
        // attaches it.
        this.pendingAttachHostIds.add(hostId);
        this.handler.sendEmptyMessage(65520);
        this.serviceUnbound.compareAndSet(true, false);
    }

    private void handleBindMessage() {
        // With no context, which means init has not run, or with no platform package, nothing is
        // bound.
        if (this.context == null || TextUtils.isEmpty(RuntimeEnvironment.getInstance().getPlatform())) {
            CardLogger.info("ProxyServiceFactory", "bindV8Service err: getPlatform failed, disable bindService, mContext: " + this.context);
            return;
        }
        // When isSamePackage reports true the engine runs locally and no remote service is bound.
        if (RuntimeEnvironment.getInstance().isSamePackage()) {
            CardLogger.info("ProxyServiceFactory", "Local mode, not bind service.");
            return;
        }
        // While the crash-cycle guard reports the engine disabled, binding is skipped and error
        // "5" is recorded once per disabled stretch; the flag is reset below once the engine works
        // again.
        if (!CycleCrashProtect.getInstance(this.context).isEngineWork()) {
            CardLogger.error("ProxyServiceFactory", "bindV8Service err: engine disabled , skip bindService");
            if (!this.engineDisabledReported) {
                CardLogger.info("ProxyServiceFactory", "handleMessage BIND_MESSAGE, engine disabled report");
                CardStatistics.getInstance().recordError("5", (Exception) null);
                this.engineDisabledReported = true;
                return;
            }
            return;
        }
        this.engineDisabledReported = false;
        if (this.v8Service == null) {
            CardLogger.info("ProxyServiceFactory", "onBindV8Service");
            Intent intent = new Intent();
            // The service component is looked up in the platform package, not in this app.
            intent.setComponent(new ComponentName(RuntimeEnvironment.getInstance().getPlatform(), "org.brivirel.vcard.render.jsruntime.multiprocess.CardV8Service"));
            // While no service is held, another attempt is
            // scheduled every 10 s. The sixth attempt in a chain schedules no more.
            this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            this.serviceBound = true;
            // bindRetryCount is reset only by a connection, so after a chain that never connects,
            // each later bindV8Service binds once and schedules no retry.
            if (this.bindRetryCount.incrementAndGet() <= 5) {
                this.handler.removeMessages(65520);
                this.handler.sendEmptyMessageDelayed(65520, 10000L);
                return;
            } else {
                CardLogger.warn("ProxyServiceFactory", "onBindV8Service mV8Service connect fail ,already retry :5 times");
                return;
            }
        }
        CardLogger.info("ProxyServiceFactory", "onBindV8Service mV8Service ready, context:" + this.context);
        // A live service only needs the waiting hosts attached.
        attachPendingHosts();
    }

    /**
     * A notice goes only to a live binder and a non-empty host id; otherwise it is logged and
     * dropped, with no retry.
     */
    private void notifyBlockStatusChange(String hostId, boolean block) {
        CardV8Service cardV8Service = this.v8Service;
        if (cardV8Service != null && cardV8Service.asBinder().isBinderAlive() && !TextUtils.isEmpty(hostId)) {
            try {
                this.v8Service.onBlockStatusChange(hostId, block);
                CardLogger.info("ProxyServiceFactory", "onBlockStatusChange: " + hostId + ", block: " + block);
                return;
            } catch (RemoteException e) {
                CardLogger.error("ProxyServiceFactory", "onBlockStatusChange RemoteException:", e);
                return;
            }
        }
        CardLogger.info("ProxyServiceFactory", "onBlockStatusChange mV8Service null");
    }

    /**
     * Example: pid 1200 seen on one connection and 1350 on the next means the service process was
     * recreated, so a card refresh error is recorded; -1 on either side records nothing.
     */
    private void recordV8ServicePid() {
        int pid = ProcessUtils2.getProcessId(this.context, serviceProcessName);
        int lastPid = this.v8ServicePid;
        if (pid != -1 && lastPid != -1 && pid != lastPid) {
            CardLogger.info("ProxyServiceFactory", "recordCardRefreshError: v8ServicePid recreate");
            CardStatistics.getInstance().recordCardRefreshError();
        }
        this.v8ServicePid = pid;
    }

    /**
     * Runs on the handler thread for the clear-data and uninstall broadcasts, passing the app id
     * to each callback.
     */
    private void notifyAppDataClear(String app) {
        Set<ServiceCallback> callbacks = this.serviceCallbacks;
        if (callbacks != null) {
            Iterator<ServiceCallback> it = callbacks.iterator();
            while (it.hasNext()) {
                it.next().onAppDataClear(app);
            }
        }
    }

    /**
     * Unlike the other notices, this runs on the caller's thread.
     */
    public void notifyCardDataChanged(String target, String data) {
        CardLogger.info("ProxyServiceFactory", "onCardDataChanged");
        Set<ServiceCallback> callbacks = this.serviceCallbacks;
        if (callbacks != null) {
            Iterator<ServiceCallback> it = callbacks.iterator();
            while (it.hasNext()) {
                it.next().onCardDataChanged(target, data);
            }
        }
    }

    /**
     * Only the first call proceeds; the flag is set under the class lock, which ProxyHandler also
     * holds while running a message.
     */
    private void destroy() {
        synchronized (ProxyServiceFactory.class) {
            if (this.destroyed) {
                CardLogger.debug("ProxyServiceFactory", "onDestroy: is already do destroy");
                return;
            }
            CardLogger.debug("ProxyServiceFactory", "onDestroy");
            this.destroyed = true;
        }
        this.initialized = false;
        // Queued messages are dropped first, so no bind, unbind or notice runs during teardown.
        this.handler.removeCallbacksAndMessages(null);
        V8RuntimeManager.getInstance().release();
        unbindService();
        if (this.context != null) {
            try {
                this.context.unregisterReceiver(this.systemReceiver);
            } catch (Exception e) {
                CardLogger.error("ProxyServiceFactory", "onDestroy: unRegisterSystemReceiver err", e);
            }
            // Networking is released, the crash-cycle guard is asked to shut down and the card
            // manager is released, all only when a context exists.
            NetworkManager.getInstance().release();
            CycleCrashProtect.getInstance(this.context).requestShutDown();
            HybridCardManager.getInstance(this.context).release();
        }
        // Once the thread quits and the singleton is cleared, getInstance builds a new factory;
        // this object stays destroyed.
        this.handlerThread.quit();
        instance = null;
    }
}
