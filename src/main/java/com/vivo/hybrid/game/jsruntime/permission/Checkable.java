/*
 * Reports a checked state; permission dialogs use it to ask for no further prompts.
 */
package com.vivo.hybrid.game.jsruntime.permission;

public interface Checkable {

    public boolean isChecked();
}
