package org.brivirel.render;

/** A page of an app as the runtime's statistics and navigation see it: its id and its path. */
public interface IPage {
    int getPageId();

    String getPath();
}
