/*
 * Lets callers ask whether a check option is currently selected.
 */
package org.brivirel.vcard.runtime;

public interface Checkable2 {
    boolean isChecked();
}
