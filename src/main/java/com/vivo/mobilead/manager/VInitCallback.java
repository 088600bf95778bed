/*
 * Callback reporting an init step's type code and success.
 */
package com.vivo.mobilead.manager;

public interface VInitCallback {
    public static final int STRATEGY_CODE = 1;
    void onFinish(int type, boolean result);
}
