/*
 * Checked exception whose detail message is a page path.
 */
package org.dornetor.render;

public class PageNotFoundException extends Exception {
    public PageNotFoundException(String path) {
        super(path);
    }
}
