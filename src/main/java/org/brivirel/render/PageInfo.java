package org.brivirel.render;

/**
 * Identifies a page by its numeric id and its path.
 */
public interface PageInfo {
    int getPageId();

    String getPath();
}
