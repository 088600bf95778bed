package com.vivo.wallet.pay.plugin.util;

/**
 * Thrown to the caller of VivoPayTask when a request can not be made.
 */
public class ErrorVivoWalletAppException extends Exception {
    public ErrorVivoWalletAppException(String message) {
        super(message);
    }
}
