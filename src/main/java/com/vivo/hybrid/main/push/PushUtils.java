/*
 * Turns off push for quick apps and keeps a per-package daily usage record. unsubscribeAppPush
 * uses the AppItem's stored id and key when both exist, and otherwise requests them before calling
 * turnOffPush. recordDayUseDuration stores a "day-milliseconds-count" string in AppPrefs and saves
 * the previous day's average per use when the day changes.
 */
package com.vivo.hybrid.main.push;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushReactClient;

import java.util.Calendar;

import org.brivirel.runtime.Runtime;

public class PushUtils {
    public static void unsubscribePush(String pkgName) {
        AppItem appItem = AppManager.getInstance().getAppItem(pkgName);
        unsubscribeAppPush(appItem, pkgName);
    }

    public static void unsubscribeAppPush(final AppItem appItem, final String pkgName) {
        // A null AppItem or an empty package aborts with only a log, so unsubscribePush does
        // nothing for a package with no local AppItem.
        if (appItem == null || TextUtils.isEmpty(pkgName)) {
            Logger.error("PushUtils", "pushUnSubscribe, " + pkgName);
            return;
        }
        if (!TextUtils.isEmpty(appItem.getVivoId()) && !TextUtils.isEmpty(appItem.getVivoKey())) {
            turnOffPush(pkgName, String.valueOf(appItem.getVersionCode()),
                    appItem.getVivoId(), appItem.getVivoKey());
            return;
        }
        // vivoId 或 vivoKey 为空时先请求
        AppManager.getInstance().requestVivoId(pkgName, new AppManager.VivoIdCallback() {
            @Override
            public void onVivoIdRequested(String vivoId, String vivoKey) {
                Logger.info("PushUtils", "pushUnSubscribe onVivoIdRequested vivoId "
                        + (vivoId == null));
                if (TextUtils.isEmpty(vivoId) || TextUtils.isEmpty(vivoKey)) {
                    Logger.error("PushUtils", "no vivo id or key.");
                    return;
                }
                // The version code is passed as the sign argument, the same as on the direct path
                // above.
                turnOffPush(pkgName, String.valueOf(appItem.getVersionCode()), vivoId, vivoKey);
            }
        });
    }

    public static void turnOffPush(final String pkgName, String sign, String vivoId, String vivoKey) {
        // Uses the Runtime context rather than a caller's; the listener only logs the resulting
        // state.
        PushReactClient.getInstance(Runtime.getInstance().getContext()).
                turnOffPush(pkgName, sign, vivoId, vivoKey, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                Logger.info("PushUtils", "registerPush4HybridApp turnOffPush, pkgName = " +
                        pkgName + ", state = " + state);
            }
        });
    }

    public static void recordDayUseDuration(Context context, String pkg, long duration) {
        // Durations below 0 or above one day (86,400,000 ms) are ignored.
        if (duration < 0 || duration > 24 * 60 * 60 * 1000) {
            return;
        }

        int currDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int durDay = 0;
        int durMills = 0;
        long durDays = 0;
        // The default starts a new day with one use; it is kept whenever the saved day differs
        // from today.
        String result = currDay + "-" + duration + "-1";
        String savaDur = AppPrefs.getDurToday(context, pkg);
        if (!TextUtils.isEmpty(savaDur)) {
            String[] pt = savaDur.split("-");
            if (pt.length > 2) {
                try {
                    durDay = Integer.parseInt(pt[0]);
                    durMills = Integer.parseInt(pt[1]);
                    durDays = Long.parseLong(pt[2]);
                } catch (NumberFormatException e) {
                    Logger.warn("PushUtils", "parse day use dur fail", e);
                }
            }
        }

        if (durDay == currDay) {
            // Example: saved "100-3000-2", today 100, duration 1000 gives "100-4000-3".
            result = currDay + "-" + (int) (durMills + duration) + "-" + (durDays + 1);
        } else { // day change
            // statistic
            if (durMills > 0 && durDays > 0) {
                if (durDay != 0 && Math.abs(currDay - durDay) < 30) {
                    AppPrefs.setDurLast(context, pkg, durMills / durDays);
                } else { // 可能时间变更了,或者跨月
                    AppPrefs.setDurLast(context, pkg, 0);
                }
            }
        }
        AppPrefs.setDurToday(context, pkg, result);
    }
}
