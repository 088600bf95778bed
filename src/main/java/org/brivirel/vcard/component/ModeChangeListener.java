package org.brivirel.vcard.component;

/**
 * Told when the system's night mode changes.
 */
public interface ModeChangeListener {
    void onModeChanged(int mode);
}
