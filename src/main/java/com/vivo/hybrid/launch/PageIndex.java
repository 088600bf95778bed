/*
 * Holds one page index, fixed at construction and only read afterwards.
 */
package com.vivo.hybrid.launch;

public class PageIndex {
    private int index;

    public PageIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
