package org.brivirel.runtime;

/** A change of the configuration: the ui mode before and after it. */
public class ConfigurationInfo {

    private final int oldUiMode;
    private final int newUiMode;

    public ConfigurationInfo(int oldUiMode, int newUiMode) {
        this.oldUiMode = oldUiMode;
        this.newUiMode = newUiMode;
    }

    public int getOldUiMode() {
        return oldUiMode;
    }

    public int getLastUiMode() {
        return oldUiMode;
    }

    public int getNewUiMode() {
        return newUiMode;
    }

    public int getUiMode() {
        return newUiMode;
    }
}
