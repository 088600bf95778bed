package com.vivo.wallet.sdk.pay;

import android.os.Bundle;

/**
 * The outcome of a wallet payment, as the wallet reports it.
 */
public interface WalletPayCallback {
    void onResult(Bundle bundle);
}
