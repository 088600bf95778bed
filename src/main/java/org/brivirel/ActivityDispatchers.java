package org.brivirel;

public class ActivityDispatchers {
    /** ActivityDispatch.Dispatcher under the name the pay dispatcher implements. */
    public interface ActivityDispatcher extends ActivityDispatch.Dispatcher {
    }
}
