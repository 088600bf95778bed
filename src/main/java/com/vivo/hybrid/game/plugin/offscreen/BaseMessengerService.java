/*
 * Runs a bound Android service that hosts a game runtime rendering off screen and talks to a
 * client process through Messenger objects. Each incoming message passes through
 * serviceMessenger's handler, which records the sender's replyTo messenger and hands the message
 * to dispatchMessage. dispatchMessage parses launch requests, forwards surface, size, focus, touch
 * and lifecycle commands to the shared presenter, and routes extension data and answers to system
 * requests. Runtime events arrive through the listener methods and go back to the client through
 * sendToClient, as do feature requests made via send. Subclasses supply launchGame and
 * resetIdleTimer, and foreground mode follows the runtime's resume and pause.
 */
package com.vivo.hybrid.game.plugin.offscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.Toast;

import com.vivo.hybrid.common.diagnostics.CrashSdkManager;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.ad.AdManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.plugin.R;
import com.vivo.hybrid.game.plugin.helper.BlackHostChecker;
import com.vivo.hybrid.game.plugin.helper.GameInstallLauncher;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppResources;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.callback.RequestSender;
import com.vivo.hybrid.game.utils.callback.ResponseCallback;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMessengerService extends Service implements OffscreenListeners.Listener,
        RequestSender {
    private static final String TAG = "BaseMessengerService";

    /**
     * Codes the client sends in; dispatchMessage also handles the bare codes 1 to 4 and 6 to 10,
     * and the subclass intercepts 5.
     */
    private static final int CALL_MESSENGER = 11;
    private static final int CALL_SCREENSIZE = 12;
    private static final int CALL_TEXT = 13;
    private static final int CALL_EXT_INFO = 14;
    private static final int CALL_SYSTEM_CB = 15;

    /**
     * Codes for messages sent back to the client through replyMessenger.
     */
    private static final int REPLY_ON_RUNTIME_CREATED = 1;
    private static final int REPLY_ON_PACKAGE_INSTALL = 2;
    private static final int REPLY_ON_PACKAGE_INSTALL_FAILED = 3;
    private static final int REPLY_ON_RUNTIME_EXCEPTION = 4;
    private static final int REPLY_ON_PREVIEW = 5;
    private static final int REPLY_ON_SYSTEM_REQUEST_CB = 8;

    private static final String EXTRA_APP_ID = "extra_app_id";

    /**
     * Bundle keys read from client messages other than the launch request.
     */
    private static final String INTERNAL_EXTRA_SURFACE = "extra_surface";
    private static final String INTERNAL_EXTRA_WIDTH = "extra_width";
    private static final String INTERNAL_EXTRA_HEIGHT = "extra_height";
    private static final String INTERNAL_EXTRA_USE_APPLICATION_ID = "extra_application_id";
    private static final String INTERNAL_EXTRA_CHANNEL_INFO = "extra_channel_info";
    private static final String INTERNAL_EXTRA_KEEP_LIVE = "extra_keep_live";
    private static final String INTERNAL_EXTRA_OPEN_MENU = "extra_isopen_menu";
    private static final String INTERNAL_EXTRA_EVENT = "extra_event";
    private static final String INTERNAL_EXTRA_SYSTEM_REQUEST_CB = "callbackInfo";
    private static final String INTERNAL_EXTRA_SYSTEM_REQUEST_FEATURE = "feature";

    /**
     * Keys for bundles and JSON sent to or read from the client; EXTRA_KEY is both the
     * launch-request key and the key under which sendToClientText puts its text.
     */
    private static final String EXTRA_PREVIEW_APPID = "appId";
    private static final String EXTRA_PREVIEW_APPNAME = "appName";
    private static final String EXTRA_PREVIEW_ICON = "iconUrl";
    private static final String EXTRA_PREVIEW_ORIENTATION = "orientation";
    private static final String EXTRA_EXCEPTION = "exception";
    private static final String EXTRA_KEY = "gamekey";
    private static final String EXTRA_SOURCE_PACKAGE = "extra_source_package";
    private static final String EXTRA_SOURCE_APPID = "extra_source_app_id";
    private static final String EXTRA_SOURCE_TYPE = "extra_source_type";

    /**
     * Fields of the launch JSON giving the host view size, which is compared with the runtime's
     * stored host size before launching.
     */
    private static final String EXTRA_WIDTH = "extra_host_width";
    private static final String EXTRA_HEIGHT = "extra_host_height";
    private static final String EXTRA_CHANNEL_INFO = "extra_channel_info";
    private static final String EXTRA_EXTENSIBLE_INFO = "extensibleInfo";

    /**
     * Bundle keys for the feature requests that send forwards to the client.
     */
    private static final String EXTRA_OPT_FEATURE = "feature";
    private static final String EXTRA_OPT_ACTION = "action";
    private static final String EXTRA_OPT_PARAM = "params";

    private static final String NOTIFY_CHANNEL_ID = "hybrid_game_os_channel";

    private static final int FOREGROUND_SERVICE_ID = 1;

    /**
     * Set by the subclass when it creates or reuses the presenter.
     */
    GameInstallLauncher gameSession;
    Handler mainHandler;
    /**
     * The single game presenter shared by the message handler, the runtime callbacks and the
     * subclass; it stays null until launchGame creates one, so each dispatch branch checks it
     * first.
     */
    public GamePresenter presenter;
    /**
     * Guards startForegroundMode and stopForegroundMode so that repeated lifecycle calls do not
     * post or remove the notification twice.
     */
    private boolean isForeground = false;
    /**
     * Only ever set to true, by a pre_load_data_buried message; it is passed to the subclass when
     * it builds or updates the game session.
     */
    boolean isPreLoadMode = false;

    /**
     * Callbacks for outstanding feature requests, keyed by feature name; a new request for the
     * same feature replaces the old callback, and an answer does not remove it.
     */
    private HashMap<String, ResponseCallback> featureCallbacks = new HashMap<>();

    /**
     * Messenger of the latest client message; each incoming message overwrites it, so a message
     * without replyTo leaves it null and replies are dropped until the next message.
     */
    private Messenger replyMessenger;
    private ShieldAppResources shieldResources;

    /**
     * Last fold state seen by updateScreenSize; each launch request resets it to false, so the
     * next check compares against that value.
     */
    private boolean isFolded;

    /**
     * Binder handed to clients in onBind. The Handler has no explicit looper, so it runs on the
     * thread that builds the service, and every message goes through dispatchMessage, which lets
     * subclasses intercept codes.
     */
    Messenger serviceMessenger = new Messenger(new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Saved before dispatch so that replies made while this message is handled go to its
            // sender.
            replyMessenger = msg.replyTo;
            BaseMessengerService.this.dispatchMessage(msg);
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this service for runtime callbacks; onDestroy clears the registration.
        GameRuntime.getInstance().setOffscreenRuntimeListener(this);
        LogUtils.logInfo(TAG, "Service Started ---");
        mainHandler = new Handler(Looper.getMainLooper());
        // Runtime resume and pause switch foreground mode on and off through lifecycleListener.
        GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
        startForegroundMode();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Built before super so that getResources can hand out the wrapped resources as soon as
        // the base context exists.
        shieldResources = new ShieldAppResources(base.getResources());
        super.attachBaseContext(base);
    }

    @Override
    public Resources getResources() {
        // Falls back to the normal resources when shield-app mode is off or before
        // attachBaseContext has run.
        return (ShieldAppRealNameManager.getInstance().isShieldApp() && (shieldResources != null)) ?
                shieldResources : super.getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logInfo(TAG, "onConfigurationChanged...");
        updateScreenSize();
    }

    /**
     * Restarts native rendering when, on a vivo foldable, the value of isDeviceFoldAndScreenAsPad
     * changes; on other devices it does nothing. The new size takes the shorter real side as width
     * and the longer as height, swapped in landscape: real sides of 1916 and 2160 in landscape
     * give the runtime 2160 by 1916.
     */
    private void updateScreenSize() {
        if (GameScreenUtils.isVivoFoldable()) {
            boolean newFold = GameScreenUtils.isDeviceFoldAndScreenAsPad(this);
            if (newFold != isFolded) {
                LogUtils.logInfo(TAG, "折叠屏状态切换时进行重启");
                int screenWidth = Math.min(GameScreenUtils.getRealScreenWidth(this),
                                             GameScreenUtils.getRealScreenHeight(this));
                int screenHeight = Math.max(GameScreenUtils.getRealScreenWidth(this),
                                             GameScreenUtils.getRealScreenHeight(this));

                int newScreenWidth = GameRuntime.getInstance().isLand() ? screenHeight : screenWidth;
                int newScreenHeight = GameRuntime.getInstance().isLand() ? screenWidth : screenHeight;
                GameRuntime.getInstance().setScreenWidthHeight(newScreenWidth, newScreenHeight);
                Cocos2dxRenderer.nativeRestart(GameRuntime.getInstance().getScreenWidth(),
                        GameRuntime.getInstance().getScreenHeight());
            }
            // Stored even when unchanged so that the next call compares with the current state.
            isFolded = newFold;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logInfo(TAG, "Service onStartCommand --- ");
        // The system does not recreate the service by itself after killing it; clients bind to it
        // instead.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logInfo(TAG, "Service onBind --- ");
        return serviceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.logInfo(TAG, "Service onUnbind --- ");
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again after all clients have unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        // Kills the game first, then detaches from the runtime and leaves foreground mode.
        releasePresenter();
        GameRuntime.getInstance().removeLifecycleListener(lifecycleListener);
        GameRuntime.getInstance().setOffscreenRuntimeListener(null);
        stopForegroundMode();
        super.onDestroy();
        LogUtils.logInfo(TAG, "Service onDestroy ---");
    }

    /**
     * Routes one client message by its what code. Apart from the launch request and the two info
     * branches, every branch needs a presenter and otherwise ignores the message. The branches
     * that carry a bundle take msg.obj to be a Bundle.
     */
    protected void dispatchMessage(Message msg) {
        int what = msg.what;
        LogUtils.logInfo(TAG, "fromCallMessage presenter ---" + what);
        if (what == CALL_MESSENGER) {
            // Makes updateScreenSize compare against false once the new game's surface arrives.
            isFolded = false;
            // 启动游戏
            try {
                Bundle bundle = (Bundle) msg.obj;
                String jsonStr = null;
                if (bundle != null) {
                    jsonStr = bundle.getString(EXTRA_KEY);
                }
                LogUtils.logInfo(TAG, "fromCallMessage: gamekey: " + jsonStr);
                // An absent or empty gamekey string ends the request without any reply.
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String sourcePackage = jsonObject.optString(EXTRA_SOURCE_PACKAGE);
                    String sourceAppid = jsonObject.optString(EXTRA_SOURCE_APPID);
                    String sourceType = jsonObject.optString(EXTRA_SOURCE_TYPE);
                    String channelInfo = jsonObject.optString(EXTRA_CHANNEL_INFO);
                    String appId = jsonObject.optString(EXTRA_APP_ID);
                    CrashSdkManager.setPackageName(appId);
                    // A missing size becomes -1, which skips the size check below.
                    int width = jsonObject.optInt(EXTRA_WIDTH, -1);
                    int height = jsonObject.optInt(EXTRA_HEIGHT, -1);
                    int screenWidth = GameRuntime.getInstance().getHostWidth();
                    int screenHeight = GameRuntime.getInstance().getHostHeigth();

                    // Ad setup runs before the size check, so it happens even when the launch is
                    // refused.
                    initAdManager(sourcePackage, appId);

                    // Refuses the launch when both widths are known and the sums of width and
                    // height differ, so a rotated size still passes. For example, 1080 by 2400
                    // against a stored 2400 by 1080 gives 3480 both times and launches, while
                    // against 1440 by 3200 it gives 3480 against 4640 and reports -1002.
                    if (width > 0 && screenWidth > 0 && (width + height) != (screenWidth + screenHeight)) {
                        onPackageFailed(-1002, -1002);
                        resetIdleTimer();
                    } else {
                        GameRuntime.getInstance().setHostWidth(width, height);
                        launchGame(appId, sourcePackage, sourceType, channelInfo);
                    }
                    // Runs whether or not the launch went ahead; an unauthorized source later
                    // tears the game down.
                    authorizeAndInstall(sourcePackage, sourceAppid, sourceType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (what == CALL_TEXT) {
            if (presenter != null) {
                Bundle bundle = (Bundle) msg.obj;
                Surface surface = bundle.getParcelable(INTERNAL_EXTRA_SURFACE);
                int width = bundle.getInt(INTERNAL_EXTRA_WIDTH);
                int height = bundle.getInt(INTERNAL_EXTRA_HEIGHT);
                // Stores the new host size before the presenter sees the surface.
                GameRuntime.getInstance().setHostWidth(width, height);
                boolean menu = bundle.getBoolean(INTERNAL_EXTRA_OPEN_MENU, true);
                String applicationid = bundle.getString(INTERNAL_EXTRA_USE_APPLICATION_ID);
                String channelInfo = bundle.getString(INTERNAL_EXTRA_CHANNEL_INFO);
                boolean keepLive = bundle.getBoolean(INTERNAL_EXTRA_KEEP_LIVE, false);
                // The menu defaults to open and keep-alive defaults to off when the client leaves
                // them out.
                presenter.setShortcutInfo(channelInfo, keepLive, applicationid, menu);
                presenter.onSurfaceChanged(surface, width, height);
                // Checks the fold state once the new surface is in place.
                updateScreenSize();
            }
        } else if (what == 1) {
            if (presenter != null) {
                presenter.onStart();
            }
        } else if (what == 2) {
            if (presenter != null) {
                presenter.onResume();
            }
        } else if (what == 3) {
            if (presenter != null) {
                presenter.onPause();
            }
        } else if (what == 4) {
            if (presenter != null) {
                presenter.onExit();
            }
        } else if (what == 6) {
            if (presenter != null) {
                presenter.killGame();
            }
        } else if (what == CALL_SCREENSIZE) {
            Bundle bundle = (Bundle) msg.obj;
            if (presenter != null && bundle != null) {
                // A missing hasWindowFocus key reads as false.
                boolean hasFocus = bundle.getBoolean("hasWindowFocus");
                presenter.onFocusChanged(hasFocus);
            }
        } else if (what == 7) {
            Bundle bundle = (Bundle) msg.obj;
            if (presenter != null && bundle != null) {
                MotionEvent event = bundle.getParcelable(INTERNAL_EXTRA_EVENT);
                presenter.onTouchEvent(event);
            }
        } else if (what == 8) {
            if (presenter != null) {
                Bundle bundle = (Bundle) msg.obj;
                int width = bundle.getInt(INTERNAL_EXTRA_WIDTH);
                int height = bundle.getInt(INTERNAL_EXTRA_HEIGHT);
                GameRuntime.getInstance().setHostWidth(width, height);
                presenter.onTextureAvailable(width, height);
            }
        } else if (what == 9) {
            if (presenter != null) {
                Bundle bundle = (Bundle) msg.obj;
                int width = bundle.getInt(INTERNAL_EXTRA_WIDTH);
                int height = bundle.getInt(INTERNAL_EXTRA_HEIGHT);
                presenter.updateSize(width, height);
            }
        } else if (what == 10) {
            if (presenter != null) {
                // In all-game debug mode the game is killed right after this check.
                presenter.isRuntimeReady();
                if (DebugManager.getInstance().getIsAllGameDebug() &&
                        DebugManager.getInstance().isDebugMode()) {
                    presenter.killGame();
                }
            }
        } else if (what == CALL_EXT_INFO) {
            Bundle bundle = (Bundle) msg.obj;
            // The info is a JSON object with type and data strings, which go to
            // handleExtensibleInfo.
            String extensibleInfo = bundle.getString(EXTRA_EXTENSIBLE_INFO);
            if (!TextUtils.isEmpty(extensibleInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(extensibleInfo);
                    String type = jsonObject.optString("type");
                    String data = jsonObject.optString("data");
                    handleExtensibleInfo(type, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (what == CALL_SYSTEM_CB) {
            Bundle bundle = (Bundle) msg.obj;
            String extensibleInfo = bundle.getString(INTERNAL_EXTRA_SYSTEM_REQUEST_CB);
            String feature = bundle.getString(INTERNAL_EXTRA_SYSTEM_REQUEST_FEATURE);
            // An answer is dropped when either field is empty or when no callback is stored for
            // its feature.
            if (!TextUtils.isEmpty(extensibleInfo) && !TextUtils.isEmpty(feature)) {
                ResponseCallback responseCallback = featureCallbacks.get(feature);
                if (responseCallback != null) {
                    responseCallback.onResponse(extensibleInfo);
                }
            }
        }
    }

    /**
     * Sends a feature request to the client and stores the callback for the answer, which arrives
     * later as CALL_SYSTEM_CB. A null callback or an empty feature or API name sends nothing, and
     * the request only goes out if a client has already messaged, because sendToClient needs
     * replyMessenger.
     */
    @Override
    public void send(String feature, String apiName, String msg, ResponseCallback callback) {
        if (callback != null) {
            if (!TextUtils.isEmpty(feature) && !TextUtils.isEmpty(apiName)) {
                featureCallbacks.put(feature, callback);
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_OPT_FEATURE, feature);
                bundle.putString(EXTRA_OPT_ACTION, apiName);
                if (!TextUtils.isEmpty(msg)) {
                    bundle.putString(EXTRA_OPT_PARAM, msg);
                }
                sendToClient(REPLY_ON_SYSTEM_REQUEST_CB, bundle);
            }
        }
    }

    /**
     * 初始化广告sdk
     */
    private void initAdManager(String sourcePackage, String gamePackageName) {
        // Both package names are needed; otherwise the runtime modes stay as they are and the ad
        // SDK is not set up.
        if (TextUtils.isEmpty(gamePackageName) || TextUtils.isEmpty(sourcePackage)) {
            return;
        }
        // Marks the runtime as off-screen and not a browser before it initializes the ad SDK for
        // the game package.
        GameRuntime.getInstance().setOffscreenRenderMode(true);
        GameRuntime.getInstance().setIsBrowser(false);
        LogUtils.logInfo(TAG, " sourcePkg：" + sourcePackage + ", gamePkg:" + gamePackageName);
        AdManager.init(getApplicationContext(), gamePackageName, 1);
        VivoAdManager.getInstance().setDialogType(2);
    }

    /**
     * Asks BlackHostChecker whether the source may host the game; an empty source package skips
     * the check. The result arrives through the callback, which acts only on a refusal.
     */
    private void authorizeAndInstall(String sourcePackage, String sourceAppid, String sourceType) {
        if (TextUtils.isEmpty(sourcePackage)) {
            return;
        }
        BlackHostChecker.checkLegitimacy(getBaseContext(), sourcePackage,
                sourceAppid, sourceType, new BlackHostChecker.LegitimacyCallback() {
                    @Override
                    public void onResult(boolean isOk) {
                        if (!isOk) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("errorCode", -1003);
                                jsonObject.put("installStatus", -1003);
                                // Reports -1003 in both fields, in the same JSON shape that
                                // onPackageFailed uses.
                                sendToClientText(REPLY_ON_PACKAGE_INSTALL_FAILED, jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.os_service_unauthorized),
                                    Toast.LENGTH_SHORT).show();
                            // Waits 500 ms after the toast, then pauses, exits, destroys and kills
                            // the game, in that order; if no presenter exists by then, only the
                            // reply and the toast happen.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //关闭游戏
                                    if (presenter != null) {
                                        presenter.onPause();
                                        presenter.onExit();
                                        presenter.onDestroy();
                                        presenter.killGame();
                                    }
                                }
                            }, 500);
                        }
                    }
                });
    }


    /**
     * Forwards preview data to the client as REPLY_ON_PREVIEW, under the same keys that
     * onPackageReady uses.
     */
    @Override
    public void onPreviewInfo(String appId, String appName, String iconPath, String orientation) {
        LogUtils.logWarning(TAG, "onPreviewInfo");
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PREVIEW_APPID, appId);
        bundle.putString(EXTRA_PREVIEW_APPNAME, appName);
        bundle.putString(EXTRA_PREVIEW_ICON, iconPath);
        bundle.putString(EXTRA_PREVIEW_ORIENTATION, orientation);
        sendToClient(REPLY_ON_PREVIEW, bundle);
    }

    @Override
    public void onBlackScreenFeedback() {
    }

    @Override
    public void onBlackScreenRecovery() {
    }

    @Override
    public void onSnapshot(Bitmap result) {
        LogUtils.logWarning(TAG, "onSnapshotCb");
    }

    /**
     * Tells the client the package is ready, with the same bundle shape as onPreviewInfo but the
     * code REPLY_ON_PACKAGE_INSTALL.
     */
    @Override
    public void onPackageReady(String appId, String appName, String iconUrl, String orientation) {
        LogUtils.logWarning(TAG, "onPackageInstalled");
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PREVIEW_APPID, appId);
        bundle.putString(EXTRA_PREVIEW_APPNAME, appName);
        bundle.putString(EXTRA_PREVIEW_ICON, iconUrl);
        bundle.putString(EXTRA_PREVIEW_ORIENTATION, orientation);
        sendToClient(REPLY_ON_PACKAGE_INSTALL, bundle);
    }

    /**
     * Packs both codes into a JSON string sent under EXTRA_KEY with
     * REPLY_ON_PACKAGE_INSTALL_FAILED; a JSON error only prints a trace and sends nothing.
     */
    @Override
    public void onPackageFailed(int finalcode, int realcode) {
        LogUtils.logWarning(TAG, "onPackageInstalledFailed");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorCode", finalcode);
            jsonObject.put("installStatus", realcode);
            sendToClientText(REPLY_ON_PACKAGE_INSTALL_FAILED, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the exception into the bundle as a Serializable; a null exception still sends the code,
     * with an empty bundle.
     */
    @Override
    public void onError(Exception exception) {
        LogUtils.logError(TAG, "onRuntimeException", exception);
        Bundle bundle = new Bundle();
        if (exception != null) {
            bundle.putSerializable(EXTRA_EXCEPTION, exception);
        }
        sendToClient(REPLY_ON_RUNTIME_EXCEPTION, bundle);
    }

    /**
     * Does nothing unless the flag is true; otherwise it tells the client the runtime exists and
     * marks rendering finished.
     */
    @Override
    public void onRuntimeCreated(boolean dirMBThan) {
        if (!dirMBThan) {
            return;
        }
        LogUtils.logWarning(TAG, "onRuntimeCreated");
        sendToClientText(REPLY_ON_RUNTIME_CREATED, "onRuntimeCreated");
        if (presenter != null) {
            presenter.onRenderFinished();
        }
    }

    /**
     * A refresh only marks rendering finished on the presenter and sends no reply to the client.
     */
    @Override
    public void onRuntimeRefresh() {
        if (presenter != null) {
            presenter.onRenderFinished();
        }
    }

    @Override
    public void onRuntimeReady() {
        if (presenter != null) {
            presenter.recordRenderTime();
        }
    }

    @Override
    public void onRuntimeDestoryed() {
        LogUtils.logWarning(TAG, "onRuntimeDestoryed");
    }

    /**
     * Kills the game if a presenter was created; the presenter reference itself is kept.
     */
    private void releasePresenter() {
        LogUtils.logWarning(TAG, "serviceDestroy");
        if (presenter != null) {
            presenter.killGame();
        }
    }

    /**
     * Called when a launch is refused because of size, and by the subclass after a launch, to
     * restart idle tracking.
     */
    protected abstract void resetIdleTimer();

    /**
     * Creates or reuses the presenter for the parsed request; the subclass decides the outcome and
     * reports it.
     */
    protected abstract void launchGame(String appId, String sourcePkg, String sourceType, String sourceChannel);

    /**
     * 处理客户端下发的扩展信息
     */
    public void handleExtensibleInfo(String type, String data) {
        // Handles one extension type at a time. Unknown types are ignored, and any exception,
        // including bad JSON in data, is logged and swallowed.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        try {
            if (type.equals("union_ext_info")) {
                // The data string is stored as it is.
                GameRuntime.getInstance().setUnionAccountInfo(data);
            } else if (type.equals("pre_load_data_buried")) {
                JSONObject jsonObject = new JSONObject(data);
                String isPreLoadMode = jsonObject.optString("isPreLoadMode", "-1");
                // Only the string "1" turns preload mode on; any other value, or none, leaves it
                // unchanged.
                if (isPreLoadMode.equals("1")) {
                    this.isPreLoadMode = true;
                }
            } else if (type.equals("report_single_data_buried")) {
                JSONObject jsonObject = new JSONObject(data);
                String eventId = jsonObject.optString("eventid");
                Map<String, String> params = CommonHelper.jsonToMap(jsonObject.optJSONObject("params"));
                params = addCommonParams(params);
                int delay = jsonObject.optInt("delay", -1);
                // Only a delay of exactly 1 passes true; a missing delay reads as -1 and passes
                // false.
                GameReportHelper.reportSingle(this, eventId, params, delay == 1 ? true : false);
            } else if (type.equals("report_trace_data_buried")) {
                JSONObject jsonObject = new JSONObject(data);
                // A missing traceType reads as 0.
                int traceType = jsonObject.optInt("traceType");
                String eventId = jsonObject.optString("eventid");
                Map<String, String> params = CommonHelper.jsonToMap(jsonObject.optJSONObject("params"));
                params = addCommonParams(params);
                int delay = jsonObject.optInt("delay", -1);
                GameReportHelper.reportTrace(this, traceType, eventId, params, delay == 1 ? true : false);
            } else if (type.equals("report_monitor_data_buried")) {
                JSONObject jsonObject = new JSONObject(data);
                String eventId = jsonObject.optString("eventid");
                // Missing times read as 0.
                long startTime = jsonObject.optLong("startTime");
                long duration = jsonObject.optLong("duration");
                Map<String, String> params = CommonHelper.jsonToMap(jsonObject.optJSONObject("params"));
                params = addCommonParams(params);
                int delay = jsonObject.optInt("delay", -1);
                GameReportHelper.reportMonitor(this, eventId, startTime, duration, params, delay == 1 ? true : false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError(TAG, "", e);
        }
    }

    /**
     * 加通用参数：来源包名&&来源类型
     */
    private Map<String, String> addCommonParams(Map<String, String> params) {
        // Fills the given map in place, or a new map when the params object is missing, adding
        // launch_by_os as "true" and the start source's package and type when a source is known.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("launch_by_os", "true");
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        return params;
    }


    /**
     * 回调到客户端
     */
    protected void sendToClient(int what, Bundle replyData) {
        // Drops the reply when no client has messaged yet.
        if (replyMessenger == null) {
            return;
        }
        try {
            // A RemoteException, such as one from a client process that has died, is printed and
            // the reply is lost.
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = replyData;
            replyMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the text in a bundle under EXTRA_KEY, the same key clients use for the launch JSON.
     */
    protected void sendToClientText(int what, String extra) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY, extra);
        sendToClient(what, bundle);
    }

    /**
     * 进入前台服务
     */
    private void startForegroundMode() {
        // Called from onCreate and on each runtime resume; the flag keeps it from running twice in
        // a row.
        if (isForeground) {
            return;
        }
        isForeground = true;
        // On Android 8 and later the channel must exist before a notification can use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_ID,
                    getString(R.string.os_channel_name), NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // The runtime learns the foreground state before startForeground posts the notification.
        GameRuntime.getInstance().setIsServiceForeground(isForeground);
        startForeground(FOREGROUND_SERVICE_ID, createNotification());
    }

    /**
     * 退出前台服务
     */
    private void stopForegroundMode() {
        // Called on runtime pause and in onDestroy; passing true removes the notification as well.
        if (!isForeground) {
            return;
        }
        isForeground = false;
        GameRuntime.getInstance().setIsServiceForeground(isForeground);
        stopForeground(true);
    }

    /**
     * Builds the foreground notification; tapping it starts this same concrete service class
     * through a PendingIntent.
     */
    private Notification createNotification() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, getClass().getName()));
        // FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later require on a
        // PendingIntent.
        PendingIntent pi = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.os_channel_title))
                .setContentText(getString(R.string.os_channel_content))
                .setTicker(getString(R.string.os_channel_title))
                .setContentIntent(pi)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // On Android 8 and later the plugin's own small icon is used, with a summary icon in the
        // extras; earlier versions use the app icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSmallIcon(R.drawable.hybrid_notify_small_icon);
            Bundle bundle = new Bundle();
            bundle.putInt("vivo.summaryIconRes", R.drawable.hybrid_notify_summary_icon);
            builder.setExtras(bundle);
        } else {
            builder.setSmallIcon(getApplicationInfo().icon);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFY_CHANNEL_ID);
        }
        Notification notification = builder.build();
        // Sets the auto-cancel flag on the built notification as well as through the builder.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * Ties foreground mode to the runtime, keeping the service in the foreground while the runtime
     * is resumed and out of it while the runtime is paused.
     */
    private LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onResume() {
            startForegroundMode();
        }

        @Override
        public void onPause() {
            stopForegroundMode();
        }
    };

}
