/*
 * Reacts to the power-connected broadcast by starting an app update check over Wi-Fi, as long as
 * fewer than two attempts are recorded for the current calendar day. The attempt count lives in
 * the same power-connected record the update job writes: canCheckToday() reads it,
 * recordCheckAttempt() increments or resets it, and both compare days through isSameDay(). The
 * check runs asynchronously, and reportResult() reports its outcome under the same switch and
 * traffic threshold the job uses.
 */
package com.vivo.hybrid.main.apps.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppManager;

import java.util.Calendar;
import java.util.HashMap;

public class AppUpdateWakeUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if (TextUtils.equals(Intent.ACTION_POWER_CONNECTED, intent.getAction()) &&
                    canCheckToday(context)) {
                checkUpdateIfNeeded(context);
                // Runs right after starting the check, and also when checkUpdateIfNeeded()
                // returned early for lack of apps or Wi-Fi, so those attempts also count toward
                // the limit.
                recordCheckAttempt(context);
            } else {
                // Reached for any other action as well as when today's limit is hit.
                Logger.warn("AppUpdateWakeUpReceiver", "Tries limit");
            }
        } catch (Exception e) {
            Logger.warn("AppUpdateWakeUpReceiver", "Failed to checkupdate.", e);
        }
    }

    private boolean canCheckToday(final Context context) {
        try {
            // Record format: "<timestamp>-<count>"
            String value = AppPrefs.getPowerConnectedCount(context);

            // An empty record returns true. One without "-" returns false, as does a parse failure.
            if (TextUtils.isEmpty(value)) {
                return true;
            }
            if (value.contains("-")) {
                String[] split = value.split("-");

                long timeStamp = Long.parseLong(split[0]);
                int count = Integer.parseInt(split[1]);

                if (isSameDay(timeStamp, System.currentTimeMillis())) {
                    // On the same day "<today>-1" still allows a check and "<today>-2" does not; a
                    // record from another day always allows one.
                    return count < 2;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.warn("AppUpdateWakeUpReceiver", "Failed to get sp value.", e);
        }
        return false;
    }

    private boolean isSameDay(long oldTimeStamp, long currentTimeStamp) {
        // Both calendars use the default time zone, so day boundaries follow local time; comparing
        // YEAR as well as DAY_OF_YEAR keeps the same date in different years apart.
        Calendar oldDate = Calendar.getInstance();
        oldDate.setTimeInMillis(oldTimeStamp);
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(currentTimeStamp);

        return (oldDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                && oldDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR));
    }

    private void recordCheckAttempt(final Context context) {
        try {
            String value = AppPrefs.getPowerConnectedCount(context);
            // Stays 1 for an empty record or one from an earlier day; "<today>-1" becomes count 2.
            int count = 1;
            if (!TextUtils.isEmpty(value) && value.contains("-")) {
                String[] split = value.split("-");

                long timeStamp = Long.parseLong(split[0]);
                int storedCount = Integer.parseInt(split[1]);

                if (isSameDay(timeStamp, System.currentTimeMillis())) {
                    count = storedCount + 1;
                }
            }
            AppPrefs.setPowerConnectedCount(context, count, System.currentTimeMillis());
        } catch (Exception e) {
            Logger.warn("AppUpdateWakeUpReceiver", "Failed to get sp value.", e);
        }

    }

    private void checkUpdateIfNeeded(final Context context) {
        // Checks only when at least one app exists and Wi-Fi is connected.
        if (AppManager.getInstance().getAppCount() <= 0 || !NetworkUtils.isWifiConnected
                (context)) {
            Logger.warn("AppUpdateWakeUpReceiver", "Do not need check update.");
            return;
        }
        AppUpdateManager.getInstance(context).checkUpdateOnResume(new
                UpdateCallbacks.UpdateResultCallback() {
                    @Override
                    public void onUpdateResult(boolean result, long networkTx, long networkRx) {
                        Logger.debug("AppUpdateWakeUpReceiver", "Result: " + result + ", " +
                                "networkTx: " + networkTx + ", networkRx: " + networkRx);
                        reportResult(context, result, networkTx, networkRx);
                    }
                });
    }

    private void reportResult(final Context context, final boolean result, final long
            networkTx, final long networkRx) {
        ConfigManager2 configManager2ManagerServer = ConfigManager2.getInstance(context);

        boolean isReport = configManager2ManagerServer.getBoolean("updateCheckReportSwitch",
                false);
        int trafficSize = configManager2ManagerServer.getInt("updateCheckTrafficSize", 0);

        if (!isReport) {
            Logger.warn("AppUpdateWakeUpReceiver", "Do not report.");
            // Do not report.
            return;
        }
        // A successful check is dropped when tx plus rx is at most trafficSize; with the default
        // of 0, only successes that moved no data are dropped.
        if (result && networkTx + networkRx <= trafficSize) {
            Logger.warn("AppUpdateWakeUpReceiver", "Network traffic consumption is too small: " +
                    trafficSize);
            // Network traffic is small. Do not report
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // This job_type differs from the one the job service sends, so the two triggers can be
        // told apart within the same event.
        map.put("job_type", "rpk_receiver_update_job");
        map.put("request_result", String.valueOf(result ? 1 : 0));
        map.put("network_type", String.valueOf(UpdateCallbacks.getNetworkType(context)));
        map.put("network_tx", String.valueOf(networkTx));
        map.put("network_rx", String.valueOf(networkRx));
        StatisticsReporter.reportEvent(context, "00060|022", map, true);
    }
}
