/*
 * Routes each action of the deprecated "system.vivo" feature through a single if/else chain of
 * exact string matches, calling one static bridge handler per action. The chain runs only when
 * PlatformSignatureChecker accepts the caller; otherwise the callback gets code 804 and no handler
 * runs. No handler result is passed back as the return value, because every path ends in a fresh
 * success Response. The vivo.account, vivo.app, vivo.device, vivo.appwidget and vivo.game features
 * route subsets of these same action strings to the same handlers.
 */
package com.vivo.hybrid.privately;

import com.vivo.hybrid.privately.bridge.AccountHandler;
import com.vivo.hybrid.privately.bridge.AppWidgetHandler;
import com.vivo.hybrid.privately.bridge.AtomicAppWidgetHandler;
import com.vivo.hybrid.privately.bridge.DeviceHandler;
import com.vivo.hybrid.privately.bridge.GameFeatureHandler;
import com.vivo.hybrid.privately.bridge.InstalledAppHandler;
import com.vivo.hybrid.privately.bridge.PermissionHandler;
import com.vivo.hybrid.privately.bridge.RecentAppHandler;
import com.vivo.hybrid.privately.bridge.ReportHandler;
import com.vivo.hybrid.privately.bridge.SecurityHandler;
import com.vivo.hybrid.privately.bridge.ShortcutHandler;
import com.vivo.hybrid.privately.bridge.SimOperatorHandler;
import com.vivo.hybrid.privately.bridge.StorageHandler;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;

/**
 * Kept beside the split vivo.* features. Actions for shortcuts, security, reporting, permissions,
 * storage, installed apps and atomic widgets appear in this chain but in none of those five
 * features.
 */
@Deprecated
public class VivoPrivateFeature extends FeatureExtension {

    @Override
    protected Response invokeRequest(Request request) throws Exception {
        // Each comparison is written as literal.equals(action), so a null action matches no branch
        // instead of throwing.
        String action = request.action();

        if (PlatformSignatureChecker.getInstance().isPlatformSignature(request)) {
            // All action strings in the chain are distinct, so each one reaches exactly one
            // handler whatever the branch order.
            if ("getRecentAppList".equals(action)) {
                RecentAppHandler.getRecentApps(request);
            } else if ("removeApp".equals(action)) {
                RecentAppHandler.removeRecentApp(request);
            } else if ("shortcutHasInstalled".equals(action)) {
                ShortcutHandler.checkInstalled(request);
            } else if ("installShortcut".equals(action)) {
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
                SecurityHandler.aesDecryptString(request);
            } else if ("aesEncryptPostParams".equals(action)) {
                SecurityHandler.aesEncryptPostParams(request);
            } else if ("aesEncryptBinary".equals(action)) {
                SecurityHandler.aesEncryptBinary(request);
            } else if ("aesDecryptBinary".equals(action)) {
                SecurityHandler.aesDecryptBinary(request);
            } else if ("getValueForCookies".equals(action)) {
                SecurityHandler.getValueForCookies(request);
            } else if ("reportSingleDelayEvent".equals(action)) {
                ReportHandler.reportStartEvent(request);
            } else if ("reportSingleImmediateEvent".equals(action)) {
                ReportHandler.reportEndEvent(request);
            } else if ("reportTraceDelayEvent".equals(action)) {
                ReportHandler.reportTraceEvent(request);
            } else if ("reportTraceImediateEvent".equals(action)) {
                ReportHandler.reportTraceEnd(request);
            } else if ("reportMonitorDelayEvent".equals(action)) {
                ReportHandler.reportResumeEvent(request);
            } else if ("reportMonitorImmediateEvent".equals(action)) {
                ReportHandler.reportPauseEvent(request);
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
                InstalledAppHandler.queryInstalledApps(request);
            } else if ("getSystemElapsedRealtime".equals(action)) {
                DeviceHandler.getElapsedRealtime(request);
            } else if ("getEmmcId".equals(action)) {
                DeviceHandler.getDeviceFingerprint(request);
            } else if ("getUfsId".equals(action)) {
                DeviceHandler.getOaid(request);
            } else if ("getVAID".equals(action)) {
                DeviceHandler.getVaid(request);
            } else if ("getAAID".equals(action)) {
                DeviceHandler.getAaid(request);
            } else if ("getEngineVersion".equals(action)) {
                DeviceHandler.getEngineVersion(request);
            } else if ("getImei".equals(action)) {
                DeviceHandler.getImei(request);
            } else if ("is5GDevice".equals(action)) {
                DeviceHandler.get5GDevice(request);
            } else if ("isTrue5G".equals(action)) {
                DeviceHandler.getNrState(request);
            } else if ("is5GSwitchOpened".equals(action)) {
                DeviceHandler.getFiveGSwitchState(request);
            } else if ("isLogin".equals(action)) {
                AccountHandler.queryLoginStatus(request);
            } else if ("login".equals(action)) {
                AccountHandler.login(request);
            } else if ("getProfile".equals(action)) {
                AccountHandler.getProfile(request);
            } else if ("toAccountPage".equals(action)) {
                AccountHandler.toVivoAccount(request);
            } else if ("isPhoneBind".equals(action)) {
                AccountHandler.fetchAccountInfo(request);
            } else if ("startPhoneBind".equals(action)) {
                AccountHandler.getPhoneNumber(request);
            } else if ("addAppWidget".equals(action)) {
                AppWidgetHandler.addAppWidget(request);
            } else if ("hasAppWidget".equals(action)) {
                AppWidgetHandler.queryAppWidget(request);
            } else if ("addAtomicWidget".equals(action)) {
                AtomicAppWidgetHandler.showAddWidgetDialog(request);
            } else if ("addCardToAtomicWidget".equals(action)) {
                AtomicAppWidgetHandler.showAddDialog(request);
            } else if ("hasAtomicWidgetAdded".equals(action)) {
                AtomicAppWidgetHandler.hasAtomicWidgetAdded(request);
            } else if ("removeCardFromAtomicWidget".equals(action)) {
                AtomicAppWidgetHandler.removeCard(request);
            } else if ("getAddedCardsInfo".equals(action)) {
                // no-op
            } else if ("getFavoriteCardsInfo".equals(action)) {
                AtomicAppWidgetHandler.getFavoriteCardsInfo(request);
            } else if ("favoriteCard".equals(action)) {
                AtomicAppWidgetHandler.favoriteCard(request, true);
            } else if ("unFavoriteCard".equals(action)) {
                AtomicAppWidgetHandler.favoriteCard(request, false);
            } else if ("isFavoriteCard".equals(action)) {
                AtomicAppWidgetHandler.isFavoriteCard(request);
            } else if ("isSupportAtomicWidget".equals(action)) {
                AtomicAppWidgetHandler.checkSupportAtomicWidget(request);
            } else if ("getUsedCardsInfo".equals(action)) {
                AtomicAppWidgetHandler.getUsedCardsInfo(request);
            } else if ("usedCard".equals(action)) {
                AtomicAppWidgetHandler.usedCard(request, true);
            } else if ("clearUsedCard".equals(action)) {
                AtomicAppWidgetHandler.usedCard(request, false);
            } else if ("showCollectSnackBar".equals(action)) {
                // "showCollectSnackBar" is served by showFavoriteTip.
                AtomicAppWidgetHandler.showFavoriteTip(request);
            } else if ("notifyAppWidgetUpdate".equals(action)) {
                // The same two widget actions that VivoPrivateAppWidgetFeature handles, calling
                // the same AppWidgetHandler methods.
                AppWidgetHandler.updateRecentHistoryWidget(request);
            } else if ("syncPrivacyStatusForAppWidget".equals(action)) {
                AppWidgetHandler.updatePrivacyStatus(request);
            } else if ("getTelecomOperator".equals(action)) {
                SimOperatorHandler.getSimOperator(request);
            } else if ("getRecentShortcutHistoryList".equals(action)) {
                // Shortcut history actions, separate from the install check and creation actions
                // near the top of the chain.
                ShortcutHandler.getShortcutHistory(request);
            } else if ("removeRecentShortcutHistory".equals(action)) {
                ShortcutHandler.removeShortcutHistory(request);
            } else if ("gamePrivateFeature".equals(action)) {
                // Last branch. An action that matches none of the strings leaves the chain with no
                // handler called and no callback answer from this method.
                GameFeatureHandler.dispatchGameFeature(request);
            }
        } else {
            // The denial goes only to the callback, with code 804. The return below is Response.SUCCESS
            // whether or not the caller passed the check.
            request.callback().answer(new Response(804, "feature not permitted"));
        }
        return new Response(Response.SUCCESS);
    }

    @Override
    public String featureName() {
        return "system.vivo";
    }

}
