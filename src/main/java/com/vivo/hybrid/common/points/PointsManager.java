/*
 * Singleton that connects the points SDK to the account, the device identifiers and the page-out
 * prompt. initPointSdk runs once: it starts the SDK with the current account, registers identifier
 * providers and listens for task-page messages. Type "1" fires onTaskDone, "5" opens the page-out
 * dialog, and other types are only reported. Reports and dialog text read the package info,
 * desktop flag and callback as set at that moment. Skip paths and button handlers end through
 * finishTip, and login changes reach the SDK only after init.
 */
package com.vivo.hybrid.common.points;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.R;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.util.AccountHelper;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.sdk.HybridPlatformInfo;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.listener.IdentifierCallback;
import com.vivo.pointsdk.listener.MessageListener;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private static volatile PointsManager INSTANCE;

    /**
     * Set by setPackageInfo and read by every report this class sends and by the dialog text; null
     * until then.
     */
    private String rpkName;
    private String rpkPackage;
    private String componentType;

    /**
     * Chooses between the one-time already-added notice and the add-to-desktop question in
     * showPageOutTip.
     */
    private boolean hasAddedDesktop;
    /**
     * Receives task, dismissal and add-desk events. When null, these are skipped, and the add-desk
     * button also skips finishTip.
     */
    private PointsCallback callback;
    /**
     * Set by initPointSdk; it blocks re-initialisation and gates both login listener callbacks.
     */
    private boolean initialized;

    public interface PointsCallback {
        void onTaskDone();
        void onTipDismissed();
        void onDeskAdded();
    }

    private PointsManager() {
    }

    /**
     * The unlocked first check avoids taking the lock once the instance exists. The second check
     * under the lock stops two racing threads from each creating one.
     */
    public static PointsManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PointsManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PointsManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only the first call's activity is captured by the listener below; later calls return at
     * once, so every later message still checks and uses that first activity.
     */
    public void initPointSdk(final Activity activity) {
        if (initialized) return;

        // The SDK starts with the open id, token and user name as read now; later logins are
        // forwarded by registerLoginListener.
        BBKAccountManager manager = BBKAccountManager.getInstance(activity);
        PointSdk.getInstance().init(
                activity.getApplicationContext(),
                manager.getOpenid(),
                manager.getvivoToken(),
                manager.getUserName(),
                SecurityKeyManager.getKey());

        registerIdentifiers(activity);

        // Set before the page callback is registered; the login listener reads this flag.
        initialized = true;
        PointSdk.getInstance().registerTaskPageCallback(new MessageListener() {
            @Override
            public void onMessage(String payload) {
                if (activity.isFinishing()) return;
                try {
                    // A payload that is not valid JSON is rethrown as an unchecked
                    // RuntimeException out of onMessage.
                    JSONObject data = new JSONObject(payload);
                    String type = data.optString("type");

                    // Example: {"type":"1"} calls onTaskDone and reports type "1". {"type":"5"}
                    // opens the page-out flow, whose result finishTip reports later. Any other
                    // type, such as "3", is only reported.
                    if ("1".equals(type)) {
                        if (callback != null) {
                            callback.onTaskDone();
                        }
                        PointsReporter.reportPromptResult(activity, rpkPackage, rpkName, componentType, "1", null);
                    } else if ("5".equals(type)) {  // 兜底弹窗
                        showPageOutTip(activity);
                    } else {
                        PointsReporter.reportPromptResult(activity, rpkPackage, rpkName, componentType, type, null);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onEmpty() {
                // The login flow starts only while the captured activity is not finishing.
                if (activity.isFinishing()) return;
                AccountHelper.login(activity);
            }
        });
    }

    public void setCallback(PointsCallback cb) {
        this.callback = cb;
    }

    public void setHasAddedDesktop(boolean hasAdded) {
        this.hasAddedDesktop = hasAdded;
    }

    /**
     * The parameter order differs from the field order: componentType comes first.
     */
    public void setPackageInfo(String componentType, String rpkName, String rpkPackage) {
        this.rpkName = rpkName;
        this.rpkPackage = rpkPackage;
        this.componentType = componentType;
    }

    /**
     * The SDK calls these getters on demand. IMEI is read only below Android 10 (Q), while OAID
     * and VAID are read only from Q on; the other side of each gets an empty string. AAID and
     * UFSID are always empty.
     */
    private void registerIdentifiers(final Context context) {
        PointSdk.getInstance().registerIdentifierCallback(new IdentifierCallback() {
            @Override
            public String getImei() { // IMEI
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return "";
                }
                return DeviceInfo.getImei(context);
            }

            @Override
            public String getOaid() { // OAID
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return "";
                }
                return DeviceInfo.getOaid(context);
            }

            @Override
            public String getVaid() { // VAID
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return "";
                }
                return DeviceInfo.getVaid(context);
            }

            @Override
            public String getAaid() { // do nothing
                return "";
            }

            @Override
            public String getUfsid() { // do nothing
                return "";
            }
        });
    }

    /**
     * Builds a JSON string from the media package, version code, app id and position id, plus the
     * platform and engine version code and name. Example: versionCode "12" and platform code 1100
     * give "mediaVerCode":"12" and "quickAppPlatformVerCode":"1100". A JSONException is rethrown
     * unchecked.
     */
    public String buildPointsJson(Context context, String pkgName, String versionCode, String appId, String positionId) {
        HybridPlatformInfo platformInfo = HybridContext.getHybridPlatformInfo(context);
        String platformVersionCode = String.valueOf(platformInfo.getPlatformVersionCode());
        String platformVersionName = platformInfo.getPlatformVersionName();
        String pkgVersionCode = String.valueOf(platformInfo.getPkgVersionCode());
        String pkgVersionName = platformInfo.getPkgVersionName();

        JSONObject postJson = new JSONObject();
        try {
            postJson.put("mediaPkgName", pkgName);
            postJson.put("mediaVerCode", versionCode);
            postJson.put("mediaId", appId);
            postJson.put("positionId", positionId);

            postJson.put("quickAppPlatformVerCode", platformVersionCode);
            postJson.put("quickAppPlatformVerName", platformVersionName);
            postJson.put("quickAppEngineVerCode", pkgVersionCode);
            postJson.put("quickAppEngineVerName", pkgVersionName);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return postJson.toString();
    }

    /**
     * A missing or empty pointsOfflineList config, or an empty package or type argument, means the
     * package is not listed.
     */
    public boolean isInOfflineList(Context context, String rpkPkgName, String type) {
        ConfigManager2 configManager2 = ConfigManager2.getInstance(context);
        JSONArray jsonArray = configManager2.getJSONArray("pointsOfflineList");
        if (jsonArray == null || jsonArray.length() < 1) {
            return false;
        }
        if (TextUtils.isEmpty(rpkPkgName) || TextUtils.isEmpty(type)) {
            return false;
        }

        // 免打扰名单可能的配置：
        // 1. 某个子场景免打扰
        // 2. 全局免打扰
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject offlineObject = jsonArray.optJSONObject(i);
            if (offlineObject != null) {
                String offlineRpkPkgName = offlineObject.optString("rpk_pkg");
                String offlineType = offlineObject.optString("type");
                // An entry matches when rpk_pkg is "all" or equals the package, and type is "3" or
                // equals the given type. Example: {"rpk_pkg":"all","type":"3"} silences every
                // package and type, while {"rpk_pkg":"a.b","type":"2"} silences only type "2" of
                // a.b. Non-object entries are skipped.
                if (("all".equals(offlineRpkPkgName) || rpkPkgName.equals(offlineRpkPkgName))
                        && ("3".equals(offlineType) || type.equals(offlineType))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each early return still calls finishTip(false), so the callback and the report see the tip
     * as ended without a dialog.
     */
    private void showPageOutTip(final Context context) {
        // 判断是否总开关关闭
        boolean enable = ConfigManager2.getInstance(context).getBoolean("pointsPageOutTipEnable", true);
        // The pointsPageOutTipEnable switch counts as on when the config lacks it.
        if (!enable) {
            finishTip(context, false);
            return;
        }

        if (hasAddedDesktop) {
            // 已添加到桌面时：
            // 判断是否已经弹出过该弹窗
            boolean hasShow = AppPrefs.isPointsHasAddDeskTip(context);
            // The already-added notice shows at most once; onAddDeskConfirm sets the pref that
            // this check reads.
            if (hasShow) {
                finishTip(context, false);
                return;
            }

            // 弹出弹窗告知
            String pageOutTip = String.format(context.getString(R.string.points_page_out_has_add_desk_tip_content), rpkName);
            // The acknowledge button finishes with true and marks the notice as shown; the report
            // below records window type "0".
            new VAlertDialogBuilder(context, -1)
                    .setTitle(context.getString(R.string.points_page_out_tip_title))
                    .setVigourMessageFirst(pageOutTip)
                    .setPositiveButton(context.getString(R.string.button_know), (v, i) -> onAddDeskConfirm(context, v, i))
                    .create()
                    .show();
            PointsReporter.reportWindowType(context, rpkPackage, rpkName, componentType, "0");

        } else {
            // 未添加到桌面时：
            // 判断是否需要弹出询问弹窗
            if (!shouldShowNotAddTip(context)) {
                finishTip(context, false);
                return;
            }

            // 弹出弹窗询问
            String pageOutTip = String.format(context.getString(R.string.points_page_out_not_add_desk_tip_content), rpkName);
            VAlertDialogBuilder builder = new VAlertDialogBuilder(context, -2)
                    .setTitle(context.getString(R.string.points_page_out_tip_title))
                    .setVigourMessageFirst(pageOutTip)
                    .setVigourCheckBoxMessage(context.getString(R.string.not_remind_again));

            // Both button handlers read this check box to store the not-remind choice.
            VCheckBox checkBox = (VCheckBox) builder.getVigourCheckBox();
            builder
                    .setPositiveButton(context.getString(R.string.add_desk_content), (v, i) -> onAddDeskPositive(context, checkBox, v, i))
                    .setNegativeButton(context.getString(R.string.button_give_up), (v, i) -> onGiveUpClick(context, checkBox, v, i));

            builder.create().show();
            PointsReporter.reportWindowType(context, rpkPackage, rpkName, componentType, "1");
        }
    }

    private void onAddDeskConfirm(Context context, DialogInterface dialog, int which) {
        finishTip(context, true);

        // 标记已经弹出过
        AppPrefs.markPointsHasAddDeskTip(context);
        dialog.dismiss();
    }

    /**
     * The host's add-to-desktop and finishTip(true) run only when a callback is set. The
     * not-remind flag and the last-shown time are stored either way.
     */
    private void onAddDeskPositive(Context context, VCheckBox checkBox, DialogInterface dialog, int which) {
        // 调用宿主添加到桌面
        if (callback != null) {
            callback.onDeskAdded();
            PointsReporter.reportDeskRejected(context, rpkPackage, rpkName);
            finishTip(context, true);
        }

        // 当不再提示按钮被选中时，标记为不再提示
        if (checkBox.isChecked()) {
            AppPrefs.markPointsNotAddDeskTipNotRemind(context);
            PointsReporter.reportDeskAdded(context, rpkPackage, rpkName);
        }
        // The stored time makes shouldShowNotAddTip suppress the question for the rest of the
        // local day.
        AppPrefs.setPointsNotAddDeskTipLastTime(context, System.currentTimeMillis());
        dialog.dismiss();
    }

    /**
     * Reports the tip as finished with true, as the other buttons do, then stores the not-remind
     * choice and the time.
     */
    private void onGiveUpClick(Context context, VCheckBox checkBox, DialogInterface dialog, int which) {
        finishTip(context, true);

        // 当不再提示按钮被选中时，标记为不再提示
        if (checkBox.isChecked()) {
            AppPrefs.markPointsNotAddDeskTipNotRemind(context);
            PointsReporter.reportDeskAdded(context, rpkPackage, rpkName);
        }
        AppPrefs.setPointsNotAddDeskTipLastTime(context, System.currentTimeMillis());
        dialog.dismiss();
    }

    /**
     * Notifies the callback first, then reports type "5" with prompt_window "1" after a button
     * press and "0" after a skip.
     */
    private void finishTip(Context context, boolean isSuccess) {
        if (callback != null) {
            callback.onTipDismissed();
        }

        String result = isSuccess ? "1" : "0";
        PointsReporter.reportPromptResult(context, rpkPackage, rpkName, componentType, "5", result);
    }

    /**
     * Example: a last tip at 09:00 today gives false; one at 23:00 yesterday gives true unless
     * not-remind is set.
     */
    private boolean shouldShowNotAddTip(Context context) {
        long lastTipTime = AppPrefs.getPointsNotAddDeskTipLastTime(context);
        long nowTime = System.currentTimeMillis();
        boolean notRemind = AppPrefs.isPointsNotAddDeskTipNotRemind(context);

        return !isSameDay(lastTipTime, nowTime) && !notRemind;
    }

    /**
     * Compares year and day-of-year in the default time zone, so the day boundary falls at local
     * midnight.
     */
    private boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 注册登录监听
     */
    public void registerLoginListener(final Activity activity) {
        // 添加登录监听
        AccountHelper.registerAccountListener(activity, new AccountHelper.LoginCallback() {
            @Override
            public void onLoggedIn(final BBKAccountManager manager) {
                // Login events before initPointSdk are ignored.
                if (!initialized) return;

                // 23及以下版本，登录时延迟200ms
                int delayTime = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? 0 : 200;
                // On API 23 (M) and below, the login is forwarded after 200 ms, otherwise at once;
                // the Handler posts to the looper of the calling thread.
                new Handler().postDelayed(() -> reportUserLogin(manager), delayTime);
            }

            @Override
            public void onLoggedOut() {
                if (!initialized) return;
                PointSdk.getInstance().onUserLogout();
            }

            // Reads the account values when the delayed task runs, not when the event arrived.
            private static void reportUserLogin(BBKAccountManager manager) {
                String openid = manager.getOpenid();
                String vivoToken = manager.getvivoToken();
                String username = manager.getUserName();
                PointSdk.getInstance().onUserLogin(openid, vivoToken, username);
            }
        });
    }

    /**
     * 注销登录监听
     */
    public void unregisterLoginListener(Activity activity) {
        AccountHelper.unregisterAccountListener(activity);
    }
}
