/*
 * Routes private card actions, chosen by the request's action string, to static handler methods,
 * under the feature name given by getName. Each call first runs the signature check, then records
 * one statistics event per engine package and action pair, then dispatches only if the check
 * passed. Handlers answer through the request's callback, so invoke itself returns a success
 * response whenever no handler throws; a denied request gets a callback with code 804 while the
 * return value is still success. An action that matches no branch gets no callback.
 */
package org.brivirel.vcard.features.privately;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.features.privately.handler.AccountHandler;
import org.brivirel.vcard.features.privately.handler.DeviceHandler;
import org.brivirel.vcard.features.privately.handler.InstalledAppHandler;
import org.brivirel.vcard.features.privately.handler.PackageHandler;
import org.brivirel.vcard.features.privately.handler.PermissionHandler;
import org.brivirel.vcard.features.privately.handler.RecentAppHandler;
import org.brivirel.vcard.features.privately.handler.RecordHandler;
import org.brivirel.vcard.features.privately.handler.SecurityHandler;
import org.brivirel.vcard.features.privately.handler.StorageHandler;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.stat.CardStatistics;

public class VivoPrivateFeature extends FeatureExtension {


    /**
     * Holds engine package concatenated with action for every pair already recorded; it only
     * grows, and contains is a linear scan over a plain list.
     */
    private List<String> handledKeys = new ArrayList<String>();
    /**
     * One checker per feature instance, so cached verdicts last as long as this feature object.
     */
    private VivoPermissionChecker permissionChecker = new VivoPermissionChecker();

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {

        String action = request.getAction();
        // Checked before the statistics block so the recorded event can carry the verdict.
        boolean checked = permissionChecker.checkPermission(request);

        HapEngine hybridEngine = request.getHapEngine();
        // The key has no separator: package "a.b" with action "login" gives "a.blogin"; a missing
        // engine skips recording but not dispatch.
        if (hybridEngine != null && !handledKeys.contains(hybridEngine.getPackage() + action)) {
            Map<String, String> attrs = new HashMap<String, String>();
            attrs.put("card_host", hybridEngine.getHostId());
            // The verdict is recorded as the string "true" or "false".
            attrs.put("platformSignature", String.valueOf(checked));
            attrs.put("aciton", action);

            CardStatistics.getInstance().record(hybridEngine.getPackage(),
                    attrs, "13");
            handledKeys.add(hybridEngine.getPackage() + action);
        }

        // Each branch compares the full action string exactly and case-sensitively; the report
        // actions map to RecordHandler methods whose names differ from the action names.
        if (checked) {
            if ("getRecentAppList".equals(action)) {
                RecentAppHandler.getRecentAppList(request);
            } else if ("removeApp".equals(action)) {
                RecentAppHandler.removeApp(request);
            } else if ("shortcutHasInstalled".equals(action)) {
                PackageHandler.shortcutHasInstalled(request);
            } else if ("installShortcut".equals(action)) {
                PackageHandler.installShortcut(request);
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
            } else if ("reportSingleDelayEvent".equals(action)) {
                RecordHandler.sendTimedEventType1(request);
            } else if ("reportSingleImmediateEvent".equals(action)) {
                RecordHandler.sendTimedEventType2(request);
            } else if ("reportTraceDelayEvent".equals(action)) {
                RecordHandler.sendTraceEventType5(request);
            } else if ("reportTraceImediateEvent".equals(action)) {
                RecordHandler.sendTraceEventType6(request);
            } else if ("reportMonitorDelayEvent".equals(action)) {
                RecordHandler.sendTimedEventType3(request);
            } else if ("reportMonitorImmediateEvent".equals(action)) {
                RecordHandler.sendTimedEventType4(request);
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
                InstalledAppHandler.getInstalledNativePackages(request);
            } else if ("getSystemElapsedRealtime".equals(action)) {
                DeviceHandler.getSystemElapsedRealtime(request);
            } else if ("".equals(action)) {
                DeviceHandler.getDeviceIdentifier(request);
            } else if ("".equals(action)) {
                DeviceHandler.getProvidedDeviceId(request);
            } else if ("getVAID".equals(action)) {
                DeviceHandler.getVAID(request);
            } else if ("getAAID".equals(action)) {
                DeviceHandler.getAAID(request);
            } else if ("getEngineVersion".equals(action)) {
                DeviceHandler.getEngineVersion(request);
            } else if ("isLogin".equals(action)) {
                AccountHandler.isLogin(request);
            } else if ("login".equals(action)) {
                AccountHandler.login(request);
            } else if ("getProfile".equals(action)) {
                AccountHandler.getProfile(request);
            } else if ("toAccountPage".equals(action)) {
                AccountHandler.toAccountPage(request);
            }
        } else {
            // Denial is reported only through the callback; the return below is unchanged.
            request.getCallback().callback(
                    new BridgeResponse(804,
                            "feature not permitted"));
        }


        return new BridgeResponse(BridgeResponse.CODE_SUCCESS);
    }

    @Override
    public String getName() {
        // Fixed name returned for this feature regardless of request.
        return "system.vivo";
    }
}
