/*
 * Bridges the list request's result back to the caller by posting a DramaListSuccessTask or a
 * DramaListErrorTask to the task executor. Null data is not filtered here, and the posted tasks
 * check only that the caller's callback exists.
 */
package com.vivo.mobilead.unified.dj;

import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.DJListData;

class DramaListCallback implements AdRequestTasks.ResultCallback<DJListData> {

    final IVivoDJService.IVDJDramaCallback callback;

    DramaListCallback(VivoDJServiceImpl vivoDJService, IVivoDJService.IVDJDramaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(DJListData data) {
        // Data is passed through unchecked, so a null result reaches onSuccess as null.
        TaskExecutor.post(new DramaListSuccessTask(this, data));
    }

    @Override
    public void onError(int code, String message) {
        TaskExecutor.post(new DramaListErrorTask(this, code, message));
    }
}
