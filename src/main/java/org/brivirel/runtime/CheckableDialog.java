package org.brivirel.runtime;

/** A dialog that may carry a check box ("don't ask again" ...): isChecked tells whether it is checked. */
public interface CheckableDialog {

    /** Whether the dialog's check box is checked; a dialog that shows none is never checked. */
    default boolean isChecked() {
        return false;
    }
}
