package com.evmerel.account.base;

import android.os.Bundle;

/** Answer of a nick name query: nickName, smallAvatar, biggerAvatar in the bundle. */
public interface OnNickNameRealTimeListener {
    void onNickNameRealTime(AccountSDKRspCode code, Bundle bundle);
}
