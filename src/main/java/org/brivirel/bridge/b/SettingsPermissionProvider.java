package org.brivirel.bridge.b;

/** The runtime permission provider (AppPermissionProvider) under the name the settings screens use. */
public interface SettingsPermissionProvider extends org.brivirel.bridge.c.AppPermissionProvider {
}
