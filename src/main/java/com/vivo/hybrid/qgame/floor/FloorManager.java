/*
 * Decides whether a deep-link Intent should be handled here and then handles it, through one
 * shared instance. Both entry points split the URI with parseUriParts. isConsumed has no side
 * effects: it answers true for the floor package when need_floor is 1 and a reqType is present,
 * and for the mini game center package. consumeIntent first stores the Application, which the
 * report, request and launch helpers read later. It then runs the appointment flow, which reports
 * the parameters and sends a background request, and falls back to opening the mini game center
 * with a resolved source package and type. Exceptions are logged and turned into false.
 */
package com.vivo.hybrid.qgame.floor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.UriUtils2;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快应用推楼管理类
 */

public class FloorManager {
    private static final String TAG = "GameFloorManger";
    /**
     * Host value that selects the first of the two URI shapes in parseUriParts.
     */
    private static final String HYBRID_ACTIONVIEW_HANDLER = "hybrid.example";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final FloorManager instance = new FloorManager();
    /**
     * Read by every reporting, request and launch helper, so those only work after consumeIntent
     * or initApplication has supplied it.
     */
    private Application application;

    public static FloorManager getInstance() {
        return instance;
    }

    private FloorManager() {
    }

    /**
     * Only the first call that finds the field null takes effect; later calls keep the Application
     * already stored.
     */
    public void initApplication(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;
    }


    /**
     * 判断Intent是否具有接管权，接管者会返回true
     *
     * @param intent
     * @return
     */
    public boolean isConsumed(Intent intent) {
        // Exceptions from URI parsing are logged and reported as "not consumed" rather than thrown
        // to the caller.
        try {
            if (intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                // Element 1 is the package and element 2 is the path; when the pattern does not
                // match, both are empty and the check below returns false.
                String[] uriParts = parseUriParts(data);
                String pkg = uriParts[1];
                String path = uriParts[2];
                if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(path)) {
                    return false;
                }
                return isConsumedByFloor(pkg, path, data);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "isConsumed ", e);
        }
        return false;
    }

    /**
     * Unlike isConsumed, only the package must be non-empty here, so a URI with no path can still
     * open the mini game center, whose default path is "main".
     */
    public boolean consumeIntent(Application context, Intent intent) {
        // Must run before any handler because they all read the stored Application.
        initApplication(context);
        if (intent != null && intent.getData() != null) {

            try {
                Uri data = intent.getData();
                String[] uriParts = parseUriParts(data);
                String handler = uriParts[0];
                String pkg = uriParts[1];
                String path = uriParts[2];

                LogUtils.logWarning(TAG, "uri:" + data.toString());
                if (TextUtils.isEmpty(pkg)) {
                    return false;
                }

                return handleOpenOrAppointment(pkg, path, data, intent);
            } catch (Exception e) {
                LogUtils.logError(TAG, "isConsumed ", e);
            }
        }
        return false;
    }

    /**
     * The appointment flow is tried first, but it returns true only when need_floor is "1"; other
     * floor URIs still fall through to handleMiniGameCenterOpen, which reports a local push click
     * and then returns false for them.
     */
    private boolean handleOpenOrAppointment(String pkg, String path, Uri data, Intent target) {
        if (TextUtils.isEmpty(pkg) || data == null) {
            return false;
        }
        if (handleMakeAppointment(pkg, path, data)) {
            return true;

        }
        return handleMiniGameCenterOpen(pkg, path, data, target);
    }

    private boolean isConsumedByFloor(String pkg, String path, Uri data) {
        return isFloorNeeded(pkg, path, data) || isMiniGameCenter(pkg);
    }

    private boolean isMiniGameCenter(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        return "com.vivo.minigamecenter".equals(pkg);
    }

    /**
     * Returns true once a launch route has been chosen, and false only for other packages or on an
     * exception.
     */
    private boolean handleMiniGameCenterOpen(String pkg, String path, Uri data, Intent target) {

        try {
            // Runs on a background executor for every package, before the package check, so local
            // push clicks are reported even when this method returns false.
            reportLocalPushClick(data, pkg);
            if (!isMiniGameCenter(pkg)) {
                return false;
            }
            boolean toGameStore = data.getBooleanQueryParameter("to_app_store", false);
            String type = data.getQueryParameter("type");
            String packageName = data.getQueryParameter("packageName");
            // Missing tab names become "" rather than null before they are passed to the launch
            // helpers.
            String selectTab = TextUtils.isEmpty(data.getQueryParameter("selectTab")) ? "" : data.getQueryParameter("selectTab");
            String selectSubTabName = TextUtils.isEmpty(data.getQueryParameter("selectSubTabName")) ? "" : data.getQueryParameter("selectSubTabName");
            try {
                String source = data.getQueryParameter("__SRC__");
                // A leading slash is removed so that the path can be appended after the trailing
                // slash below and later used as a tab name.
                if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                    path = path.substring(1);
                }
                // The __SRC__ JSON is consulted only when the URI has no plain type parameter.
                if (!TextUtils.isEmpty(source) && TextUtils.isEmpty(type)) {
                    JSONObject json = new JSONObject(source);
                    type = json.optString("type");
                    packageName = json.optString("packageName");
                    // For this source the real parameters sit in the path's own query string; for
                    // example, path "main?type=push&packageName=a.b" yields type "push" and
                    // packageName "a.b".
                    if ("web_intercept".equals(type) && "com.vivo.daemonService".equals(packageName)) {
                        // 来源参数在path中时，从path里重新解析
                        Uri oldUri = Uri.parse("http://hybrid.example/" + path);
                        toGameStore = oldUri.getBooleanQueryParameter("to_app_store", false);
                        type = oldUri.getQueryParameter("type");
                        packageName = oldUri.getQueryParameter("packageName");
                    }
                }
                // Whenever create returns a non-empty source it replaces packageName; with the
                // TopActivityInfo fallback this can also be a not-found string such as
                // top_package_not_found.
                UrlSourceInfo urlSourceInfo = UrlSourceInfo.create(application, target, TopActivityInfo.getTopActivityInfo(application));
                if (!TextUtils.isEmpty(urlSourceInfo.getUrlSourceInfo())) {
                    packageName = urlSourceInfo.getUrlSourceInfo();
                }
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(packageName)) packageName = "com.vivo.daemonService";
            if (TextUtils.isEmpty(type)) type = "web_intercept";
            if (TextUtils.isEmpty(path)) path = "main";
            else if (path.contains("?")) path = path.substring(0, path.indexOf("?"));
            LogUtils.logInfo(TAG, "handleMiniGameCenterOpen toAppStore:" + toGameStore + " path:" + path + " sourcePkg:" + packageName + " sourceType:" + type);
            if (toGameStore) {
                GameStartHelper.gotoMiniGameCenterWithSubTab(application, path, packageName, type, selectTab, selectSubTabName);
            } else {
                // When the tab launch reports failure, the quick game center "index" page is
                // opened on the main thread 300 ms later instead.
                if (!GameStartHelper.gotoMiniGameCenterTabs(application, path, packageName, type, selectTab, selectSubTabName)) {
                    // Copies are taken because the anonymous Runnable can capture only effectively
                    // final locals.
                    final String sourcePkgCopy = packageName;
                    final String sourceTypeCopy = type;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            GameStartHelper.gotoQuickGameCenter(application, "index", sourcePkgCopy, sourceTypeCopy);
                        }
                    };
                    MainThread.postDelayed(runnable, 300);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtils.logError(TAG, "handleMiniGameCenterOpen ", e);
            return false;
        }

    }

    /**
     * 处理预约
     */
    private boolean handleMakeAppointment(String pkg, String path, Uri data) {
        // Works only for the floor package and requires a reqType; it reports and sends the
        // request even when need_floor is not "1" and only the return value reflects that flag.
        try {
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(path) || data == null) {
                return false;
            }
            if (!"com.vivo.quick.floor".equals(pkg)) {
                return false;
            }

            String needFloor = data.getQueryParameter("need_floor");
            String reqType = data.getQueryParameter("reqType");
            // These outer-URI parameters are replaced wholesale by the path's parameters when
            // __SRC__ names the web_intercept source.
            Map<String, String> params = parseQueryParams(data);

            String source = data.getQueryParameter("__SRC__");
            if (!TextUtils.isEmpty(source)) {
                JSONObject json = new JSONObject(source);
                String source_type = json.optString("type");
                String packageName = json.optString("packageName");
                if ("web_intercept".equals(source_type)
                        && "com.vivo.daemonService".equals(packageName)) {
                    // 来源参数在path中时，从path里重新解析
                    if (!path.startsWith("/")) {
                        path = "/" + path;
                    }
                    Uri oldUri = Uri.parse("http://hybrid.example" + path);
                    needFloor = oldUri.getQueryParameter("need_floor");
                    reqType = oldUri.getQueryParameter("reqType");
                    params = parseQueryParams(oldUri);
                }
            }
            if (TextUtils.isEmpty(reqType)) {
                LogUtils.logWtf(TAG, "reqType cannot be null");
                return false;
            }
            boolean isFloor = false;
            // Only the exact string "1" marks a floor request; "true" or "01" do not.
            if ("1".equals(needFloor)) {//推楼标识
                isFloor = true;
            }
            if (params != null && params.size() > 0) {
                String websrcdata = params.get("websrc");
                if (!TextUtils.isEmpty(websrcdata)) {
                    Map<String, String> websrcparams = parseQueryParams(Uri.parse(websrcdata));
                    if (websrcparams != null && websrcparams.size() > 0) {
                        params.putAll(websrcparams);
                    }
                }
            }
            // Both the report and the request get the merged parameters; the request is queued on
            // a worker thread, so this method returns before it is sent.
            reportFloorEvent(params);
            fillParamsAndRequest(params);
            return isFloor;
        } catch (Exception e) {
            LogUtils.logError(TAG, "handleMakeAppointment ", e);
            return false;
        }
    }

    /**
     * Mirrors the checks in handleMakeAppointment without reporting or requesting; unlike it, any
     * non-empty __SRC__ switches to the path's query, and the path is appended exactly as given.
     */
    private boolean isFloorNeeded(String pkg, String path, Uri data) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(path) || data == null) {
            return false;
        }
        if (!"com.vivo.quick.floor".equals(pkg)) {
            return false;
        }

        String needFloor = data.getQueryParameter("need_floor");
        String reqType = data.getQueryParameter("reqType");

        String source = data.getQueryParameter("__SRC__");
        if (!TextUtils.isEmpty(source)) {
            Uri oldUri = Uri.parse("http://hybrid.example" + path);
            needFloor = oldUri.getQueryParameter("need_floor");
            reqType = oldUri.getQueryParameter("reqType");
        }
        if (TextUtils.isEmpty(reqType)) {
            return false;
        }
        boolean isFloor = false;
        if ("1".equals(needFloor)) {//推楼标识
            isFloor = true;
        }
        return isFloor;
    }

    /**
     * Builds the request body on a worker thread from a copy, so the caller's map is not modified.
     */
    private void fillParamsAndRequest(final Map<String, String> params) {
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<String, String>();
                if (params != null && params.size() > 0) {
                    data.putAll(params);
                }
                // Fixed and device fields are added after the copy, so they replace any same-named
                // keys that came from the URI.
                data.put("cs", "0");
                data.put("nt", DeviceInfo.getNetworkName(application));
                String openId = GameAccountManager.getOpenId(
                        application);
                data.put("openid", openId);

                String SSOID = GameAccountManager.getVivoToken(application);
                data.put("vivoToken", SSOID);

                String adrVerName = Build.VERSION.RELEASE;
                data.put("adrVerName", "" + adrVerName);

                PackageInfo gamePkgInfo = null;
                // If the queried game package is missing, the two version keys are left out and
                // the request is still sent.
                try {
                    PackageManager pm = application.getPackageManager();
                    gamePkgInfo = pm.getPackageInfo("com.vivo.game", 0);
                    data.put("gameCenterVersion", "" + gamePkgInfo.versionCode);
                    data.put("gameCenterVerName", "" + gamePkgInfo.versionName);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "get com.vivo.game pkg info failed", e);
                }
                requestGeneralJump(data);
            }
        });

    }

    /**
     * Nothing is sent on devices that GameScreenUtils reports as pads.
     */
    private void requestGeneralJump(Map<String, String> data) {
        if (GameScreenUtils.isVivoPad()) {
            return;
        }
        // The body is text parsed into a JSONObject and bound to FloorResponse with fastjson;
        // empty text yields null, and a null result reaches onSuccess as the logged error.
        new AutoRetryDataLoader<FloorResponse>(application, 0).fetchAsync("https://quickgame.example/api/engine/generalJumpProcess", data, new JsonResultParser<FloorResponse>() {
            @Override
            public FloorResponse parse(JSONObject root) throws JSONException {
                return parseObject(root);
            }

            @Override
            public FloorResponse parseData(String data) throws CryptoException, JSONException {
                return parseString(data);
            }

            public FloorResponse parseString(String data) throws CryptoException, JSONException {
                if (TextUtils.isEmpty(data)) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(data);
                return parseObject(jsonObject);
            }

            // Converts back to text because fastjson binds the target class from a JSON string.
            public FloorResponse parseObject(JSONObject data) throws JSONException {
                if (data == null) {
                    logFailure(-1, new IllegalArgumentException("Error Result Data!"));
                    return null;
                }
                return JSON.parseObject(data.toString(), FloorResponse.class);
            }
        }, new DataLoader2.LoadCallback<FloorResponse>() {
            @Override
            public void onSuccess(LoadResult<FloorResponse> result) {
                if (result != null && result.getData() != null) {
                    FloorResponse floorResponse = result.getData();
                    handleFloorResponse(floorResponse);
                } else {
                    logFailure(-1, new IllegalArgumentException("Error Result Data!"));
                }
            }

            @Override
            public void onFailure(LoadResult<FloorResponse> result) {
                // Uses the loader's own code and error when a result exists, and -1 with a generic
                // error otherwise.
                if (result != null) {
                    logFailure(result.getCode(), result.getError());
                } else {
                    logFailure(-1, new IllegalArgumentException("Error Result Data!"));
                }
            }
        }, 1);
    }

    private void handleFloorResponse(FloorResponse floorResponse) {

    }

    private void logFailure(int code, Throwable error) {
        LogUtils.logError(TAG, "operation failure：" + code, error);
    }

    /**
     * 解析uri，返回 {host, 包名, path}
     */
    public static String[] parseUriParts(Uri data) {
        // Handles two URI shapes. With host HYBRID_ACTIONVIEW_HANDLER, pkg is the last path
        // segment and path comes from the "path" query parameter. Otherwise __SRC__ is removed and
        // the URI must contain "app/<pkg>/<path>", optionally after "brivirel.org/".
        String pkg;
        String path;
        // Returned as element 0 so that callers receive the matched handler alongside the package
        // and path.
        String handler = data.getHost();
        if (HYBRID_ACTIONVIEW_HANDLER.equals(handler)) {
            pkg = data.getLastPathSegment();
            path = data.getQueryParameter(
                    "path");
        } else {
            // __SRC__ is removed first so that its value cannot end up inside the matched path.
            String intactRpkUri = UriUtils2.removeQueryParams(data,
                    "__SRC__").toString();
            Pattern pattern = Pattern.compile("(hap|http|https)://(brivirel\\.org/)?app/([^/?#]+)/?(.*)");
            Matcher matcher = pattern.matcher(intactRpkUri);
            if (!matcher.find()) {
                // On failure element 0 holds a message instead of a host, and the empty package
                // and path make both entry points return false.
                return new String[]{"String Pattern Matching is failed.", "", ""};
            }

            pkg = matcher.group(3);
            path = matcher.group(4);
        }

        return new String[]{handler, pkg, path};
    }

    /**
     * Keeps only the first value of a repeated key and returns a new mutable map, which is why
     * callers can merge into it; a URI with no query gives an empty map.
     */
    public static Map<String, String> parseQueryParams(Uri data) {
        Map<String, String> params = new HashMap<String, String>();
        Set<String> keys = data.getQueryParameterNames();
        for (String key : keys) {
            params.put(key, data.getQueryParameter(key));
        }
        return params;
    }

    /**
     * Copies the parameters so that the report helper never shares the caller's map.
     */
    private void reportFloorEvent(Map<String, String> params) {
        Map<String, String> extra = new HashMap<String, String>();
        if (params != null && params.size() > 0) {
            extra.putAll(params);
        }
        GameReportHelper.reportSingle(application,
                "00268|068", extra, false);
    }

    /**
     * Reports only when the URI carries localPush=true; sourcePkgName actually holds the type and
     * sourcePkgCode the package name, and __SRC__ JSON overrides both.
     */
    private void reportLocalPushClick(final Uri uri, final String pkg) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(pkg) && uri != null && !TextUtils
                            .isEmpty(uri.toString())) {
                        Boolean isLocalPush = uri.getBooleanQueryParameter(
                                "localPush", false);
                        if (isLocalPush) {
                            String source = uri.getQueryParameter("__SRC__");
                            String sourcePkgName = uri.getQueryParameter(
                                    "type");
                            String sourcePkgCode = uri.getQueryParameter(
                                    "packageName");
                            if (!TextUtils.isEmpty(source)) {
                                JSONObject json = new JSONObject(source);
                                sourcePkgName = json.optString("type");
                                sourcePkgCode = json.optString("packageName");
                            }
                            // Only the package name gets a default; an empty type is reported as
                            // is.
                            if (TextUtils.isEmpty(sourcePkgCode)) {
                                sourcePkgCode = "com.vivo.hybrid";
                            }
                            Map<String, String> extra = new HashMap();
                            extra.put("package", pkg);
                            extra.put("source_pkg", sourcePkgCode);
                            extra.put("source_type", sourcePkgName);
                            LogUtils.logInfo(TAG,
                                    "reportLocalPushClick params:" + extra
                                            .toString());
                            GameReportHelper.reportSingle(application, "00672|068", extra, false);
                        }

                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "reportLocalPushClick exception", e);
                }
            }
        });

    }

}
