/*
 * View settings with a tag, mode, nullable visibility and Limits, an inner class whose minimum
 * sizes start at Integer.MAX_VALUE.
 */
package org.brivirel.webviewapp.component.map.model;

public class ViewConfig {

    public String tag;
    public int mode;
    public Boolean visible;
    public Limits limits = new Limits();

    public class Limits {

        public int minWidth = Integer.MAX_VALUE;
        public int minHeight = Integer.MAX_VALUE;
        public int left;
        public int top;
        public int right;
        public int bottom;
    }
}
