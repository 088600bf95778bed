package com.vivo.mobilead.unified.base.callback;

public interface ActionCallback {

    void onPrimaryAction();

    void onSecondaryAction();
}
