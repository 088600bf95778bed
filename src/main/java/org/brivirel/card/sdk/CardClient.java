/*
 * Host-facing entry point of the card SDK. Static init records the host identity and options and
 * starts one HandlerThread; the instance methods resume, pause, createCard, install, destroy and
 * destroyForUpdate each queue a message to that thread, recreating it under lock when it is
 * missing or dead. All CardService work therefore runs serially on the task thread, which loads
 * the service lazily through CardServiceLoader, binds it on resume, unbinds it on pause and tears
 * it down on destroy or engine update. cardServiceState tracks that service lifecycle, while
 * engineState only records that init completed. Card creation, resume, install and uninstall tasks
 * first require a finished init and StatusControl.cloudControlEnabled.
 */
package org.brivirel.card.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.api.CardService;
import org.brivirel.card.api.EngineStatusListener;
import org.brivirel.card.api.InstallListener;
import org.brivirel.card.api.KeyguardListener;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.sdk.utils.CardServiceLoader;
import org.brivirel.card.sdk.utils.ContextUtils;
import org.brivirel.card.sdk.utils.PackageInfoUtils;

public class CardClient {
    private static final String TAG = "CardClient";

    // task thread message types
    private static final int MESSAGE_TYPE_UNDEFINED = 0;
    /**
     * Message codes dispatched by TaskHandler to one doXxx method each on the task thread; code 0
     * is accepted without action, while an unknown code is logged as a warning.
     */
    private static final int MESSAGE_TYPE_CREATE_CARD = 1;
    private static final int MESSAGE_TYPE_RESUME = 2;
    private static final int MESSAGE_TYPE_PAUSE = 3;
    private static final int MESSAGE_TYPE_DESTROY = 4;
    private static final int TASK_INSTALL = 5;
    private static final int TASK_INIT_ENGINE = 6;
    private static final int TASK_UNINSTALL = 7;
    private static final int TASK_UPDATE = 8;

    /**
     * Delay before a scheduled engine update runs; because scheduleUpdate drops any pending update
     * first, several calls within 3000 ms collapse into one update run 3000 ms after the last
     * call.
     */
    private static final long UPDATE_DELAY_TIME = 3000L;

    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see a
     * fully built instance.
     */
    private static volatile CardClient instance;
    private static Context appContext;
    /**
     * Guarded by lock in the public methods, each of which replaces it when null or no longer
     * alive; doUpdate sets it to null after quitting.
     */
    private static CardTaskThread taskThread;

    /**
     * Set to SUCCESS by init and not reset by any code here, so after a successful init later init
     * calls return at once.
     */
    private static volatile InitState engineState = InitState.NONE;
    /**
     * Service lifecycle: NONE means not bound (initial, after pause, destroy or update), SUCCESS
     * means loaded and bound, FAIL means loading or binding failed.
     */
    private static volatile InitState cardServiceState = InitState.NONE;
    /**
     * Serialises init with the public methods that check and recreate taskThread.
     */
    private static final Object lock = new Object();
    private static String hostAppId;
    private static int hostVersion = -1;
    private static CardService cardService;
    private static String defaultAppId;
    /**
     * Option defaults; the two convenience init methods pass the current values of these fields
     * back into init, so earlier settings carry over.
     */
    private static boolean useProxyV8 = true;
    private static boolean hostInstallRpk = false;
    private static int jsEnvMode = -1;

    private boolean keyguardEnabled = true;
    private KeyguardListener keyguardListener;

    /**
     * Starts at 1; each createCard takes the next value, and the id is only used in the creation
     * log.
     */
    private static AtomicInteger cardIdGenerator = new AtomicInteger(1);

    private enum InitState {
        NONE, PROCESSING, DONE, FAIL, SUCCESS,

    }

    /**
     * Carries createCard's arguments to the task thread as Message.obj; an inner (non-static)
     * class, so each request also refers to the CardClient that built it.
     */
    private class CreateCardRequest {
        int requestId;
        String source;
        String path;
        String appId;
        CardListener listener;

        public CreateCardRequest(int requestId,
                                 String source,
                                 String path,
                                 String appId,
                                 CardListener listener) {
            this.requestId = requestId;
            this.source = source;
            this.path = path;
            this.appId = appId;
            this.listener = listener;
        }
    }

    /**
     * Single worker thread for all service work; its name includes the hostAppId current at
     * construction, giving a "-null" suffix if that is still unset.
     */
    private static class CardTaskThread extends HandlerThread {

        /**
         * Routes each message code to its handler; msg.obj carries the request or listener, and
         * install and uninstall read their parameters from msg.getData().
         */
        class TaskHandler extends Handler {
            public TaskHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_TYPE_CREATE_CARD:
                        doCreateCard((CreateCardRequest) msg.obj);
                        break;

                    case MESSAGE_TYPE_RESUME:
                        doResume();
                        break;

                    case MESSAGE_TYPE_PAUSE:
                        doPause();
                        break;

                    case MESSAGE_TYPE_DESTROY:
                        doDestroy();
                        break;

                    case TASK_INSTALL:
                        doInstall(msg.getData(), (InstallListener) msg.obj);
                        break;

                    case TASK_UNINSTALL:
                        doUninstall(msg.getData());
                        break;

                    case TASK_INIT_ENGINE:
                        doInitEngine();
                        break;

                    case TASK_UPDATE:
                        doUpdate((EngineStatusListener) msg.obj);
                        break;

                    case MESSAGE_TYPE_UNDEFINED:
                        break;

                    default:
                        CardLogger.w(TAG, "Undefined message");
                        break;
                }
            }
        }

        private TaskHandler handler;

        public CardTaskThread() {
            super("CardSdkTaskThread-" + hostAppId);
            // The thread must be started before getLooper, which blocks until the looper exists,
            // so handler is ready before any request method can run.
            start();
            handler = new TaskHandler(getLooper());
        }


        public void post(Runnable task){
            if(task!=null){
                handler.post(task);
            }
        }

        public void sendMessage(Message message){
            // Overwrites the caller's what with TASK_INSTALL, so every message sent through here
            // is dispatched to doInstall.
            message.what = TASK_INSTALL;
            handler.sendMessage(message);
        }

        public void initEngine(){
            Message.obtain(handler, TASK_INIT_ENGINE).sendToTarget();
        }

        public void requestCreateCard(CreateCardRequest cardRequest) {
            Message.obtain(handler, MESSAGE_TYPE_CREATE_CARD, cardRequest).sendToTarget();
        }

        public void requestResume() {
            Message.obtain(handler, MESSAGE_TYPE_RESUME).sendToTarget();
        }

        public void pause() {
            Message.obtain(handler, MESSAGE_TYPE_PAUSE).sendToTarget();
        }

        public void destroy() {
            Message.obtain(handler, MESSAGE_TYPE_DESTROY).sendToTarget();
        }

        public void scheduleUpdate(EngineStatusListener listener) {
            /* remove previous messages */
            handler.removeMessages(TASK_UPDATE);
            /* schedule a new message */
            Message message = Message.obtain(handler, TASK_UPDATE, listener);
            // Only the listener passed in the latest call is delivered, since earlier pending
            // update messages were removed just above.
            handler.sendMessageDelayed(message, UPDATE_DELAY_TIME);
        }

        private void doCreateCard(CreateCardRequest request) {
            CardLogger.i(TAG,"doCreateCard  :"+ StatusControl.cloudControlEnabled);
            // Checks run in order: no finished init reports failure code 3, disabled cloud control
            // reports code 0.
            if (!CardClient.isInitialized()) {
                CardLogger.e(TAG, "Check init failed when createCard");
                request.listener.onFailed(3);
                return;
            }
            CardLogger.i(TAG, "Check init succeeded when createCard");
            if (!StatusControl.cloudControlEnabled) {
                CardLogger.e(TAG, "Card not supported");
                request.listener.onFailed(0);
                return;
            }
            // With no bound service, a resume is queued followed by this same request; the handler
            // runs messages in order, so the retry sees whatever state the resume left.
            if (cardServiceState == InitState.NONE) {
                requestResume();
                requestCreateCard(request);
            } else if (cardServiceState == InitState.SUCCESS) {
                CardLogger.i(TAG, "Try to create No." + request.requestId + " card");
                // The adapter registers each created card in CardRegistry before handing it to the
                // caller's listener.
                cardService.createCard(request.source, request.path, request.appId,
                        new CardListenerAdapter(request.listener));
            } else {
                CardLogger.e(TAG, "Check resume failed when createCard");
            }
        }

        private void doResume() {
            CardLogger.i(TAG,"doResume  :"+StatusControl.cloudControlEnabled);
            // On failure the state goes back to NONE so a later resume or create retries from
            // scratch.
            if (!CardClient.isInitialized() || !StatusControl.cloudControlEnabled) {
                // error to handle and return
                cardServiceState = InitState.NONE;
                CardLogger.e(TAG, "Check init failed or not support card.");
                return;
            }
            // Only the first successful call registers a receiver; later calls find it already
            // set.
            StatusControl.registerStatusChangeReceiver();

            if (cardServiceState == InitState.NONE) {
                try {
                    // initInternal returns early if already SUCCESS and otherwise loads the
                    // service through ensureCardService, which can leave cardService null, so it
                    // is checked next.
                    CardClient.getInstance().initInternal(appContext);
                    if (cardService != null) {
                        // The proxy and JS environment options are passed to the service before it
                        // is bound.
                        cardService.useProxyV8(useProxyV8);
                        cardService.setJsEnvMode(jsEnvMode);
                        cardService.bindService();
                        cardServiceState = InitState.SUCCESS;
                    } else {
                        cardServiceState = InitState.FAIL;
                        CardLogger.e(TAG, "CardService is null when resume");
                    }

                } catch (Exception e) {
                    cardServiceState = InitState.FAIL;
                    CardLogger.e(TAG,
                            "An exception occurred while executing resume!" + e);
                }
            } else if (cardServiceState == InitState.SUCCESS) {
                CardLogger.d(TAG, "Resume has been successfully executed");
            }
        }

        /**
         * Unbinds but keeps the cardService object, so the next resume skips loading and only
         * binds the same instance again; state returns to NONE either way.
         */
        private void doPause() {
            CardLogger.i(TAG,"doPause  :"+ String.valueOf(cardService));
            if (cardService != null) {
                cardService.unbindService();
            } else {
                CardLogger.w(TAG, "CardService is null when pause");
            }
            cardServiceState = InitState.NONE;
        }

        /**
         * Full teardown: destroys and drops the service, clears cached context data, unloads the
         * service loader and quits the looper, discarding messages still queued; the next public
         * call finds the thread not alive and builds a new one.
         */
        private void doDestroy() {
            CardLogger.i(TAG,"doDestroy  :"+ String.valueOf(cardService));
            if (cardService != null) {
                cardService.destroy();
                cardService = null;
            } else {
                CardLogger.w(TAG, "Service is empty!");
            }
            ContextUtils.clearCache();
            CardServiceLoader.unload();
            cardServiceState = InitState.NONE;
            quit();
        }

        /**
         * Runs the delayed engine update: tears down the service, reloads nothing, recomputes
         * cloud control against the replaced package, notifies the listener and ends this thread.
         */
        private void doUpdate(final EngineStatusListener listener) {
            if (cardService != null) {
                // Picks destroyForUpdate when the engine's CardService class declares it and plain
                // destroy otherwise.
                final boolean isSupportUpdate = StatusControl.isSupportUpdate();
                CardLogger.d(TAG, "doUpdate: isSupportUpdate: " + isSupportUpdate);
                if (isSupportUpdate) {
                    cardService.destroyForUpdate();
                } else {
                    cardService.destroy();
                }
                cardService = null;
            } else {
                CardLogger.w(TAG, "doUpdate: Service is empty!");
            }
            ContextUtils.clearCache();
            CardServiceLoader.unload();
            cardServiceState = InitState.NONE;
            StatusControl.updateCloudControl(hostAppId, hostVersion, appContext);
            if (listener != null) {
                // Posted to the main looper so the listener runs on the UI thread rather than on
                // this thread, which quits right after.
                new Handler(Looper.getMainLooper())
                        .post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        CardLogger.i(TAG, "doUpdate: onEngineUpdated");
                                        listener.onEngineUpdated();
                                    }
                                });
            }
            quit();
            // reset host process thread
            synchronized (lock) {
                // Cleared under lock so the next public call creates a fresh thread instead of
                // reusing this quitting one.
                taskThread = null;
            }
        }


        /**
         * Reports result code 997 for a null bundle (with an empty package name), an unfinished
         * init, disabled cloud control, or an empty pkg or uri; otherwise the service handles the
         * install and reports through the same listener.
         */
        private void doInstall(Bundle bundle, InstallListener installListener) {
            if(bundle == null){
                CardLogger.d(TAG, "install failed ! bundle is empty");
                installListener.onInstallResult("",997);
                return;
            }

            String pkg = bundle.getString("pkg");
            String uri = bundle.getString("uri");
            // Bundle.getInt yields 0 when the key is absent.
            int versionCode = bundle.getInt("versionCode");

            if (!CardClient.isInitialized()) {
                CardLogger.d(TAG, "Check init failed when doInstall");
                installListener.onInstallResult(pkg,997);
                return;
            }

            if (!StatusControl.cloudControlEnabled) {
                CardLogger.d(TAG, "Card not supported");
                installListener.onInstallResult(pkg,997);
                return;
            }

            CardLogger.d(TAG, "install for host request ! pkg = " + pkg + " uri = " + uri);
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(uri)) {
                CardLogger.e(TAG, "install failed ! param pkg and fileUri must not be null.");
                installListener.onInstallResult(pkg,997);
                return;
            }

            // Loads the service if needed but does not bind it, so an install can run before any
            // resume.
            if (ensureCardService(appContext)) {
                cardService.install(pkg, versionCode, uri, installListener);
            } else {
                CardLogger.w(TAG, "Service is empty!");
            }
        }


        /**
         * Same checks and order as doInstall, but failures are only logged since there is no
         * listener.
         */
        private void doUninstall(Bundle bundle){
            if(bundle == null){
                CardLogger.d(TAG, "uninstall failed ! bundle is empty");
                return;
            }
            String pkg = bundle.getString("pkg");
            String path = bundle.getString("path");

            if (!CardClient.isInitialized()) {
                CardLogger.d(TAG, "Check init failed when doUninstall");
                return;
            }

            if (!StatusControl.cloudControlEnabled) {
                CardLogger.d(TAG, "Card not supported");
                return;
            }

            CardLogger.d(TAG, "uninstall for host request ! pkg = " + pkg + " path = " + path);
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(path)) {
                CardLogger.e(TAG, "uninstall failed ! param pkg and path must not be null.");
                return;
            }
            if (ensureCardService(appContext)) {
                cardService.uninstall(pkg, path);
            } else {
                CardLogger.w(TAG, "Service is empty!");
            }
        }
        /**
         * updateCloudControl must run first: it stores the application context that
         * registerStatusChangeReceiver needs, and without it the registration returns early.
         */
        private void doInitEngine(){
            StatusControl.updateCloudControl(hostAppId, hostVersion, appContext);
            StatusControl.registerStatusChangeReceiver();
        }

    }


    /**
     * Private so getInstance is the only way to obtain the instance.
     */
    private CardClient() {
    }

    /**
     * Under lock, returns at once if already initialized or if context is null, otherwise stores
     * host data, ensures a live task thread, queues the engine check and marks init done; the
     * three options are stored afterwards, outside the lock.
     */
    public static void init(final Context context,final String hostAppId,final int hostVersion
            ,final int jsEnvMode,final boolean hostInstallRpk,final boolean useProxyV8){
        synchronized (lock) {
            if (engineState == InitState.SUCCESS) {
                CardLogger.d(TAG, "Initialized !");
                return;
            }
            CardLogger.d(TAG, "hybrid card sdk version is: 2.1.7");
            CardLogger.d(TAG, "init context:" +context);
            if (context == null) {
                CardLogger.d(TAG, "Parameter context is null");
                return;
            }
            // Stored as given; initInternal converts it to the application context, but doInstall
            // and doUninstall pass this value straight to ensureCardService.
            appContext = context;

            CardClient.hostAppId = hostAppId;
            CardClient.hostVersion = hostVersion;

            if(taskThread == null || !taskThread.isAlive()){
                taskThread = new CardTaskThread();
            }
            // Queued as the first task on the thread, so cloud control is evaluated before any
            // later request is handled.
            taskThread.initEngine();
            engineState = InitState.SUCCESS;

        }
        CardLogger.d(TAG, "Initialized: " + jsEnvMode + " hostInstallRpk:" + hostInstallRpk+" id:"+hostAppId + " useProxyV8:" + useProxyV8);
        CardClient.jsEnvMode = jsEnvMode;
        // hostInstallRpk is taken only when useProxyV8 is true; for example init(...,
        // hostInstallRpk=true, useProxyV8=false) leaves the previous value, false by default.
        if (useProxyV8) {
            CardClient.hostInstallRpk = hostInstallRpk;
        }
        CardClient.useProxyV8 = useProxyV8;
    }

    /**
     * Passes the current jsEnvMode and useProxyV8, -1 and true before any init has set them.
     */
    public static void initWithInstallRpk(final Context context,final String hostAppId,final int hostVersion,
                                          final boolean hostInstallRpk){
        init(context,hostAppId,hostVersion,jsEnvMode,hostInstallRpk,useProxyV8);
    }

    /**
     * Also reuses the current hostInstallRpk, false unless an earlier init stored true.
     */
    public static void initWithDefaults(final Context context,final String hostAppId,final int hostVersion){
        initWithInstallRpk(context,hostAppId,hostVersion,hostInstallRpk);
    }

    /**
     * get card client instance
     *
     * @return CardClient instance
     */
    public static CardClient getInstance() {
        // Double-checked locking on the class object; only the first caller builds the instance,
        // others just log.
        if (instance == null) {
            synchronized (CardClient.class) {
                if (instance == null) {
                    instance = new CardClient();
                } else {
                    CardLogger.i(TAG, "CardClient instance has been created by another thread");
                }
            }
        } else {
            CardLogger.i(TAG, "CardClient instance already exists");
        }
        return instance;
    }

    /**
     * 宿主恢复
     */
    public void resume() {
        synchronized (lock) {
            // Same recreate-then-queue pattern as the other public methods; the check and the
            // queueing happen under lock, so the message always goes to the thread just checked.
            if(taskThread == null || !taskThread.isAlive()){
                CardLogger.w(TAG, "Thread does not exist or has died when resume, recreate it");
                taskThread = new CardTaskThread();
            }
            taskThread.requestResume();
        }
    }

    /**
     * create card
     *
     * @param source   js cp
     * @param path     js path
     * @param appId    app id
     * @param listener card creation listener
     */
    public void createCard(
            final String source,
            final String path,
            final String appId,
            final CardListener listener) {
        synchronized (lock) {
            if(taskThread == null || !taskThread.isAlive()){
                CardLogger.w(TAG, "Thread does not exist or has died when createCard, recreate it");
                taskThread = new CardTaskThread();
            }
            // For example, the first call gets id 1 and the next 2; a null or empty appId is
            // replaced by defaultAppId.
            int requestId = cardIdGenerator.getAndIncrement();
            taskThread.requestCreateCard(new CreateCardRequest(requestId, source, path, ((appId == null || "".equals(appId)) ? defaultAppId : appId), listener));
        }
    }

    /**
     * destroy host and all created cards
     */
    public void destroy() {
        // Cards are destroyed on the calling thread before the service teardown is queued.
        destroyAllCards();
        synchronized (lock) {
            if(taskThread == null || !taskThread.isAlive()){
                CardLogger.w(TAG, "Thread does not exist or has died when destroy, recreate it");
                taskThread = new CardTaskThread();
            }
            taskThread.destroy();
        }
    }

    /**
     * destroy all created cards
     */
    public static void destroyAllCards() {
        // Destroys each card under the registry's class lock, then empties the registry; iteration
        // runs over the copy-on-write snapshot.
        synchronized (CardRegistry.class) {
            for (final Card card : CardRegistry.getCards()) {
                card.destroy();
            }
        }
        CardRegistry.clear();
    }

    /**
     * host application onPause
     */
    public void pause() {
        synchronized (lock) {
            if(taskThread == null || !taskThread.isAlive()){
                CardLogger.w(TAG, "Thread does not exist or has died when pause, recreate it");
                taskThread = new CardTaskThread();
            }
            taskThread.pause();
        }
    }

    /**
     * 安装卡片
     * @param pkg 包名
     * @param fileUri  文件 uri
     * @param versionCode 版本号
     * @param installListener  install listener
     */
    public void install(String pkg, String fileUri,int versionCode,InstallListener installListener) {
        synchronized (lock) {
            if(taskThread == null || !taskThread.isAlive()){
                CardLogger.d(TAG, "Thread does not exist or has died when install, recreate it");
                taskThread = new CardTaskThread();
            }
            // Parameters travel in the message's Bundle and the listener in obj; sendMessage
            // assigns the TASK_INSTALL code.
            final Message message = new Message();
            Bundle content = new Bundle();
            content.putString("pkg",pkg);
            content.putString("uri",fileUri);
            content.putInt("versionCode",versionCode);
            message.setData(content);
            message.obj = installListener;
            taskThread.sendMessage(message);

        }
    }


    public void setEngineStatusListener(EngineStatusListener listener) {
        StatusControl.setEngineStatusListener(listener);
    }


    /**
     * Queues setKeyguardListener onto the task thread; when called from ensureCardService on that
     * thread, it runs only after the current task finishes, and keyguardListener is read at that
     * moment.
     */
    private void transferKeyguardListener(final CardService cardService) {
        if(taskThread != null && taskThread.isAlive()){
            taskThread.post(new Runnable() {
                @Override
                public void run() {
                    CardLogger.w(TAG, "transferKeyguardListener  service:"
                            + cardService + " mKeyguardListener:" + keyguardListener);
                    if (cardService != null) {
                        cardService.setKeyguardListener(keyguardListener);
                    }
                }
            });
        }else {
            CardLogger.e(TAG,"transferKeyguardListener  mThread null ");
        }
    }

    /**
     * destroy all cards and schedule an engine update
     */
    void destroyForUpdate(EngineStatusListener listener) {
        // Cards are destroyed at once, while the service teardown is delayed by UPDATE_DELAY_TIME
        // through scheduleUpdate.
        destroyAllCards();
        synchronized (lock) {
            if(taskThread == null || !taskThread.isAlive()){
                CardLogger.w(TAG, "Thread does not exist or has died when destroyForUpdate, recreate it");
                taskThread = new CardTaskThread();
            }
            taskThread.scheduleUpdate(listener);
        }
    }

    /**
     *  check static init state
     */
    private static boolean isInitialized() {
        // Only engineState is checked, which init sets once; it says nothing about the service's
        // state.
        if (engineState != InitState.SUCCESS) {
            CardLogger.e(TAG, "Initialization failed");
            return false;
        }
        return true;
    }

    /**
     * initialize inner resources
     */
    private void initInternal(final Context context) {
        // Returns early when context is null or the service is already bound; a null application
        // context or a failed load leaves the state FAIL.
        if (context == null) {
            return;
        }
        synchronized (CardClient.class) {
            if(cardServiceState ==InitState.SUCCESS){
                CardLogger.w(TAG,"client has init");
                return;
            }
            CardLogger.i(TAG, "Init client");
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                cardServiceState = InitState.FAIL;
                CardLogger.e(TAG, "InitInternal failed! context's applicationContext is null");
                return;
            }

            if (!ensureCardService(applicationContext)) {
                CardLogger.e(TAG, "InitInternal failed! cardService loaded is null");
                return;
            }
            CardLogger.i(TAG, "InitInternal success!");
            return;
        }
    }


    /**
     * Loads and configures the service only when none is held: host id and version are set before
     * init. Returns false and sets cardServiceState to FAIL when no service could be loaded.
     */
    private static boolean ensureCardService(Context context) {
        if (cardService == null) {
            cardService = CardServiceLoader.load(context);
            if (cardService != null) {
                cardService.setHostAppId(hostAppId);
                cardService.setHostVersion(hostVersion);
                cardService.init(context, PackageInfoUtils.getCardPackageName(),hostInstallRpk);
            }
            // maybe the card service is null, keep code safety
            CardClient.getInstance().transferKeyguardListener(cardService);
        }
        if(cardService == null){
            cardServiceState = InitState.FAIL;
            return false;
        }else {
            return true;
        }
    }

    /**
     * adapt card listener
     */
    static class CardListenerAdapter implements VirtualCardListener {
        /**
         * Caller's listener; every callback is forwarded to it unchanged.
         */
        CardListener listener;

        public CardListenerAdapter(CardListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCreated(Card card) {
            // Registered before forwarding, so destroyAllCards still reaches the card even if the
            // caller's onCreated throws.
            CardRegistry.register(card);
            listener.onCreated(card);
        }

        @Override
        public boolean onUpdate() {
            return listener.onUpdate();
        }

        @Override
        public void onFailed(int code) {
            listener.onFailed(code);
        }

        @Override
        public void onReloadStart() {
            listener.onReloadStart();
        }

        @Override
        public void onReloadEnd() {
            listener.onReloadEnd();
        }
    }
}
