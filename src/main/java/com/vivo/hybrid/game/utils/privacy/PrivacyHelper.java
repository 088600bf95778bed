/*
 * Caches whether the user has agreed to the privacy protocol and refreshes that flag in the
 * background from a content provider. checkAgreed starts a refresh and immediately returns the
 * cached flag, so the answer reflects the previous completed query, and it is false before the
 * first query finishes. asyncCheckAgreePrivacy uses isLoading to avoid overlapping queries and
 * reads one JSON row of times into PrivacyTimes. It treats agreement as both "cpt" and "cut" being
 * non-zero, or as no row at all.
 */
package com.vivo.hybrid.game.utils.privacy;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class PrivacyHelper {
    /**
     * Result of the last completed check; it is static, shared by all callers and written only by
     * the worker task.
     */
    private static boolean agreed;
    /**
     * Set to true when the latest query returned no cursor or no row.
     */
    private static boolean needTakeUpCenter;

    /**
     * Set before a query is scheduled and cleared when it finishes, so calls made in between
     * return without starting another query.
     */
    private static boolean isLoading = false;

    public static boolean checkAgreed(Context context) {
        PrivacyHelper.asyncCheckAgreePrivacy(context);
        return PrivacyHelper.agreed;
    }

    public static void asyncCheckAgreePrivacy(final Context context) {
        if (PrivacyHelper.isLoading) {
            return;
        }
        // Filled on the worker thread and used only within this check.
        PrivacyTimes cptTimes = new PrivacyTimes();
        PrivacyHelper.isLoading = true;
        ExecutorThread.execute(new Runnable() {
            public void run() {
                boolean tempAgreed = false;
                Cursor cursor = null;
                try {
                    Uri uri = Uri.parse("content://com.vivo.game.privacy.UnionProtocolProvider/protocol");
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        PrivacyHelper.needTakeUpCenter = true;
                        tempAgreed = false;
                    } else {
                        PrivacyHelper.needTakeUpCenter = false;
                        final String jsonTimeStr = cursor.getString(0);
                        final JSONObject jsonObject = new JSONObject(jsonTimeStr);
                        // optLong yields 0 for a missing or non-numeric key, so an absent time
                        // counts as not agreed.
                        cptTimes.cptTime = jsonObject.optLong("cpt");
                        cptTimes.cutTime = jsonObject.optLong("cut");
                        cptTimes.nptTime = jsonObject.optLong("npt");
                        cptTimes.nutTime = jsonObject.optLong("nut");
                        LogUtils.logInfo("PrivacyDataHelper", "vivogame currentPTime :" + cptTimes.cptTime + " ,vivogame currentUserTime :" + cptTimes.cutTime);
                        // Both times must be non-zero; {"cpt":5,"cut":0} gives false.
                        if (cptTimes.cptTime == 0 || cptTimes.cutTime == 0) {
                            tempAgreed = false;
                        } else {
                            PrivacyHelper.agreed = true;
                            tempAgreed = true;
                        }
                    }
                    // Without a protocol record from the provider, the check counts as agreed
                    if (PrivacyHelper.needTakeUpCenter) {
                        tempAgreed = true;
                    }
                    LogUtils.logInfo("PrivacyDataHelper", "needTakeUpCenter:" + PrivacyHelper.needTakeUpCenter);
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            LogUtils.logError("PrivacyDataHelper", "close", e);
                        }
                    }
                } catch (Exception e2) {
                    // An exception from the query or the JSON parsing leaves tempAgreed false, so
                    // agreed is reset to false below.
                    LogUtils.logError("PrivacyDataHelper", "asyncCheckAgreePrivacy", e2);
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e3) {
                            LogUtils.logError("PrivacyDataHelper", "close", e3);
                        }
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e4) {
                            LogUtils.logError("PrivacyDataHelper", "close", e4);
                        }
                    }
                    throw th;
                }
                // Cleared before agreed is written, so a new check may start from this point on.
                PrivacyHelper.isLoading = false;
                PrivacyHelper.agreed = tempAgreed;
            }
        });
    }
}
