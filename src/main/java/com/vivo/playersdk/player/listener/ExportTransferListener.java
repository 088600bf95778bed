package com.vivo.playersdk.player.listener;

/**
 * Told of the bytes the player downloads, as they arrive.
 */
public interface ExportTransferListener {
    void onBytesTransferred(int bytes);
}
