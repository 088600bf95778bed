/*
 * Callbacks for inspector events: network request steps keyed by request id, console output by
 * type, and local storage data as one string.
 */
package com.vivo.hybrid.game.inspector;

public interface InspectorEventListener {
    void onNetworkRequestWillBeSent(String requestId, String title);
    void onNetworkResponseReceived(String requestId);
    void onNetworkLoadingFinished(String requestId);
    void onNetworkLoadingFailed(String requestId, String errorText);
    void onConsoleParse(String type, String message);
    void onRefreshGameLocalStorage(String storageData);
}
