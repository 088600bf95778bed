package com.vivo.hybrid.game.user.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * What the no-network push watches at one moment: whether a validated network is usable, whether
 * airplane mode is on, and whether the screen is lit. Two states are equal when all three agree.
 */
public class NetworkState {

    private final boolean mNetUsable;
    private final boolean mAirplaneMode;
    private final boolean mLight;

    private NetworkState(boolean netUsable, boolean airplaneMode, boolean light) {
        mNetUsable = netUsable;
        mAirplaneMode = airplaneMode;
        mLight = light;
    }

    /** The state of the device now. */
    public static NetworkState from(Context context) {
        boolean usable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            usable = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        boolean airplane = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean light = pm != null && pm.isInteractive();
        return new NetworkState(usable, airplane, light);
    }

    public boolean isNetUsable() {
        return mNetUsable;
    }

    public boolean isAirplaneMode() {
        return mAirplaneMode;
    }

    /** Whether the screen was on. */
    public boolean isLight() {
        return mLight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetworkState)) {
            return false;
        }
        NetworkState other = (NetworkState) o;
        return mNetUsable == other.mNetUsable && mAirplaneMode == other.mAirplaneMode && mLight == other.mLight;
    }

    @Override
    public int hashCode() {
        return (mNetUsable ? 4 : 0) | (mAirplaneMode ? 2 : 0) | (mLight ? 1 : 0);
    }

    @Override
    public String toString() {
        return "{netUsable=" + mNetUsable + ", airplaneMode=" + mAirplaneMode + ", light=" + mLight + "}";
    }
}
