package org.brivirel;

public class ActivityDispatchers {
    public interface ActivityDispatcher {
    }
}
