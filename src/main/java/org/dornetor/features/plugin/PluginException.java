/*
 * Checked exception that carries a numeric result code with its message.
 */
package org.dornetor.features.plugin;

public class PluginException extends Exception {

    public int code;

    public PluginException(int code, String message) {
        super(message);
        this.code = code;
    }
}
