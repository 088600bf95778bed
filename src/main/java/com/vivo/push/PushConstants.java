/*
 * Gathers the constants the push code shares: intent actions, extra keys, command and method
 * codes, message-type, status and error codes, preference and table names, and content URIs built
 * from one authority. The four Uri fields are created by Uri.parse when the class initializes; the
 * rest are compile-time constants. The only logic is a pair of lookups between seven command codes
 * and their method-name strings, each the inverse of the other, so both must change together. Int
 * codes from different groups reuse numbers, so a value only means something beside the key it
 * came with.
 */
package com.vivo.push;

import android.net.Uri;

public class PushConstants {
    public static final String ACCOUNT_CLIENTS = "account_clients";
    public static final String ACTION_CLIENT_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String ACTION_LOG_STATUS_CHANGED = "android.vivo.bbklog.action.CHANGED";
    /**
     * ACTION_RECEIVE, ACTION_METHOD and ACTION_PUSH_SERVICE all start with the
     * PUSH_ENGINE_PACKAGE_NAME text followed by ".action.", but they are written as literals, so
     * editing that package constant does not update them; ACTION_CLIENT_RECEIVE uses a different
     * prefix.
     */
    public static final String ACTION_METHOD = "com.vivo.pushservice.action.METHOD";
    public static final String ACTION_PUSH_SERVICE = "com.vivo.pushservice.action.PUSH_SERVICE";
    public static final String ACTION_RECEIVE = "com.vivo.pushservice.action.RECEIVE";
    public static final String ALIAS_TAG = "ali/";
    public static final String APP_TYPE_HYBRID = "vivo-hybrid";
    public static final String AUTHORITY = "com.vivo.push.sdk.service.SystemPushConfig";
    /**
     * Command codes fill 1000 to 1010 and 2000 to 2016, with every number used exactly once. The
     * fields are sorted by name, not value, so check both blocks before picking a new number. Only
     * 2002 to 2008 have method-name strings, through getMethodByCommandKey.
     */
    public static final int COMMAND_BIND_ALIAS = 2002;
    public static final int COMMAND_BIND_APP = 2006;
    public static final int COMMAND_BIND_SYSTEM = 1000;
    public static final int COMMAND_BIND_SYSTEM_ACCOUNT = 1001;
    public static final int COMMAND_BIND_TAG = 2004;
    public static final int COMMAND_CONNECT = 1004;
    /**
     * Lies outside both command blocks, which lets getCommandKeyByMethod return it to mean that no
     * command matched.
     */
    public static final int COMMAND_DEFAULT = 0;
    public static final int COMMAND_DISPATCHER = 2015;
    public static final int COMMAND_KILL = 2010;
    public static final int COMMAND_MODE = 2011;
    public static final int COMMAND_MSG_ARRIVE = 2013;
    public static final int COMMAND_ON_DISPATCHER_RECEIVE = 2016;
    public static final int COMMAND_PACKAGE_ADDED = 1006;
    public static final int COMMAND_PACKAGE_REMOVED = 1007;
    public static final int COMMAND_PACKAGE_REPLACED = 1008;
    public static final int COMMAND_PING = 1009;
    public static final int COMMAND_PUSH_DEBUG = 2014;
    public static final int COMMAND_PUSH_VERSION_CHECK = 2000;
    public static final int COMMAND_REGISTER_CLIENT = 1003;
    public static final int COMMAND_REPORTOR = 2012;
    public static final int COMMAND_RESET = 2009;
    public static final int COMMAND_RETRY = 1005;
    public static final int COMMAND_STOP_SERVICE = 2008;
    public static final int COMMAND_SYNC = 1010;
    public static final int COMMAND_UNBIND_ALIAS = 2003;
    public static final int COMMAND_UNBIND_APP = 2007;
    public static final int COMMAND_UNBIND_SYSTEM_ACCOUNT = 1002;
    public static final int COMMAND_UNBIND_TAG = 2005;
    public static final int COMMAND_UPDATE_CONNECT_CONFIG = 2001;

    public static final int COVER_SHOW_CODE = 1;
    public static final int COVER_UNSHOW_CODE = 2;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The long type keeps sums of many days from overflowing
     * an int, whose maximum is about 24.8 days in milliseconds.
     */
    public static final long DAY_MILLIS = 86400000;
    public static final String DEFAULT_SP_NAME = "com.vivo.push";
    /**
     * EXTRA_APP_ID and META_APP_ID are the same string "app_id", and EXTRA_EVENT_TYPE and
     * PARAM_KEY_TYPE are both "type", so a bundle or map written under one key is read back by the
     * other.
     */
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_APP_TYPE = "app_type";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_CLIENT_PKGNAME = "client_pkgname";
    public static final String EXTRA_CLIENT_TOKEN = "client_token";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CONTENT_RES = "content_res";
    public static final String EXTRA_DISPLAY_TYPE = "dtp";// 展示类型
    public static final String EXTRA_ERROR = "error_msg";
    public static final String EXTRA_EVENT_TYPE = "type";
    public static final String EXTRA_JOB_DEAD_TIME = "job_dead_time";
    public static final String EXTRA_JOB_ID = "job_id";
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_NOTIFY_MSG_ID = "messageID";
    public static final String EXTRA_NOTIFY_NEW_MSG_ID = "newMessageID";
    public static final String EXTRA_PING_GAP = "ping_gap";
    public static final String EXTRA_PUBLISH = "pub";
    public static final String EXTRA_PUBLISH_BODY = "pub_body";
    public static final String EXTRA_REQ_ID = "req_id";
    public static final String EXTRA_REQ_STATUS = "req_status";
    public static final String EXTRA_RETRY_CODE = "retry_code";
    public static final String EXTRA_SHOW_REPORT_TYPE = "srt";
    public static final String EXTRA_STATUS_CODE = "status_msg_code";
    public static final String EXTRA_STOP_SERVICE_FLAG = "extra_stop_service_flag";
    public static final String EXTRA_SVER = "sver";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_TAGS_LIST = "tags_list";
    /**
     * FREQUENCY_COUNT and LASTREFRESHTIME repeat PRE_INTENT_KEY's text as literals rather than
     * concatenating it, so they do not follow a change to PRE_INTENT_KEY; LASTREFRESHTIME equals
     * PRE_INTENT_KEY + "LASTREFRESHTIME".
     */
    public static final String FREQUENCY_COUNT = "com.evmerel.push.ikey..frequency_";

    public static final String KEY_DISPATCH_AREA = "key_dispatch_area";
    public static final String KEY_DISPATCH_EVVIRONMENT = "key_dispatch_environment";
    public static final String LASTREFRESHTIME = "com.evmerel.push.ikey.LASTREFRESHTIME";
    /**
     * Each *_V1 meta key is the plain key prefixed with DEFAULT_SP_NAME and a dot, for example
     * "api_key" and DEFAULT_SP_NAME + ".api_key". These are also literals, not concatenation, so
     * the two must be kept in step by hand.
     */
    public static final String META_API_KEY = "api_key";
    public static final String META_API_KEY_V1 = "com.vivo.push.api_key";
    public static final String META_APP_ID = "app_id";
    public static final String META_APP_ID_V1 = "com.vivo.push.app_id";
    public static final String META_SDK_VERSION = "sdk_version";
    public static final String META_SDK_VERSION_V1 = "com.vivo.push.sdk_version";

    /**
     * The METHOD_ names come in two kinds. Seven of the String ones pair with commands 2002 to
     * 2008 in the lookups below, while METHOD_MSG_PUBLISH pairs with none. The int ones (1 to 12,
     * 20, 100, 101) have their own numbering, which no command code shares.
     */
    public static final String METHOD_ALIAS_BIND = "method_alias_bind";
    public static final String METHOD_ALIAS_UNBIND = "method_alias_unbind";
    public static final int METHOD_CHANGE_NETPERMISSION = 100;
    public static final int METHOD_DEL_TAGS = 2;
    public static final int METHOD_INIT = 101;
    public static final String METHOD_MSG_PUBLISH = "method_msg_publish";
    public static final int METHOD_ON_BIND = 10;
    public static final int METHOD_ON_CHANGE_STATUS = 12;
    public static final int METHOD_ON_CLEAR_CACHE = 9;
    public static final int METHOD_ON_LISTTAG = 8;
    public static final int METHOD_ON_LOG = 7;
    public static final int METHOD_ON_MESSAGE = 3;
    public static final int METHOD_ON_NOTIFICATION_ARRIVED = 4;
    public static final int METHOD_ON_NOTIFICATION_ON_CLICK = 5;
    public static final int METHOD_ON_PUBLISH = 6;
    public static final int METHOD_ON_UNBIND = 11;
    public static final int METHOD_ON_UNDO_MSG = 20;
    public static final String METHOD_PUSH_STOP = "method_stop";
    public static final String METHOD_SDK_BIND = "method_sdk_bind";
    public static final String METHOD_SDK_UNBIND = "method_sdk_unbind";
    public static final int METHOD_SET_TAGS = 1;
    public static final String METHOD_TAG_BIND = "method_tag_bind";
    public static final String METHOD_TAG_UNBIND = "method_tag_unbind";

    public static final long MIN_SUPPROT_POSITIVE_SHOW_FULL = 1400;
    public static final long MIN_SUPPROT_POSITIVE_SHOW_GRAY = 1340;
    /**
     * Message-type codes sit in 1 to 9, 1000 to 1061 and 2101 to 2122. The run 1011 to 1029 lies
     * between ReportRegionUnShowOne's 1010 and 1030, and 2101 to 2122 lies between
     * ReportRegionUnShowTwo's MSG_TYPE_REACT_HIGH 2100 and MSG_TYPE_HIGT 3000, so the number
     * chosen for a new code sets where it falls relative to those values.
     */
    public static final int MSG_TYPE_ACTIVE_CLIENT_TYPE_MISMATCH = 2109;
    public static final int MSG_TYPE_APP_SHIELD_CHANGE = 7;
    public static final int MSG_TYPE_APP_TYPE_DISMATCH = 1029;
    public static final int MSG_TYPE_CANCEL_BY_UNSUBSCRIBE = 2105;
    public static final int MSG_TYPE_CLIENT_NOTIFICATION_INFO_IS_EMPTY = 1027;
    public static final int MSG_TYPE_CLIENT_SDK_UNSUPPORT_OPEN_ACTIVITY = 1023;
    public static final int MSG_TYPE_CONNECT_TIMEOUT = 5;
    public static final int MSG_TYPE_ENCRYPT_FAIL = 1012;
    public static final int MSG_TYPE_GENERATE_FAIL = 1011;
    public static final int MSG_TYPE_HANDLE_MSG_FAIL = 1014;
    public static final int MSG_TYPE_HEARTBEAT_TIMEOUT = 3;
    public static final int MSG_TYPE_MISMATCHING = 1013;
    public static final int MSG_TYPE_MISMATCHING_BEFORE_SEND = 1022;
    public static final int MSG_TYPE_MISMATCH_ACCOUNT = 2111;
    public static final int MSG_TYPE_MISMATCH_APK_VERSION = 2114;
    public static final int MSG_TYPE_MISMATCH_BUILD_NUMBER = 2110;
    public static final int MSG_TYPE_MISMATCH_CANT_FAKE = 2116;
    public static final int MSG_TYPE_MISMATCH_NOT_PUSHSERVICE = 2115;
    public static final int MSG_TYPE_MISMATCH_NO_APK_INFO = 2113;
    public static final int MSG_TYPE_MISMATCH_SDK_VERSION = 2112;
    public static final int MSG_TYPE_MISMATCH_UNKNOWN_MSG_TYPE = 2117;
    public static final int MSG_TYPE_MSG_ONLINE_REPORT = 6;
    public static final int MSG_TYPE_NOSDK_SHOW_UNMATCH = 2119;
    public static final int MSG_TYPE_NOTIFICATION_BLOCKED_BY_USER = 2120;
    public static final int MSG_TYPE_NOTIFICATION_CHANNEL_CLOSED = 2121;
    public static final int MSG_TYPE_NOTIFICATION_CLOSED = 2104;
    public static final int MSG_TYPE_NOTIFICATION_INFO_IS_EMPTY = 1024;
    public static final int MSG_TYPE_NOTIFICATION_NOT_SUPPORT = 2103;
    public static final int MSG_TYPE_NOTIFICATION_OUTTIME = 2102;
    public static final int MSG_TYPE_NOTIFICATION_SYSTEM_ERROR = 2122;
    public static final int MSG_TYPE_NOTIFICATION_TYPE_DISMATCH = 2101;
    public static final int MSG_TYPE_NOTIFY = 2;
    public static final int MSG_TYPE_NOT_IN_WINDOW_PERIOD = 1017;
    public static final int MSG_TYPE_NOT_SHOW_BY_ABE = 1019;
    public static final int MSG_TYPE_NO_NETWORK_PERMISSION = 1016;
    public static final int MSG_TYPE_OPERATION_REPORT = 9;
    public static final int MSG_TYPE_PKG_NAME_EMPTY = 2108;
    public static final int MSG_TYPE_RECONNECT_ERROR = 1061;
    public static final int MSG_TYPE_SCENE_UNSACRAFY_ON_END = 2118;
    public static final int MSG_TYPE_SDK_COMMAND_DISMATCH = 1028;
    public static final int MSG_TYPE_SHIELD_INFO_REPORT = 8;
    public static final int MSG_TYPE_SMARTHEART_CONFIG = 1060;
    public static final int MSG_TYPE_SUBSCRIBE_INFO_EMPTY = 2107;
    public static final int MSG_TYPE_SYSTEM_NOT_SUPPORT = 1015;
    public static final int MSG_TYPE_TCP_TIMEOUT = 4;
    public static final int MSG_TYPE_TEST_CLOSE_NOTIFY = 1020;
    public static final int MSG_TYPE_TEST_CONNECT_ERROR = 1050;
    public static final int MSG_TYPE_TEST_ERROR_NOTIFY = 1040;
    public static final int MSG_TYPE_TEST_NOTIFY_CLICK = 1030;
    public static final int MSG_TYPE_TEST_NOTIFY_INFO_EMPTY = 1018;
    public static final int MSG_TYPE_TEST_NOT_NEWPUSH_SERVICE = 1002;
    public static final int MSG_TYPE_TEST_RECONNECT = 1003;
    public static final int MSG_TYPE_TEST_REGISTER = 1000;
    public static final int MSG_TYPE_TEST_REMOVE_NOTIFY = 1005;
    public static final int MSG_TYPE_TEST_REPLACE_NOTIFY = 1010;
    public static final int MSG_TYPE_TEST_REREGIST = 1001;
    public static final int MSG_TYPE_TEST_SETTINGS = 1004;
    public static final int MSG_TYPE_TEST_VERTIFY_NOTIFY = 1021;
    public static final int MSG_TYPE_TRANS = 1;
    public static final int MSG_TYPE_UNDO = 1031;
    public static final int MSG_TYPE_UNSUPPORT_APP_TYPE = 1026;
    public static final int MSG_TYPE_UNSUPPORT_HYBRID_PENETRATE = 2106;
    public static final int MSG_TYPE_UNSUPPORT_MESSAGE_BIZ_TYPE = 1025;
    public static final int MSG_TYPE_WAVE_SO_LOAD_FAILED = 1006;

    public static final String NEW_NOTIFICATION_SHOW_REPORT = "1";
    /**
     * OPERATE_ codes 1000 to 1005 reuse numbers from the COMMAND_ and MSG_TYPE_TEST_ codes. For
     * example, 1000 is also COMMAND_BIND_SYSTEM and MSG_TYPE_TEST_REGISTER, so these ints cannot
     * be told apart by value alone.
     */
    public static final int OPERATE_ERROR_BLACKLIST = 1004;
    public static final int OPERATE_ERROR_COUNT = 1001;
    public static final int OPERATE_ERROR_FREQUENCY = 1002;
    public static final int OPERATE_ERROR_NONE_PUSH = 1005;
    public static final int OPERATE_ERROR_TIMEOUT = 1003;
    public static final int OPERATE_NORMAL = 1000;
    public static final String PACKAGE_NAME = "package_name";
    public static final String PARAM_KEY_PACKAGE = "ap";
    public static final String PARAM_KEY_PLATFORM = "platform";
    public static final String PARAM_KEY_REMOTE_APPID = "remoteAppId";
    public static final String PARAM_KEY_TYPE = "type";
    /**
     * This is an int while SDK_VERSION is a long; comparing them widens 290 to a long, and the
     * current SDK_VERSION of 309 is above it.
     */
    public static final int PENETRATE_MIN_SUPPORT_VERSION = 290;
    public static final String PRE_INTENT_KEY = "com.evmerel.push.ikey.";
    public static final String PUSHTAG_TAG = "tag/";
    public static final String PUSH_BACK_UP = "com.vivo.pushservice.back_up";
    public static final String PUSH_COMMAND_OPENSERVICE_CLASS = "com.vivo.push.sdk.service.CommandClientService";
    public static final String PUSH_COMMAND_SERVICE_CLASS = "com.vivo.push.sdk.service.CommandService";
    public static final String PUSH_ENGINE_PACKAGE_NAME = "com.vivo.pushservice";
    public static final int PUSH_INIT_ERROR = 102;

    public static final String PUSH_SERVICE_CLASS = "com.vivo.push.sdk.service.PushService";
    public static final String PUSH_SETTING_CLIENT_ID = "com.vivo.pushservice.client_id";
    public static final String PUSH_SETTING_CONFIG = "com.vivo.pushservice.config";
    public static final String PUSH_SETTING_PKG_USING = "com.vivo.push.cur_pkg";
    public static final String PUSH_SETTING_SPARE_DATA = "com.vivo.pushservice.other";
    public static final int PUSH_STATE_OFF = 0;
    public static final int PUSH_STATE_ON = 1;
    public static final String SDK_CLIENTS = "sdk_clients";
    public static final long SDK_VERSION = 309;
    /**
     * Alias errors are 3000x and tag or topic errors are 2000x, with last digit 1 for push off, 2
     * for null and 3 for too long; SETTAG_ERROR_SIZE_TOOLONG adds 20004.
     */
    public static final int SETALIAS_ERROR_NULL = 30002;
    public static final int SETALIAS_ERROR_PUSHOFF = 30001;
    public static final int SETALIAS_ERROR_TOOLONG = 30003;
    public static final int SETTAG_ERROR_SIZE_TOOLONG = 20004;
    public static final int SETTAG_ERROR_TOOLONG = 20003;
    public static final int SETTOPIC_ERROR_NULL = 20002;
    public static final int SETTOPIC_ERROR_PUSHOFF = 20001;
    /**
     * SETTOPIC_SUCCESS and SUCCESS are both 0, a value that none of the 2000x or 3000x error codes
     * use.
     */
    public static final int SETTOPIC_SUCCESS = 0;
    /**
     * 7 × DAY_MILLIS = 7 × 86,400,000 = 604,800,000 ms. That is still below Integer.MAX_VALUE
     * (2,147,483,647), though it is declared long like DAY_MILLIS.
     */
    public static final long SEVEN_DAY_MILLIS = 604800000;
    public static final int SHOW_IN_NOTIFICATION_BAR = 1;
    public static final String SIGNATURE_SHA1 = "BCC35D4D3606F154F0402AB7634E8490C0B244C2675C3C6238986987024F0C02";
    public static final int STATUS_ALREADY_SUCCESS = 1;
    public static final int STATUS_APP_KEY_OR_ID_ILLEGAL = 10001;
    public static final int STATUS_ERROR_UNKNOW = 10000;
    /**
     * This is the only negative status: STATUS_ALREADY_SUCCESS is 1, and the error statuses start
     * at 10000.
     */
    public static final int STATUS_REGID_FAIL = -1;
    public static final String STAT_MSGS_OUT_OF_LIMIT = "msgs_out_of_limit";
    public static final String STAT_MSG_LATEST_UPLOAD_DATE = "latest_upload_date";
    public static final String STAT_MSG_UPLOAD_COUNT_SP_NAME = "com.vivo.push.msg_upload_count";
    public static final int STOPSERVICE_BY_DESTORY = 1;
    public static final int STOPSERVICE_BY_KILL_PROCESS = 2;
    public static final int STYLE_DOUBLE = 2;
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_SINGLE = 1;
    public static final int SUCCESS = 0;
    public static final String SYSTEM_CONFIG_NAME = "name";
    public static final String SYSTEM_CONFIG_VALUE = "value";
    public static final String SYSTEM_HYBRID_PKG_NAME = "com.vivo.hybrid";
    /**
     * 101 is also METHOD_INIT, another value shared across groups.
     */
    public static final int SYSTEM_NOT_SUPPORT = 101;
    /**
     * TABLE_PERMISSION, TABLE_CLIENT_STATE and TABLE_DEBUG_INFO become the last path segment of
     * their SYSTEM_*_URI. TABLE_CONFIG holds the same "config" that SYSTEM_CONFIG_URI writes as a
     * literal, so the two must be edited together.
     */
    public static final String TABLE_CLIENT_STATE = "clientState";
    public static final String TABLE_CONFIG = "config";
    public static final String TABLE_CONFIG_APP_CODE = "appCode";
    public static final String TABLE_CONFIG_APP_PKGNAME = "appPkgName";
    public static final String TABLE_CONFIG_PUSH_ENABLE = "pushEnable";
    public static final String TABLE_CONFIG_PUSH_KEY = "pushkey";
    public static final String TABLE_CONFIG_PUSH_PKGNAME = "pushPkgName";
    public static final String TABLE_CONFIG_PUSH_VERSION = "pushVersion";
    public static final String TABLE_CONFIG_REG_ID = "regId";
    public static final String TABLE_DEBUG_INFO = "debugInfo";
    public static final String TABLE_PERMISSION = "permission";
    public static final String TABLE_SDK_VERSION = "sdkVersion";
    public static final String TIP_DISPATCH_ERROR = "切换环境失败，非法的环境：";
    public static final String UNKNOW = "unknow";
    public static final String UPSTAGE_PUSH_SERVICE_CLASS = "com.vivo.push.sdk.service.UpstageService";

    public static final String URL_DISPATCH = "https://p-test.push-dispatch.example/env";
    public static final String VMS_ACTION = "com.vivo.vms.aidlservice";
    public static final String VMS_UPSTAGE_ACTION = "com.vivo.vms.upstageservice";
    public static final Uri SYSTEM_CONFIG_URI = Uri.parse("content://" + AUTHORITY + "/config");
    public static final Uri SYSTEM_PERMISSION_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PERMISSION);
    public static final Uri SYSTEM_CLIENT_STATE_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CLIENT_STATE);
    public static final Uri SYSTEM_DEBUG_INFO_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_DEBUG_INFO);

    /**
     * Maps a command code to its method name. Only the seven commands 2002 to 2008 have one; any
     * other code, such as COMMAND_PING (1009), returns null, so callers must handle a null result.
     */
    public static String getMethodByCommandKey(int commandKey) {
        switch (commandKey) {
            case COMMAND_BIND_ALIAS:
                return METHOD_ALIAS_BIND;
            case COMMAND_UNBIND_ALIAS:
                return METHOD_ALIAS_UNBIND;
            case COMMAND_UNBIND_APP:
                return METHOD_SDK_UNBIND;
            case COMMAND_BIND_APP:
                return METHOD_SDK_BIND;
            case COMMAND_BIND_TAG:
                return METHOD_TAG_BIND;
            case COMMAND_UNBIND_TAG:
                return METHOD_TAG_UNBIND;
            case COMMAND_STOP_SERVICE:
                return METHOD_PUSH_STOP;
            default:
                return null;
        }
    }

    /**
     * Inverse of getMethodByCommandKey over the same seven pairs: "method_tag_bind" gives 2004,
     * and getMethodByCommandKey(2004) gives "method_tag_bind" back. A string with no match,
     * including METHOD_MSG_PUBLISH, gives COMMAND_DEFAULT rather than null.
     */
    public static int getCommandKeyByMethod(String method) {
        // Calling equals on the constant rather than on method means a null argument fails every
        // test and reaches COMMAND_DEFAULT instead of throwing. The match is case-sensitive, so
        // "Method_Alias_Bind" does not match.
        if (METHOD_ALIAS_BIND.equals(method)) {
            return COMMAND_BIND_ALIAS;
        } else if (METHOD_ALIAS_UNBIND.equals(method)) {
            return COMMAND_UNBIND_ALIAS;
        } else if (METHOD_SDK_BIND.equals(method)) {
            return COMMAND_BIND_APP;
        } else if (METHOD_SDK_UNBIND.equals(method)) {
            return COMMAND_UNBIND_APP;
        } else if (METHOD_TAG_BIND.equals(method)) {
            return COMMAND_BIND_TAG;
        } else if (METHOD_TAG_UNBIND.equals(method)) {
            return COMMAND_UNBIND_TAG;
        } else if (METHOD_PUSH_STOP.equals(method)) {
            return COMMAND_STOP_SERVICE;
        }
        return COMMAND_DEFAULT;
    }
}
