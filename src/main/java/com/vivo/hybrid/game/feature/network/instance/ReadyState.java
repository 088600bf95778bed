/*
 * Integer constants for five ready states, numbered from UNSENT (0) to DONE (4).
 */
package com.vivo.hybrid.game.feature.network.instance;

public final class ReadyState {
    public static final int UNSENT = 0;
    public static final int OPENED = 1;
    public static final int HEADERS_RECEIVED = 2;
    public static final int LOADING = 3;
    public static final int DONE = 4;
}
