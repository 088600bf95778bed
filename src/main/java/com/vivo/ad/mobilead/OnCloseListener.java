package com.vivo.ad.mobilead;

/**
 * Single callback run when a close happens.
 */
public interface OnCloseListener {

    void onClose();
}
