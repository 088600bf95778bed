package org.brivirel.bridge.permission;

/** The answer to a run-time permission request: all granted, or the first one denied. */
public interface PermissionActionListener {
    void onGranted();

    /**
     * @param index the index of the first permission refused
     * @param neverAskedAgain whether the system will no longer ask for it
     */
    void onDenied(int index, boolean neverAskedAgain);
}
