package org.brivirel.card.api;

/** Told how the install of a card package ended: its package and the result code. */
public interface InstallListener {
    void onInstallResult(String pkg, int resultCode);
}
