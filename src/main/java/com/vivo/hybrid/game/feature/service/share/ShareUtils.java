/*
 * Reports a share event, fetches the running game's details through a getHybridApp request, turns
 * the reply into share parameters and hands them to the chosen Platform, telling an optional
 * ShareListener how it went. The public share method does the lookup and maps each failure to a
 * message. The private overload builds ShareParams from a GameItem and may throw
 * PlatformNotSupportException, which the callback gives its own message. A separate method reports
 * that the share dialog was shown.
 */
package com.vivo.hybrid.game.feature.service.share;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.hybrid.game.feature.service.share.platform.Platform;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils {

    private static final String TAG = "ShareUtils";
    /**
     * These are the messages given to ShareListener.onShareFailed. A missing AppInfo, an empty
     * reply or unparsable JSON gives the first; PlatformNotSupportException gives the second; any
     * other exception or a non-zero status gives the third.
     */
    private static final String ERR_MSG_GAME_INFO = "gameInfo is null";
    private static final String ERR_MSG_NOT_SUPPORT = "app is not install or not support";
    private static final String ERR_MSG_UNKNOWN = "unknown err";

    /**
     * 获取快游戏信息，并分享到指定平台。
     */
    public static void share(final Context context, final Platform platform, final ShareListener shareListener) {
        final AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo == null) {
            onShareFailed(shareListener, platform, ERR_MSG_GAME_INFO);
            return;
        }
        final String pkg = appInfo.getPackage();
        Map<String, String> map = new HashMap<>();
        map.put("share_id", platform.getShareId());
        map.put("package", pkg);
        // The attempt is reported with the platform's share id before the game lookup, so it is
        // logged even when the share later fails.
        GameReportHelper.reportSingle(context, "00026|068", map, false);
        Request request = new Request("getHybridApp");
        request.addParam("packageName", pkg);
        Hybrid.execute(context, request, new Hybrid.Callback() {
            @Override
            public void callback(int statusCode, String msg) {
                // An empty or null reply counts as missing game info, whatever the statusCode.
                if (TextUtils.isEmpty(msg)) {
                    onShareFailed(shareListener, platform, ERR_MSG_GAME_INFO);
                    return;
                }
                if (statusCode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        GameItem item = GameItem.generateGameItem(jsonObject);
                        // Success is signalled only once platform.share returns without throwing;
                        // the share task is then reported complete for this package.
                        share(context, platform, item);
                        if (shareListener != null) {
                            shareListener.onShareSuccess(platform);
                        }
                        GameAppManager.getInstance().reportTaskComplete(context, pkg, "share");
                    } catch (JSONException e) {
                        Logger.e(TAG, " error :" + e.getMessage());
                        onShareFailed(shareListener, platform, ERR_MSG_GAME_INFO);
                    } catch (PlatformNotSupportException e) {
                        onShareFailed(shareListener, platform, ERR_MSG_NOT_SUPPORT);
                    } catch (Exception e) {
                        onShareFailed(shareListener, platform, ERR_MSG_UNKNOWN);
                    }
                } else {
                    onShareFailed(shareListener, platform, ERR_MSG_UNKNOWN);
                }
            }
        });
    }

    /**
     * Tolerates a null listener, so callers may share without observing the result.
     */
    private static void onShareFailed(ShareListener listener, Platform platform, String msg) {
        if (listener != null) {
            listener.onShareFailed(platform, msg);
        }
    }

    /**
     * 根据游戏信息组装分享参数，并调用平台分享。
     */
    private static void share(Context context, Platform platform, GameItem item)
            throws PlatformNotSupportException {

        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setImageUrl(item.getServerIconUrl());

        CacheStorage cacheStorage = CacheStorage.getInstance(context);
        // The local icon path is set only when the cache has an icon URI; the server icon URL
        // above is set in every case.
        Uri iconUri = cacheStorage.getCache(item.getPackageName()).getIconUri();
        if (iconUri != null) {
            shareParams.setImagePath(iconUri.getPath());
        }
        shareParams.setTitle(item.getAppName());
        String summaryKey = item.getSimpleDesc();

        // A null or empty description falls back to the default summary string resource.
        if (TextUtils.isEmpty(summaryKey)) {
            summaryKey = context.getString(R.string.game_share_default_summary);
        }
        shareParams.setText(summaryKey);

        // The package name is Base64-encoded with DEFAULT flags to become the appId query value,
        // e.g. "abc" becomes "YWJj" followed by the line break that DEFAULT appends.
        String path = Base64.encodeToString(item.getPackageName().getBytes(), Base64.DEFAULT);
        shareParams.setTargetUrl(String.format("https://share.example/index.html?appId=%1$s", path));
        platform.share(shareParams);
    }


    public static void sendShowDialogDataReport(Context context, boolean isUser) {
        Map<String, String> map = new HashMap<>();
        // b_source is "1" when isUser is true and "0" otherwise; nothing is reported when no
        // AppInfo is available.
        map.put("b_source", isUser ? "1" : "0");
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo == null) {
            return;
        }
        map.put("package", appInfo.getPackage());
        GameReportHelper.reportSingle(context, "00025|068", map, false);
    }
}
