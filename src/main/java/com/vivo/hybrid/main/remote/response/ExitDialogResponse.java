/*
 * Records three exit-dialog states in app preferences for an internal remote caller: a per-day
 * show count, the day showing was forbidden, and the agreed mark. Every method replies 0, even
 * when there is no context and nothing is saved.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;

import java.util.Calendar;

/**
 * Stores the exit dialog's show count, forbidden day and agree state.
 */
@RemoteExposure(visibility = RemoteExposure.Visibility.INTERNAL)
public class ExitDialogResponse extends Response {

    private static final String TAG = "ExitDialogResponse";
    private static final String PARAM_DAY = "day";
    private static final String PARAM_FORBIDDEN_TIME = "forbiddenTime";

    public ExitDialogResponse(
            Context context,
            RemoteRequest request,
            ResponseCallback callback
    ) {
        super(context, request, callback);
    }

    @RemoteMethod(name = "saveExitDialogShowCount")
    public void saveExitDialogShowCount() {
        Context context = getContext();
        if (context != null) {
            String localExitDiaCount = AppPrefs.getExitDiaCount(context);
            // The count is stored as "day-count" with the day of the year. Stored "45-2" becomes
            // "45-3" on day 45 and "46-1" on day 46. A value without a dash or with non-numeric
            // parts leaves the day at 0, which DAY_OF_YEAR never returns, so the count restarts at
            // 1.
            String[] localCountArr = localExitDiaCount.split("-");
            int localExitDia = 0;
            int localCount = 0;
            if (localCountArr.length > 1) {
                try {
                    localExitDia = Integer.parseInt(localCountArr[0]);
                    localCount = Integer.parseInt(localCountArr[1]);
                } catch (NumberFormatException e) {
                    Logger.debug(TAG, "parse local count fail", e);
                }
            }

            Calendar today = Calendar.getInstance();
            //获取xx年第xx天
            int currentDay = today.get(Calendar.DAY_OF_YEAR);
            if (localExitDia == currentDay) {
                AppPrefs.setExitDiaCount(context, currentDay + "-" + (localCount + 1));
            } else {
                AppPrefs.setExitDiaCount(context, currentDay + "-" + 1);
            }
        }
        callback(0, null);
    }

    @RemoteMethod(name = "saveExitDialogForbidden")
    public void saveExitDialogForbidden() {
        Context context = getContext();
        if (context != null) {
            // Only the day of the year is stored, not the year.
            Calendar today = Calendar.getInstance();
            AppPrefs.setExitDiaForbi(context, today.get(Calendar.DAY_OF_YEAR));
        }
        callback(0, null);
    }

    @RemoteMethod(name = "saveExitDialogAgree")
    public void saveExitDialogAgree() {
        Context context = getContext();
        if (context != null) {
            AppPrefs.markExitDiaShown(context);
        }
        callback(0, null);
    }

}
