package org.brivirel.bridge.c;

import org.brivirel.bridge.RunningApp;

/**
 * Told how a request for an app's permissions ended (PlatformPermissions for the platform's permissions, SystemPermissions for the
 * system's): onAccepted(app, permissions, systemGranted) when all were accepted, systemGranted telling
 * whether the system permissions among them are held too; onRefused(app, granted) when not all were,
 * granted holding those that were (none when the request could not be made).
 */
public interface AppPermissionListener {
    void onRefused(RunningApp app, String[] granted);

    void onAccepted(RunningApp app, String[] permissions, boolean systemGranted);
}
