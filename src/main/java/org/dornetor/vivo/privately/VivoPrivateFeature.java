/*
 * Serves every private action under one feature name, checking permission itself instead of
 * inheriting from VivoPrivateAbstractFeature, then walking an if-else chain that calls the same
 * handler methods the split entries use. Each action string matches at most one branch, so only
 * the first match runs. Every action handled by the split entries also appears here, plus
 * isPhoneBind and startPhoneBind; installShortcut is the one action routed differently, to
 * createShortcut rather than installPackage.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.FeatureExtension;
import org.dornetor.vivo.privately.handlers.AccountHandler;
import org.dornetor.vivo.privately.handlers.AppWidgetHandler;
import org.dornetor.vivo.privately.handlers.DeviceHandler;
import org.dornetor.vivo.privately.handlers.GameFeatureHandler;
import org.dornetor.vivo.privately.handlers.InstalledAppHandler;
import org.dornetor.vivo.privately.handlers.PermissionHandler;
import org.dornetor.vivo.privately.handlers.RecentAppHandler;
import org.dornetor.vivo.privately.handlers.ReportHandler;
import org.dornetor.vivo.privately.handlers.SecurityHandler;
import org.dornetor.vivo.privately.handlers.ShortcutHandler;
import org.dornetor.vivo.privately.handlers.SimCardHandler;
import org.dornetor.vivo.privately.handlers.StorageHandler;

/**
 * combined private feature entry.
 * key: system.vivo
 */
@Deprecated
public class VivoPrivateFeature extends FeatureExtension {

    /**
     * Overrides handleRequest directly, so none of VivoPrivateAbstractFeature's behaviour applies
     * and any change to the shared permission gate must be repeated here.
     */
    @Override
    protected ApiResult handleRequest(ApiRequest request) throws Exception {
        String action = request.getAction();

        // The callback is used without a null check, so requests reaching this entry must carry
        // one; the 804 refusal travels only through it, and the return value is SUCCESS, unlike
        // the 804 return of VivoPrivateAbstractFeature.
        if (!PermissionChecker.getInstance().isAllowed(request)) {
            request.getCallback().callback(new ApiResult(804, "feature not permitted"));
            return new ApiResult(ApiResult.SUCCESS);
        }

        // equals is called on the literal, so a null action matches no branch and the method
        // returns SUCCESS instead of throwing as the switch-based entries do.
        if ("getRecentAppList".equals(action)) {
            RecentAppHandler.getRecentApps(request);
        } else if ("removeApp".equals(action)) {
            RecentAppHandler.removeRecentApp(request);
        } else if ("shortcutHasInstalled".equals(action)) {
            ShortcutHandler.hasInstalled(request);
        } else if ("installShortcut".equals(action)) {
            // installShortcut calls createShortcut here but installPackage in
            // VivoPrivateShortcutFeature, so the same action can behave differently depending on
            // which feature name the caller uses.
            ShortcutHandler.createShortcut(request);
        } else if ("encodeUrl".equals(action)) {
            SecurityHandler.encodeUrl(request);
        } else if ("encodeUrlParams".equals(action)) {
            SecurityHandler.encodeUrlParams(request);
        } else if ("decodeString".equals(action)) {
            SecurityHandler.decodeString(request);
        } else if ("decodeBinary".equals(action)) {
            SecurityHandler.decodeBinary(request);
        } else if ("aesEncryptUrl".equals(action)) {
            SecurityHandler.aesEncryptUrl(request);
        } else if ("aesDecryptResponse".equals(action)) {
            SecurityHandler.aesDecryptResponse(request);
        } else if ("aesEncryptPostParams".equals(action)) {
            SecurityHandler.aesEncryptPostParams(request);
        } else if ("aesEncryptBinary".equals(action)) {
            SecurityHandler.aesEncryptBinary(request);
        } else if ("aesDecryptBinary".equals(action)) {
            SecurityHandler.aesDecryptBinary(request);
        } else if ("getValueForCookies".equals(action)) {
            SecurityHandler.getValueForCookies(request);
        } else if ("reportSingleDelayEvent".equals(action)) {
            // Report actions map to differently named handler methods, for example
            // reportSingleDelayEvent to reportDurationEvent; the action strings, including
            // reportTraceImediateEvent, must match exactly what callers send.
            ReportHandler.reportDurationEvent(request);
        } else if ("reportSingleImmediateEvent".equals(action)) {
            ReportHandler.reportStartEvent(request);
        } else if ("reportTraceDelayEvent".equals(action)) {
            ReportHandler.reportEvent(request);
        } else if ("reportTraceImediateEvent".equals(action)) {
            ReportHandler.reportEventWithType(request);
        } else if ("reportMonitorDelayEvent".equals(action)) {
            ReportHandler.reportPeriodEvent(request);
        } else if ("reportMonitorImmediateEvent".equals(action)) {
            ReportHandler.reportEndEvent(request);
        } else if ("enablePermission".equals(action)) {
            PermissionHandler.enablePermission(request);
        } else if ("getPermissionList".equals(action)) {
            PermissionHandler.getPermissionList(request);
        } else if ("getStorageUsage".equals(action)) {
            StorageHandler.getStorageUsage(request);
        } else if ("clearStorage".equals(action)) {
            StorageHandler.clearStorage(request);
        } else if ("getCacheUsage".equals(action)) {
            StorageHandler.getCacheUsage(request);
        } else if ("clearCache".equals(action)) {
            StorageHandler.clearCache(request);
        } else if ("getInstalledNativePackages".equals(action)) {
            // Same handler as vivo.package: getInstalledNativePackages.
            InstalledAppHandler.getInstalledNativePackages(request);
        } else if ("getSystemElapsedRealtime".equals(action)) {
            DeviceHandler.getElapsedRealtime(request);
        } else if ("getEmmcId".equals(action)) {
            DeviceHandler.getEmmcId(request);
        } else if ("getUfsId".equals(action)) {
            DeviceHandler.getUfsId(request);
        } else if ("getVAID".equals(action)) {
            DeviceHandler.getVaid(request);
        } else if ("getAAID".equals(action)) {
            DeviceHandler.getAaid(request);
        } else if ("getEngineVersion".equals(action)) {
            DeviceHandler.getEngineVersion(request);
        } else if ("getImei".equals(action)) {
            DeviceHandler.getImei(request);
        } else if ("is5GDevice".equals(action)) {
            DeviceHandler.is5GDevice(request);
        } else if ("isTrue5G".equals(action)) {
            DeviceHandler.isTrue5G(request);
        } else if ("is5GSwitchOpened".equals(action)) {
            DeviceHandler.is5GSwitchOpened(request);
        } else if ("isLogin".equals(action)) {
            AccountHandler.checkLogin(request);
        } else if ("login".equals(action)) {
            AccountHandler.login(request);
        } else if ("getProfile".equals(action)) {
            AccountHandler.getProfile(request);
        } else if ("toAccountPage".equals(action)) {
            AccountHandler.toVivoAccount(request);
        } else if ("isPhoneBind".equals(action)) {
            // isPhoneBind and startPhoneBind exist only in this entry; sent to
            // VivoPrivateAccountFeature instead, they would reach its default case and do nothing.
            AccountHandler.requestAccountInfo(request);
        } else if ("startPhoneBind".equals(action)) {
            AccountHandler.bindPhone(request);
        } else if ("addAppWidget".equals(action)) {
            AppWidgetHandler.addWidget(request);
        } else if ("hasAppWidget".equals(action)) {
            AppWidgetHandler.checkWidgetAdded(request);
        } else if ("getTelecomOperator".equals(action)) {
            SimCardHandler.getSimOperator(request);
        } else if ("getRecentShortcutHistoryList".equals(action)) {
            ShortcutHandler.getShortcutHistory(request);
        } else if ("removeRecentShortcutHistory".equals(action)) {
            ShortcutHandler.removeShortcutHistory(request);
        } else if ("gamePrivateFeature".equals(action)) {
            // gamePrivateFeature is the last branch; an action matching none falls through with no
            // handler call.
            GameFeatureHandler.handleGameFeature(request);
        }

        // SUCCESS is returned for every allowed request, matched or not, and says nothing about
        // what the handler did.
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "system.vivo";
    }
}
