// Stand-in for com.evmerel.account.base.OnNickNameRealTimeListener of the vendor account SDK (sign-in), which no registry serves.
// Told the nickname read from the account service.
package com.evmerel.account.base;

import android.os.Bundle;

public interface OnNickNameRealTimeListener {
    void onNickNameRealTime(AccountSDKRspCode code, Bundle bundle);
}
