/*
 * Receives a final result as code, message and data, and status updates as strings.
 */
package org.brivirel.features.adapter.biometriverify;

interface VerifyCallback {
    void onResult(int code, String message, String data);

    void onStatus(String status);
}
