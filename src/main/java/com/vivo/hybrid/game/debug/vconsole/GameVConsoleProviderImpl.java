/*
 * Receives inspector events and forwards each one to DebugManager as a vConsole message. Console
 * output is sent with its level. Network events are sent as the URL plus a fixed event name, and a
 * local storage refresh sends a JSON array of a package's key/value pairs. No state is kept
 * between calls.
 */
package com.vivo.hybrid.game.debug.vconsole;

import com.cocos.loopj.android.http.z;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.storage.data.DOMStorageImpl;
import com.vivo.hybrid.game.inspector.InspectorEventListener;
import com.vivo.hybrid.game.inspector.LocalStorageBridge;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameVConsoleProviderImpl implements InspectorEventListener {

    @Override
    public void onConsoleParse(String message, String level) {
        // Only "warning" is renamed to "warn"; every other level passes through unchanged.
        level = "warning".equals(level) ? "warn" : level;
        DebugManager.getInstance().onVConsoleMsg(message, level, false);
    }

    @Override
    public void onNetworkRequestWillBeSent(String message, String url) {
        // Only the URL and the event name are forwarded; the message parameter is not sent.
        DebugManager.getInstance().onVConsoleMsg(url, "requestWillBeSent");
    }

    @Override
    public void onNetworkResponseReceived(String url) {
        DebugManager.getInstance().onVConsoleMsg(url, "responseReceived");
    }

    @Override
    public void onNetworkLoadingFinished(String url) {
        DebugManager.getInstance().onVConsoleMsg(url, "loadingFinished");
    }

    @Override
    public void onNetworkLoadingFailed(String message, String url) {
        DebugManager.getInstance().onVConsoleMsg(url, "loadingFailed");
    }

    @Override
    public void onRefreshGameLocalStorage(String pkgName) {
        // Nothing is sent when z.a reports true for the package name.
        if (z.a(pkgName)) {
            return;
        }
        JSONArray localStorageArray = new JSONArray();
        try {
            LocalStorageBridge domStorage = DOMStorageImpl.getInstance(pkgName);
            // With no storage for the package, the array stays empty and "[]" is still sent.
            if (domStorage != null) {
                Map<String, String> localStorageMap = domStorage.entries();
                for (Map.Entry<String, String> entry : localStorageMap.entrySet()) {
                    JSONObject valueObj = new JSONObject();
                    valueObj.put("key", entry.getKey());
                    String tempValue = entry.getValue();
                    // Long values are cut. An 800-character value becomes its first 500 characters
                    // plus "......", which is 506 characters.
                    if (!z.a(tempValue) && tempValue.length() > 500) {
                        tempValue = tempValue.substring(0, 500) + "......";
                    }
                    valueObj.put("value", tempValue);
                    localStorageArray.put(valueObj);
                }
            }
            DebugManager.getInstance().onVConsoleMsg(localStorageArray.toString(), "refreshGameLocalStorage");
        } catch (Exception e) {
            LogUtils.logError("GameVConsoleProviderImp", "onRefreshGameLocalStorage failed", e);
        } catch (OutOfMemoryError error) {
            LogUtils.logWtf("GameVConsoleProviderImp", error.getMessage());
        }
    }
}
