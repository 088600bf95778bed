package org.brivirel.bridge.b;

/** The runtime permission provider (f_2) under the name the settings screens use. */
public interface SettingsPermissionProvider extends org.brivirel.bridge.c.AppPermissionProvider {
}
