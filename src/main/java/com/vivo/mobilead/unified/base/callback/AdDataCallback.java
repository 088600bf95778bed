/*
 * Callback interface through which a ready AdLayoutStyle is handed to its receiver.
 */
package com.vivo.mobilead.unified.base.callback;

import com.vivo.mobilead.model.AdLayoutStyle;

public interface AdDataCallback {

    void onAdDataReady(AdLayoutStyle adLayoutStyle);

}
