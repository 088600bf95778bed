/*
 * Single callback for a dialog's back-press action.
 */
package com.vivo.hybrid.game.runtime.dialog.adapter;

public interface OnBackPressedListener {
    void onBackPressed();
}
