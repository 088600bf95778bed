package com.vivo.hybrid.game.debug;

import android.content.Context;

import com.vivo.logging.LogUtils;

/**
 * The debugger session a debug launch attaches to the game: the debug server, the package being
 * debugged, the device's serial number, whether it goes over adb and whether the vConsole is on.
 * Detaching forgets them.
 */
public class GameDebuggerLoader {

    private static final String TAG = "GameDebuggerLoader";
    private static volatile Params sParams = new Params.Builder().build();

    /** The settings of the attached session; empty ones when none is attached. */
    public static Params getParams() {
        return sParams;
    }

    public static void attachDebugger(Context context, int platformVersionCode, Params params) {
        sParams = params == null ? new Params.Builder().build() : params;
        LogUtils.logInfo(TAG, "attachDebugger " + sParams + " platformVersion:" + platformVersionCode);
    }

    public static void resetDebugger() {
        sParams = new Params.Builder().build();
    }

    /** One session's settings. */
    public static class Params {
        private final String mDebugServer;
        private final String mDebugPackage;
        private final String mSerialNumber;
        private final boolean mUseAdb;
        private final boolean mVConsole;

        private Params(Builder builder) {
            mDebugServer = builder.mDebugServer;
            mDebugPackage = builder.mDebugPackage;
            mSerialNumber = builder.mSerialNumber;
            mUseAdb = builder.mUseAdb;
            mVConsole = builder.mVConsole;
        }

        public String getDebugServer() {
            return mDebugServer;
        }

        @Override
        public String toString() {
            return "{server=" + mDebugServer + ", package=" + mDebugPackage + ", serial=" + mSerialNumber
                    + ", adb=" + mUseAdb + ", vConsole=" + mVConsole + "}";
        }

        public static class Builder {
            private String mDebugServer;
            private String mDebugPackage;
            private String mSerialNumber;
            private boolean mUseAdb;
            private boolean mVConsole;

            public Builder debugServer(String debugServer) {
                mDebugServer = debugServer;
                return this;
            }

            public Builder debugPackage(String debugPackage) {
                mDebugPackage = debugPackage;
                return this;
            }

            public Builder serialNumber(String serialNumber) {
                mSerialNumber = serialNumber;
                return this;
            }

            public Builder useADB(boolean useAdb) {
                mUseAdb = useAdb;
                return this;
            }

            public Builder vConsole(boolean vConsole) {
                mVConsole = vConsole;
                return this;
            }

            public Params build() {
                return new Params(this);
            }
        }
    }
}
