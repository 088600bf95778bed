/*
 * Callback interface whose single method is handed a map from string keys to integer values.
 */
package com.vivo.popcorn.export.listener;

import java.util.Map;

public interface ConnectionListener {
    void onConnectionChanged(Map<String, Integer> connections);
}
