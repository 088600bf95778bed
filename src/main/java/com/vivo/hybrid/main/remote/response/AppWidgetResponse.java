/*
 * Serves three widget-related requests. The first records the guide dialog's show time and ignore
 * count in AppPrefs. The second asks WidgetCarouselManager to refresh the history widget. The
 * third stores the privacy agreement flag in MMKV. The last two act only when the caller is this
 * app's own package or CallerPermissionCheck reports the calling uid as platform-signed; any other
 * caller gets -500. The first has no caller check and replies 0 at its end.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Binder;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.MMKVUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.appwidget.WidgetCarouselManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import org.brivirel.runtime.CallerPermissionCheck;

@RemoteExposure(visibility = RemoteExposure.Visibility.INTERNAL)
public class AppWidgetResponse extends Response{
    private static final String TAG = "AppWidgetResponse";
    private static final String PARAM_IS_SAVE_SHOW_TIME = "isSaveShowTime";
    private static final String PARAM_IS_SAVE_IGNORE_COUNT = "isSaveIgnoreCount";
    private static final String PARAM_IS_CLEAR_IGNORE_COUNT = "isClearIgnoreCount";
    private static final String PARAM_IS_UPDATE_RCMD_APP = "isUpdateRcmdApp";
    private static final String PARAM_IS_UPDATE_FAVORITE_APP = "isUpdateFavoriteApp";

    /**
     * This MMKV store and the key below hold the privacy flag. This class only ever writes true to
     * it.
     */
    private static final String SHARED_PREF_PRIVACY_AUTHORIZE = "appwidget_privacy_authorize";
    private static final String KEY_APPWIDGET_PRIVACY_STATUS = "key_privacy_status";

    public AppWidgetResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod(name = "saveLastShowTimeAndIgnoreCount")
    public void saveLastShowTimeAndIgnoreCount(
            @RemoteParam(key = PARAM_IS_SAVE_SHOW_TIME, paramType = 3)
            boolean isSaveShowTime,
            @RemoteParam(key = PARAM_IS_SAVE_IGNORE_COUNT, paramType = 3)
            boolean isSaveIgnoreCount,
            @RemoteParam(key = PARAM_IS_CLEAR_IGNORE_COUNT, paramType = 3)
            boolean isClearIgnoreCount) {
        // With a null context nothing is saved, but the call still answers 0.
        Context context = getContext();
        if (context != null) {
            if (isSaveShowTime) {
                // Stores the current wall-clock time in milliseconds.
                AppPrefs.setLastShowWidgetGuideDialogTime(context, System.currentTimeMillis());
            }
            if (isSaveIgnoreCount) {
                // Clearing takes priority here: the count is set to 0 and is not incremented.
                // isClearIgnoreCount has no effect unless isSaveIgnoreCount is true.
                if (isClearIgnoreCount) {
                    AppPrefs.setWidgetGuideDialogIgnoreCount(context, 0);
                } else {
                    // Read-then-write increment, so a stored count of 2 becomes 3.
                    int count = AppPrefs.getWidgetGuideDialogIgnoreCount(context);
                    AppPrefs.setWidgetGuideDialogIgnoreCount(context, ++count);
                }
            }
        }

        this.callback(0, null);
    }

    @RemoteMethod(name = "notifyRecentHistoryWidgetUpdate")
    public void notifyRecentHistoryWidgetUpdate(
            @RemoteParam(key = PARAM_IS_UPDATE_RCMD_APP, paramType = 3)
            boolean isUpdateRcmdApp,
            @RemoteParam(key = PARAM_IS_UPDATE_FAVORITE_APP, paramType = 3)
            boolean isUpdateFavoriteApp) {
        String pkg = getRequest().getClientPkg();
        Logger.info(TAG, "notifyRecentHistoryWidgetUpdate ,  CallingPackage = " + pkg);
        // A platform-signed calling uid is accepted even when the client package differs from this
        // app's.
        if (getContext().getPackageName().equals(pkg)
                || CallerPermissionCheck.isPlatformSigned(getContext(), Binder.getCallingUid())) {
            if (getContext() != null) {
                // Both flags are passed through unchanged; WidgetCarouselManager decides what each
                // one refreshes.
                WidgetCarouselManager.getInstance(getContext())
                        .updateHistoryWidget(isUpdateRcmdApp, isUpdateFavoriteApp);
            }
            this.callback(0, null);
        } else {
            Logger.info(TAG, "permission denied");
            this.callback(-500, "permission denied");
        }
    }

    @RemoteMethod(name = "saveQuickAppCenterPrivacyStatus")
    public void saveQuickAppCenterPrivacyStatus(
            @RemoteParam(key = "isPrivacyAgreed", paramType = 3)
            boolean isPrivacyAgreed) {
        String pkg = getRequest().getClientPkg();
        Logger.info(TAG, "saveQuickAppCenterPrivacyStatus,  CallingPackage = " + pkg +
                ", isPrivacyAgreed = " + isPrivacyAgreed);
        Context context = getContext();
        // The context is checked before the caller check, because both the package comparison and
        // the signature check use it.
        if (context == null) {
            Logger.info(TAG, "context is null");
            this.callback(-500, "context is null");
            return;
        }
        if (context.getPackageName().equals(pkg) || CallerPermissionCheck.isPlatformSigned(context, Binder.getCallingUid())) {
            // Only a change from false to true writes the flag and refreshes the widget, with both
            // update flags false. A repeated agreement, or isPrivacyAgreed set to false, leaves
            // storage untouched and still answers 0.
            if (isPrivacyAgreed &&
                    !MMKVUtils.getBoolean(context, SHARED_PREF_PRIVACY_AUTHORIZE, KEY_APPWIDGET_PRIVACY_STATUS)) {
                Logger.info(TAG, "saveQuickAppCenterPrivacyStatus");
                MMKVUtils.putBoolean(context, SHARED_PREF_PRIVACY_AUTHORIZE, KEY_APPWIDGET_PRIVACY_STATUS, true);
                WidgetCarouselManager.getInstance(context).updateHistoryWidget(false, false);
            }
            this.callback(0, null);
        } else {
            Logger.info(TAG, "permission denied");
            this.callback(-500, "permission denied");
        }
    }
}
