package com.torviria.widget.selection;

import android.widget.CompoundButton;

/**
 * A checkable view whose check state is one of several statuses (checked, unchecked, partly
 * checked ...) rather than two, with a listener told when the status changes.
 */
public interface MultiStatusCheckable {

    boolean setCheckMultiStatus(int checkStatus);

    int getCurrentCheckMultiStatus();

    void setCheckMultiStatusChangeListener(OnCheckedMultiStatusChangeListener listener);

    interface OnCheckedMultiStatusChangeListener {
        void onStatusChanged(CompoundButton buttonView, int status);
    }
}
