// Stand-in for com.evmerel.sdk.core.StatusRegistry of the vendor app store download SDK, which no registry serves. Status listeners of packages.
package com.evmerel.sdk.core;

public interface StatusRegistry {

    interface StatusListener {
        void onStatusChange(String packageName, int status);

        void onStatusChange(String packageName, int status, String errorResult);
    }

    /** flag 1 registers the listener, 0 removes it. */
    void registerStatus(String packageName, StatusListener listener, int flag);
}
