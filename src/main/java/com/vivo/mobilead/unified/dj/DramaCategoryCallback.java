package com.vivo.mobilead.unified.dj;

import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.DJCategoryData;

import java.util.List;

class DramaCategoryCallback implements AdRequestTasks.ResultCallback<List<DJCategoryData>> {

    final DramaCategoryRequestTask requestTask;

    DramaCategoryCallback(DramaCategoryRequestTask requestTask) {
        this.requestTask = requestTask;
    }

    @Override
    public void onResult(List<DJCategoryData> data) {
        // Null data, a missing callback or a request already reported as timed out ends the
        // request silently: neither onSuccess nor onError is called.
        if (data == null || requestTask.callback == null || requestTask.timedOut) {
            return;
        }
        TaskExecutor.post(new DramaCategorySuccessTask(this, data));
    }

    @Override
    public void onError(int code, String message) {
        requestTask.outer.notifyError(code, message, requestTask.callback);
    }
}
