/*
 * Posted task that delivers the list data to the caller's callback, or does nothing when no
 * callback was given.
 */
package com.vivo.mobilead.unified.dj;

import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.model.DJListData;

class DramaListSuccessTask extends SafeRunnable {

    final DramaListCallback listCallback;
    final DJListData data;

    DramaListSuccessTask(DramaListCallback listCallback, DJListData data) {
        this.listCallback = listCallback;
        this.data = data;
    }

    @Override
    public void safelyRun() {
        if (listCallback.callback != null) {
            listCallback.callback.onSuccess(data);
        }
    }
}
