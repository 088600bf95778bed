/*
 * Contract for an ad view that can be shown, hidden, refreshed and dismissed. Its listeners report
 * show, click, progress, failure and close events.
 */
package com.vivo.hybrid.common.callbacks;

import com.vivo.mobilead.listener.ClickInfo;

public interface AdView {
    interface AdListener {
        void onShow();
        void onClick(ClickInfo clickInfo);

        void onProgress(int progress);

        void onFail(int errorCode, String errorMsg);
    }

    interface CloseListener {
        void onClose();
    }

    void setVisible(boolean show);

    void onEvent(String event);

    boolean isShowing();

    void dismiss();

    void refresh();
}
