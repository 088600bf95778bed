/*
 * Handles the "loadUrl" action of the game.deeplink bridge feature: it reads a uri and an optional
 * target pkg from the request's JSON params and opens the link in another app. Before any jump, a
 * named target must be in the app allow list and the requesting game in the game allow list; both
 * lists are loaded from GameConfig into sets that every call shares. Handlers come from
 * PackageManager. An http(s) link with no target opens as a hybrid H5 page, and a game center link
 * with no handler falls back to its h5_link. Otherwise one allowed handler is launched directly
 * and several are offered in a chooser dialog. Outcomes go back through the request callback, and
 * failures also show a toast.
 */
package com.vivo.hybrid.game.feature.deeplink;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.deeplink.deeplinkdialog.DeepLinkPagerAdapter;
import com.vivo.hybrid.game.feature.deeplink.deeplinkdialog.GameDeepLinkDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDeepLinkFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.deeplink";
    private static final String TAG = "GameDeepLinkFeature";
    protected static final String ACTION_LOAD_URL = "loadUrl";
    /**
     * Prefix that marks game center links, matched with startsWith against the full uri string.
     */
    private static final String PARAM_GAME_CENTER_DP = "gamecenter://game.example/openjump";
    private static final String PARAM_URI = "uri";
    private static final String PARAM_PKG = "pkg";
    /**
     * JSON text passed to GameConfig as the default for the "deeplinkWhitelist" key.
     */
    private static final String DEFAULT_DEEPLINK_WHITE_LIST = "[\"com.vivo.hiboard\",\"com.vivo.browser\",\"com.vivo.hybrid\",\"com.vivo.game\"]";
    /**
     * JSON text passed to GameConfig as the default for the "deeplinkableGameWhitelist" key.
     */
    private static final String DEFAULT_GAME_ABLE_WHITE_LIST = "[\"com.jwetech.vivopet2.vivo\",\"com.jovi.wuziqi.vivominigame\"]";
    /**
     * Packages allowed as jump targets. Only getWhiteAppList fills it, and nothing clears it, so
     * entries only accumulate.
     */
    private Set<String> mWhiteAppList = new HashSet<>();
    /**
     * Requesting game packages allowed to use the feature. It is filled the same way as
     * mWhiteAppList.
     */
    private Set<String> mCpWhiteAppList = new HashSet<>();
    /**
     * Taken from GameRuntime at construction and fetched again in invokeInner while still null.
     */
    private Activity mActivity;
    /**
     * Chooser dialog for the latest request with several handlers. It is replaced on each new
     * multi-handler request and cleared by destroyDialog.
     */
    private GameDeepLinkDialog mGameDeepLinkDialog;

    /**
     * The lists load here only if the activity is alive at this point; otherwise deeplinkJump
     * reloads them when both sets are still empty.
     */
    public GameDeepLinkFeature() {
        mActivity = GameRuntime.getInstance().getActivity();
        getWhiteAppList();
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    public void dispose() {

    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        if (mActivity == null) {
            mActivity = GameRuntime.getInstance().getActivity();
        }
        if (ACTION_LOAD_URL.equals(request.getAction())) {
            loadUrl(request);
        }
        return Response.SUCCESS;
    }

    private void loadUrl(Request request) {
        Response response;
        try {
            JSONObject params = request.getJSONParams();
            // Null params end the call without any callback.
            if (null != params) {
                Uri uri = Uri.parse(params.optString(PARAM_URI));
                String pkg = params.optString(PARAM_PKG);
                if (null != uri) {
                    deeplinkJump(request, uri, pkg);
                } else {
                    response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri is null");
                    request.getCallback().callback(response);
                }
            }
        } catch (IllegalArgumentException e) {
            // Argument errors are reported with code 202 and the exception's message; any other
            // exception goes through getExceptionResponse.
            response = new Response(202, e.getMessage());
            request.getCallback().callback(response);
        } catch (Exception e) {
            response = getExceptionResponse(request, e);
            request.getCallback().callback(response);
        }
    }

    /**
     * The order of checks matters: live activity, usage report, list reload, target allow list,
     * requester allow list, then handler lookup. Each failure sends exactly one callback and
     * returns.
     */
    private void deeplinkJump(Request request, Uri uri, String specifyPkgName) {
        LogUtils.logInfo(TAG, "deeplinkJump uri: " + uri.toString() + " pkg:" + specifyPkgName);
        String reqPkg = request.getApplicationContext().getPackage();
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            request.getCallback().callback(GameDeepLinkResponse.ACTIVITY_DESTROYED);
            showFailureToast();
            return;
        }
        // The requester is reported before the allow-list checks, so rejected attempts are
        // reported too.
        if (!TextUtils.isEmpty(reqPkg)) {
            Map<String, String> data = new HashMap<>();
            data.put("package", reqPkg);
            GameReportHelper.reportSingle(mActivity, "00020|068", data, false);
        }
        // Reloads only when both sets are empty, for example when the constructor ran while the
        // activity was finishing.
        if (mWhiteAppList.size() <= 0 && mCpWhiteAppList.size() <= 0) {
            getWhiteAppList();
        }
        // An empty pkg skips this check. A named pkg is rejected here before anything is known
        // about whether it can handle the uri.
        if (!TextUtils.isEmpty(specifyPkgName) && !isInWhiteList(specifyPkgName)) {
            LogUtils.logWtf(TAG, "error specify pkgName not in whitelist");
            request.getCallback().callback(GameDeepLinkResponse.PKGNAME_NOT_IN_WHITELIST);
            showFailureToast();
            return;
        }
        // An empty requester package skips the game allow-list check.
        if (!TextUtils.isEmpty(reqPkg) && !isInCpWhiteList(reqPkg)) {
            LogUtils.logWtf(TAG, "error specify cp pkgName not in cpwhitelist");
            request.getCallback().callback(GameDeepLinkResponse.PKGNAME_NOT_IN_CP_WHITELIST);
            showFailureToast();
            return;
        }
        PackageManager packageManager = mActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Flags 0 lists every activity able to VIEW this uri; several entries can share one
        // package.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        List<String> pkgNameList = new ArrayList<>();
        if (ListUtils.isEmpty(resolveInfoList)) {
            String jumpUrl = "";
            // No app handles a game center link: fall back to its h5_link page
            if (uri.toString().startsWith(PARAM_GAME_CENTER_DP)) {
                try {
                    Map<String, String> mQueryMap = new HashMap<>();
                    String[] params = uri.getEncodedQuery().split("&");
                    for (String kv : params) {
                        int separatorIndex = kv.indexOf("=");
                        if (separatorIndex < 0) {
                            continue;
                        }
                        String key = kv.substring(0, separatorIndex);
                        String value = kv.substring(separatorIndex + 1);
                        mQueryMap.put(key, value);
                    }
                    String url = mQueryMap.get("h5_link");
                    if (!TextUtils.isEmpty(url)) {
                        jumpUrl = URLDecoder.decode(url, "UTF-8");
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "deeplinkJump failed", e);
                }
                // A missing or undecodable h5_link leaves jumpUrl empty, so the call falls through
                // to NO_OPEN_APPS.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    LogUtils.logInfo(TAG, "deeplinkJump : " + jumpUrl);
                    GameStartHelper.startHybridH5(mActivity, jumpUrl, reqPkg, false, false);
                    request.getCallback().callback(Response.SUCCESS);
                    return;
                }
            }
            request.getCallback().callback(GameDeepLinkResponse.NO_OPEN_APPS);
            showFailureToast();
            return;
        }

        // Reached only when some app can handle the link. Without a named target, web links stay
        // inside the hybrid H5 page instead of going to an external app.
        if (TextUtils.isEmpty(specifyPkgName) && (uri.toString().startsWith("https://") || uri.toString().startsWith("http://"))) {
            LogUtils.logInfo(TAG, "deeplinkJump hybrid h5: " + uri.toString());
            GameStartHelper.startHybridH5(mActivity, uri.toString(), reqPkg, false, false);
            request.getCallback().callback(Response.SUCCESS);
            return;
        }

        // A handler matching the named target launches at once, since the target already passed
        // the allow list. Other handlers are kept only if allowed, and each package is kept once.
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String pkgName = resolveInfo.activityInfo.packageName;
            if (!TextUtils.isEmpty(specifyPkgName) && pkgName.equals(specifyPkgName)) {
                onSuccessDeepLinkJump(request, intent, specifyPkgName);
                return;
            }
            if (isInWhiteList(pkgName) && !pkgNameList.contains(pkgName)) {
                pkgNameList.add(pkgName);
            }
        }
        // Arriving here with a named target means none of the handlers belonged to it.
        if (!TextUtils.isEmpty(specifyPkgName) && !pkgNameList.contains(specifyPkgName)) {
            request.getCallback().callback(GameDeepLinkResponse.PKGNAME_JUMP_ERROR);
            showFailureToast();
        } else if (pkgNameList.isEmpty()) {
            LogUtils.logWtf(TAG, "not in whitelist");
            request.getCallback().callback(GameDeepLinkResponse.NOT_IN_WHITElIST);
            showFailureToast();
        } else {
            showDeeplinkDialog(request, pkgNameList, intent);
        }
    }

    /**
     * Called only with a non-empty list. One package launches directly, and several open the
     * chooser.
     */
    private void showDeeplinkDialog(final Request request, final List<String> pkgNameList, final Intent intent) {
        if (pkgNameList.size() == 1) {
            onSuccessDeepLinkJump(request, intent, pkgNameList.get(0));
        } else if (pkgNameList.size() > 1) {
            // Dismissing an earlier dialog fires its dismiss listener, so that earlier request
            // receives CANCEL.
            if (mGameDeepLinkDialog != null && mGameDeepLinkDialog.isShowing()) {
                mGameDeepLinkDialog.dismiss();
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGameDeepLinkDialog = new GameDeepLinkDialog(mActivity, pkgNameList,
                            GameRuntime.getInstance().getAppInfo().getDeviceOrientation());
                    setWindowAsSystemLevel(mGameDeepLinkDialog.getWindow());
                    mGameDeepLinkDialog.show();
                    // Closing the dialog without a choice reports CANCEL. A successful jump
                    // removes this listener in destroyDialog first, so success is not followed by
                    // CANCEL.
                    mGameDeepLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            request.getCallback().callback(Response.CANCEL);
                        }
                    });
                    mGameDeepLinkDialog.getPagerAdapter().setDeepLinkCallback(new DeepLinkPagerAdapter.DeepLinkCallback() {
                        @Override
                        public void onDeepLinkCallback(String pkgName) {
                            LogUtils.logWtf(TAG, "onDeepLinkCallback pkgName: " + pkgName);
                            // The chosen package is checked against the installed packages again
                            // before launching.
                            if (!TextUtils.isEmpty(pkgName) && isPkgInstalled(pkgName)) {
                                onSuccessDeepLinkJump(request, intent, pkgName);
                            } else {
                                ToastUtils.makeToast(mActivity, R.string.deeplink_toast, Toast.LENGTH_SHORT).show();
                                request.getCallback().callback(GameDeepLinkResponse.APP_UNINSTALLED);
                                showFailureToast();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds the non-empty entries from both config arrays to the sets without clearing them. It is
     * skipped entirely while the activity is missing or finishing.
     */
    private void getWhiteAppList() {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        JSONArray whiteArray = GameConfig.getInstance().getJSONArray("deeplinkWhitelist", DEFAULT_DEEPLINK_WHITE_LIST);
        if (whiteArray != null && whiteArray.length() > 0) {
            for (int i = 0; i < whiteArray.length(); i++) {
                String disableDevice = whiteArray.optString(i);
                if (!TextUtils.isEmpty(disableDevice)) {
                    mWhiteAppList.add(disableDevice);
                }
            }
        }
        JSONArray cpWhiteArray = GameConfig.getInstance().getJSONArray("deeplinkableGameWhitelist", DEFAULT_GAME_ABLE_WHITE_LIST);
        if (cpWhiteArray != null && cpWhiteArray.length() > 0) {
            for (int i = 0; i < cpWhiteArray.length(); i++) {
                String whiteGame = cpWhiteArray.optString(i);
                if (!TextUtils.isEmpty(whiteGame)) {
                    mCpWhiteAppList.add(whiteGame);
                }
            }
        }
    }

    private boolean isInWhiteList(String pkgName) {
        return mWhiteAppList.contains(pkgName);
    }


    private boolean isInCpWhiteList(String pkgName) {
        return mCpWhiteAppList.contains(pkgName);
    }

    /**
     * Scans every installed package for an exact name match. It returns false when the activity is
     * gone, the name is empty or the package list is empty.
     */
    private boolean isPkgInstalled(String pkgName) {
        boolean isInstalled = false;
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return isInstalled;
        }
        if (pkgName == null || pkgName.isEmpty()) {
            return isInstalled;
        }
        PackageManager packageManager = mActivity.getPackageManager();
        List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
        if (packageList == null || packageList.isEmpty()) {
            return isInstalled;
        }

        for (int i = 0; i < packageList.size(); i++) {
            PackageInfo pi = packageList.get(i);
            if (pkgName.equals(pi.packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * setPackage pins the intent to one app, so the system opens that app instead of offering its
     * own chooser. The intent object is modified in place. The dialog is closed before SUCCESS is
     * sent so that no CANCEL follows.
     */
    private void onSuccessDeepLinkJump(Request request, Intent intent, String specifyPkg) {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            request.getCallback().callback(GameDeepLinkResponse.ACTIVITY_DESTROYED);
        } else {
            intent.setPackage(specifyPkg);
            mActivity.startActivity(intent);
            destroyDialog();
            request.getCallback().callback(Response.SUCCESS);
        }
    }

    /**
     * Clears the listener before dismissing, so a dialog closed here does not send CANCEL. A
     * dialog that is not showing is left as it is.
     */
    private void destroyDialog() {
        if (mGameDeepLinkDialog != null && mGameDeepLinkDialog.isShowing()) {
            mGameDeepLinkDialog.setOnDismissListener(null);
            mGameDeepLinkDialog.dismiss();
            mGameDeepLinkDialog = null;
        }
    }

    /**
     * The toast is posted to the UI thread because callers may run off it. Any exception while
     * loading the string or showing the toast is printed and otherwise ignored.
     */
    private void showFailureToast() {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String deeplinkjumpFail = mActivity.getString(R.string.features_game_deeplinkjump_fail);
                    ToastUtils.makeToast(mActivity, deeplinkjumpFail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
