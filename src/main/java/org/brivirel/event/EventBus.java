package org.brivirel.event;

/** The runtime's event bus: events go to the subscribers of the process-wide greenrobot bus. */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Event event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
