/*
 * Posted task that hands the category list to the caller's callback, reached through the category
 * callback's request task. DramaCategoryCallback posts it only after it has checked that the
 * callback is non-null.
 */
package com.vivo.mobilead.unified.dj;

import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.model.DJCategoryData;

import java.util.List;

class DramaCategorySuccessTask extends SafeRunnable {

    final DramaCategoryCallback categoryCallback;
    final List<DJCategoryData> data;

    DramaCategorySuccessTask(DramaCategoryCallback dramaCategoryCallback, List<DJCategoryData> data) {
        categoryCallback = dramaCategoryCallback;
        this.data = data;
    }

    @Override
    public void safelyRun() {
        categoryCallback.requestTask.callback.onSuccess(data);
    }
}
