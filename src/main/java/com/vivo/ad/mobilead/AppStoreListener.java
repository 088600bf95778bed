/*
 * Callback contract that hands each AppStoreNotifyData object to an implementer.
 */
package com.vivo.ad.mobilead;

public interface AppStoreListener {
    void onAppStoreNotifyData(AppStoreNotifyData data);
}
