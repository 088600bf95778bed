/*
 * Callbacks that report an ad load's result, its error message and its completion.
 */
package com.vivo.ad.mobilead;

import com.vivo.mobilead.model.AdEventModel;

public interface AdLoadListener {

    void onResult(int type, boolean success, AdEventModel.ClickType clickType);

    void onError(String error);

    void onComplete();
}
