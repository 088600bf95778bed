package org.brivirel.bridge.b;

/** The permission names of the bridge (SystemPermissions) under the name the settings screens use. */
public class SettingsSystemPermissions extends org.brivirel.bridge.c.SystemPermissions {
    private static final SettingsSystemPermissions INSTANCE = new SettingsSystemPermissions();

    public static SettingsSystemPermissions getInstance() {
        return INSTANCE;
    }
}
