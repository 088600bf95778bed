/*
 * Event that holds one URL given at construction and reports a constant name string to the event
 * system.
 */
package org.brivirel.webviewapp.event;

import org.brivirel.event.Event;

public class WebApplicationLaunchEvent implements Event {

    private String url;

    public WebApplicationLaunchEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return "WebApplicationLaunchEvent";
    }
}
