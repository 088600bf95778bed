/*
 * Base for wrappers around third-party SDKs, which receive a bid through onAdReceived and then
 * load with that bid's token.
 */
package com.vivo.mobilead.insert;

import android.content.Context;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.listener.IAdListener;

public abstract class SdkInsertAdBase extends InsertAdBase {

    public SdkInsertAdBase(Context context, String positionId, IAdListener listener) {
        super(context, positionId, listener);
    }

    public abstract void onAdReceived(AdItem2 adItem);
}
