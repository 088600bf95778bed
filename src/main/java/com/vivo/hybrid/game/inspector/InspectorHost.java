/*
 * Host contract for sending int-coded messages and resolving named files to a Uri.
 */
package com.vivo.hybrid.game.inspector;

import android.net.Uri;

public interface InspectorHost {
    void sendMessageToV8Context(int message, String msg);
    Uri getResource(String fileName, String logTag);
}
