/*
 * Shared keys and codes for the Messenger exchange between GameDistributionManager and
 * GameDistributionService. MSG_ values are requests sent to the service, and MESSAGE_ values are
 * replies handled by the manager's Handler. The EXTRA_ keys name the Bundle entries that carry the
 * app name, codes and payloads. Several groups reuse the same small integers, so a value only has
 * meaning together with the message it travels in.
 */
package com.vivo.hybrid.game.runtime.distribution;

public class GameDistributionContants {
    public static final String EXTRA_MSG_UPDATE_CODE = "msgUpdateCode";
    public static final String EXTRA_DOWNLOAD_PROCESS = "EXTRA_DOWNLOAD_PROCESS";
    public static final String EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME";
    public static final String EXTRA_PACKAGE_IS_SUB = "EXTRA_PACKAGE_IS_SUB";
    public static final String EXTRA_PACKAGE_IS_ALL_SUB_PROGRESS = "EXTRA_IS_ALL_SUB_PROGRESS"; // 下载进度回调：区分进度是主包+小包累加还是单独小包
    public static final String EXTRA_PACKAGE_CACHE_SUB_SIZE = "EXTRA_PACKAGE_CACHE_SUB_SIZE"; // 下载进度回调：主包+所有小包的总大小之和
    public static final String EXTRA_PACKAGE_SUB_SIZE = "EXTRA_PACKAGE_SUB_SIZE"; // 下载进度回调：小包大小
    public static final String EXTRA_PACKAGE_SUB_NAME = "EXTRA_PACKAGE_SUB_NAME"; // 下载进度回调：小包名字

    /**
     * Action of the progress broadcast built in
     * GameDistributionManager.sendDownloadProgressBroadcast with EXTRA_PACKAGE_NAME and
     * EXTRA_DOWNLOAD_PROCESS, limited to this app's package.
     */
    public static final String ACTION_DOWNLOAD_UPDATE = "android.intent.action.GAME_DOWNLOAD_UPDATE";

    /**
     * Reply types; the manager reads the Bundle from msg.obj for MESSAGE_INSTALL_RESULT but from
     * msg.getData() for the other two.
     */
    public static final int MESSAGE_INSTALL_RESULT = 1;
    public static final int MESSAGE_PREVIEW_INFO = 2;
    public static final int MESSAGE_UPDATE = 3;

    /**
     * Status codes handed to InstallStatusListener.onInstallResult; CODE_INSTALL_OK is 0, and the
     * list has no code 6.
     */
    public static final int CODE_INSTALLING = 1;
    public static final int CODE_INSTALL_OK = 0;
    public static final int CODE_INSTALL_ERROR = 2;
    public static final int CODE_INSTALL_TIMEOUT = 3;
    public static final int CODE_INSTALL_UNKNOWN = 4;
    public static final int CODE_INSTALL_CANCEL = 5;

    public static final int CODE_INSTALL_STREAM = 7;
    public static final int CODE_PLUGIN_INSTALLING = 8;
    public static final int CODE_MANIFEST_INSTALL_OK = 9;
    public static final int CODE_SUBPKG_INSTALL_OK = 10;
    public static final int CODE_SUBPKG_INSTALL_FAIL = 11;

    /**
     * Update-check codes sit in the 20s, apply-update download codes in the 30s and apply-update
     * install codes in the 40s, so none collide with the install codes above.
     */
    public static final int CODE_CHECK_UPDATE_DEFAULT = 20;
    public static final int CODE_CHECK_UPDATING = 21;
    public static final int CODE_CHECK_UPDATE_HAS_UPDATE = 22;
    public static final int CODE_CHECK_UPDATE_NO_UPDATE = 23;
    public static final int CODE_CHECK_UPDATE_FAIL = 24;

    public static final int CODE_APPLY_UPDATE_DEFAULT = 30;
    public static final int CODE_APPLY_UPDATING = 31;
    public static final int CODE_APPLY_UPDATE_DOWNLOAD_OK = 32;
    public static final int CODE_APPLY_UPDATE_DOWNLOAD_FAIL = 33;
    public static final int CODE_APPLY_UPDATE_INSTALL_DEFAULT = 40;
    public static final int CODE_APPLY_UPDATE_INSTALLING = 41;
    public static final int CODE_APPLY_UPDATE_INSTALL_OK = 42;
    public static final int CODE_APPLY_UPDATE_INSTALL_FAIL = 43;

    public static final String EXTRA_APP = "app";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_PREVIEW_INFO = "previewInfo";
    /* 标识是否是后台静默更新触发的这次调用 */
    public static final String EXTRA_IS_BACKGROUND = "isBackground";
    public static final String EXTRA_UPDATE_TAG = "updating";
    public static final String EXTRA_UPDATE_STATUS = "updateStatus";

    /**
     * Requests to the service. The manager attaches its reply Messenger for MSG_CHECK_UPDATE,
     * MSG_APPLY_UPDATE and a MSG_SET_LISTENER that registers a listener, but not for install,
     * cancel or plugin requests.
     */
    public static final int MSG_SET_LISTENER = 1;
    public static final int MSG_SCHEDULE_INSTALL = 2;
    public static final int MSG_CANCEL_INSTALL = 3;
    public static final int MSG_SCHEDULE_INSTALL_GAME_PLUGIN = 4;
    public static final int MSG_CHECK_UPDATE = 5;
    public static final int MSG_APPLY_UPDATE = 6;
    public static final int MSG_APPLY_UPDATE_INSTALL = 7;

    /**
     * Values of GameDistributionManager.mBindStatus; a bind starts only from UNBIND, and BINDING
     * blocks repeat binds until the connection callback sets BOUND.
     */
    public static final int SERVICE_STATUS_UNBIND = 0;
    public static final int SERVICE_STATUS_BINDING = 1;
    public static final int SERVICE_STATUS_BOUND = 2;

    /**
     * Fixed progress fractions, rising from 0.1 to 1.0.
     */
    public static final float STREAM_DOWNLOAD_INSTALL_INIT = 0.1f;
    public static final float STREAM_DOWNLOAD_INSTALL_MANIFEST = 0.8f;
    public static final float STREAM_DOWNLOAD_INSTALL_SUCCESS = 1.0f;

    /**
     * Results of GameDistributionManager.getAppStatus, where only READY makes isAppReady true.
     */
    public static final int APP_STATUS_NONE = 0;
    public static final int APP_STATUS_UPDATE = 1;
    public static final int APP_STATUS_READY = 2;
}
