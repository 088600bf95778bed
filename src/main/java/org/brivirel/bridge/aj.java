package org.brivirel.bridge;

/** The lifecycle listener ab under the name the ad presenters register with ak. */
public abstract class aj extends ab {
}
