package org.brivirel.webviewfeature.pay;

/**
 * Never called if the dialog is not shown or closes another way.
 */
public abstract class PayResultCallback {
    /**
     * Called once when the H5 pay dialog closes.
     * @param result 1 after handing off to the pay app, 2 on timeout, 3 on cancel
     * @param remainingMs time value reported by the dialog
     */
    public abstract void onResult(int result, long remainingMs);
}
