package org.brivirel.vcard.runtime.inspect;

/**
 * The developer tools' inspector of card scripts. No inspector is attached here: there is nothing
 * to wait for.
 */
public class InspectorManager {

    /** The inspector a card waits for before its script runs. */
    public interface Inspector {
        boolean isInspectorReady();
    }

    private static final Inspector NO_INSPECTOR = new Inspector() {
        @Override
        public boolean isInspectorReady() {
            return true;
        }
    };

    public static Inspector getInspector() {
        return NO_INSPECTOR;
    }
}
