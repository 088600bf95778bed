/*
 * Checked exception carrying a numeric error code alongside its message.
 */
package org.brivirel.features.plugin;

public class PluginException extends Exception {
    public int errorCode;

    public PluginException(int errCode, String msg) {
        super(msg);
        this.errorCode = errCode;
    }
}
