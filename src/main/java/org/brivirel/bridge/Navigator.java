package org.brivirel.bridge;

/** Moves between the pages of a running app; the host of a web app is one. */
public interface Navigator {
}
