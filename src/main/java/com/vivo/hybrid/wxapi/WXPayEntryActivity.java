/*
 * Receives a payment result intent and forwards it inside this package as a broadcast keyed by its
 * prepay id. It may also reopen the hybrid activity tied to that payment before finishing.
 * handleIntent reads the prepay id, and findRecord maps it to a stored launcher id and app.
 * containTask, or failing that LauncherSlotTable, decides whether that app is still running in its
 * launcher slot, and if so the matching nested HybridWXPayEntryActivity subclass is started. The
 * activity finishes on every path, including after a failure.
 */
package com.vivo.hybrid.wxapi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.MMKVUtils;
import com.vivo.hybrid.log.Logger;

import java.util.List;

import org.brivirel.d.LauncherSlotTable;

public class WXPayEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            String prepayid = null;
            if (extras != null) {
                prepayid = extras.getString("_wxapi_payresp_prepayid", null);
            }

            // Without a prepay id nothing is broadcast or launched, and the activity just finishes
            // below.
            if (!TextUtils.isEmpty(prepayid)) {
                // The action is the fixed prefix with the prepay id appended, so only a receiver
                // registered for that exact payment gets the original intent.
                final Intent broadcast = new Intent(
                        "org.brivirel.broadcast.local.PAY_RESULT_FROM_WEIXIN" + prepayid);
                broadcast.putExtra("key_resp_intent", intent);
                broadcast.setPackage(getPackageName());
                sendBroadcast(broadcast);
                PayRecord record = findRecord(WXPayEntryActivity.this, prepayid);
                // Only launcher ids 0 to 4 have matching nested activities, so a record outside
                // that range or without an app is ignored.
                if (record != null && record.launcherId >= 0 && record.launcherId <= 4 &&
                       !TextUtils.isEmpty(record.app)) {
                    boolean needUniRunningCheck = false;
                    boolean isUniApp = false;
                    // A live task of this app, started with the same launcher id and app, settles
                    // it. Otherwise the LauncherSlotTable lookup decides.
                    if (!containTask(record.launcherId, record.app)) {
                        needUniRunningCheck = true;
                    } else {
                        isUniApp = true;
                    }
                    if (needUniRunningCheck) {
                        LauncherSlotTable.LauncherSlot info = LauncherSlotTable.getSlot(WXPayEntryActivity.this,
                                record.launcherId);
                        if (info != null && TextUtils.equals(info.appId, record.app) && info.alive &&
                                info.activeAt > 0) {
                            isUniApp = true;
                        }
                    }
                    if (isUniApp) {
                        // Example: the binary name ends in $WXPayEntryActivity2. Dropping the last
                        // character and appending launcher id 3 gives ...$WXPayEntryActivity3, the
                        // nested class for slot 3.
                        String name =
                            HybridWXPayEntryActivity.WXPayEntryActivity2.class.getName();
                        String shortName = name.substring(0, name.length() - 1) +
                                record.launcherId;
                        Intent launchIntent = new Intent();
                        launchIntent.setClassName(getPackageName(), shortName);
                        startActivity(launchIntent);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("WXPayEntryActivity", "Fail to handleIntent" + intent);
        }

        // This sits in its own try, so the activity still finishes when the block above throws.
        try {
            finish();
        } catch (Exception e) {
            Logger.warn("WXPayEntryActivity", "finish error", e);
        }
    }

    /**
     * Scans slots 0 to 4 of the PLATFROM_PAY store, where each value is the app and the prepay id
     * joined by _&_. Example: slot 3 holding com.example.app_&_abc, looked up with prepay id abc,
     * yields PayRecord(3, com.example.app, abc). A value that does not split into exactly two
     * parts is skipped. The lowest matching slot wins, and null is returned when no slot matches.
     */
    public PayRecord findRecord(Context context, String prepayid) {
        for (int i = 0; i <= 4; ++i) {
            String item = MMKVUtils.getString(context, "PLATFROM_PAY",
                    String.valueOf(i), "");
            if (!TextUtils.isEmpty(item)) {
                String[] parts = item.split("_&_");
                if (parts.length == 2 && TextUtils.equals(parts[1], prepayid)) {
                    return new PayRecord(i, parts[0], parts[1]);
                }
            }
        }
        return null;
    }

    /**
     * Searches this app's own tasks for one whose base intent carries EXTRA_LAUNCHER_ID equal to
     * launcherId and EXTRA_APP equal to app. A missing service, an empty task list or any
     * exception gives false, which sends the caller on to the LauncherSlotTable check.
     */
    private boolean containTask(int launcherId, String app) {
        if (launcherId < 0 || launcherId > 4) {
            return false;
        }
        if (TextUtils.isEmpty(app)) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                Logger.info("WXPayEntryActivity", "containTask : null of am.");
                return false;
            }
            List<ActivityManager.AppTask> taskList = am.getAppTasks();
            if (taskList == null || taskList.size() <= 0) {
                Logger.info("WXPayEntryActivity", "containTask : null of taskList.");
                return false;
            }
            for (ActivityManager.AppTask task : taskList) {
                ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                if (taskInfo == null) {
                    continue;
                }
                Intent intent = taskInfo.baseIntent;
                // A task started without this extra reads as -1 and never matches.
                int taskLauncherId = intent.getIntExtra("EXTRA_LAUNCHER_ID", -1);
                String taskApp = intent.getStringExtra("EXTRA_APP");
                if (taskLauncherId >= 0 && taskLauncherId == launcherId &&
                        TextUtils.equals(app, taskApp)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Logger.error("WXPayEntryActivity", "containTask failed");
            return false;
        }
    }

    /**
     * One decoded slot from findRecord; launcherId is the slot index the value was read from.
     */
    private static class PayRecord {
        int launcherId;
        String app;
        String prepayId;
        public PayRecord(int aId, String aApp, String aPrepayId) {
            launcherId = aId;
            app = aApp;
            prepayId = aPrepayId;
        }
    }
}
