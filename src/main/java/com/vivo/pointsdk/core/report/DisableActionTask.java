/*
 * Records a server demand to stop uploads for one action by storing a DisabledAction in the
 * reporter's disabled-action map. The entry is built from the callback's action id and token and
 * from the response's disable flag and end time, and the map is then persisted.
 */
package com.vivo.pointsdk.core.report;

import com.vivo.pointsdk.bean.DisabledAction;
import com.vivo.pointsdk.bean.UploadResultBean;
import com.vivo.pointsdk.core.PointManager;

import java.util.Map;

class DisableActionTask implements Runnable {

    final UploadCallback uploadCallback;
    final UploadResultBean bean;

    DisableActionTask(UploadCallback callback, UploadResultBean resultBean) {
        this.uploadCallback = callback;
        this.bean = resultBean;
    }

    @Override
    public void run() {
        Map<String, DisabledAction> disabledActionMap = PointManager.getInstance().getEventReporter().getDisabledActions();
        if (disabledActionMap != null) {
            // UploadCallback posts this task only when getData() is non-null and disables upload,
            // so the data reads here depend on that check.
            disabledActionMap.put(uploadCallback.actionId, new DisabledAction(uploadCallback.actionId,
                    uploadCallback.token, bean.getData().isDisableUpload(),
                    bean.getData().getDisableUntil()));
        }
        // Saving runs even when the map is null.
        PointManager.getInstance().getEventReporter().saveDisabledActions();
    }
}
