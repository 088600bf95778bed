/*
 * Callback delivering either a string result on success or an exception on failure.
 */
package com.vivo.ad.mobilead;

public interface ResultCallback {
    void onSuccess(String result);

    void onError(Exception e);
}
