package org.brivirel.vcard.component.event;

/**
 * Events of the view sent to the script together.
 */
public class EventBatcher {

    /** Told when the script runtime has taken a batch of events. */
    public interface Callback {
        void finish();
    }
}
