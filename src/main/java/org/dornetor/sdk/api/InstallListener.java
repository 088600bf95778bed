/*
 * Callback that receives an int result code for a package name; the result constants fall in two
 * ranges, 0 to 2 and 996 to 999.
 */
package org.dornetor.sdk.api;

public interface InstallListener {
    int INSTALL_RESULT_OK = 0;
    int INSTALL_RESULT_STREAM = 1;
    int INSTALL_RESULT_RPK_READY = 2;
    int INSTALL_RESULT_FAILED = 997;
    int INSTALL_RESULT_REMOTE_ERR = 996;
    int INSTALL_RESULT_TIMEOUT = 998;
    int INSTALL_RESULT_NONE = 999;

    void onInstallResult(String packageName, int result);

}
