/*
 * Views implementing this supply their own host, checked before type-based detection.
 */
package com.torviria.widget.scrollbar;

public interface ScrollHostProvider {
    FastScrollbar.ScrollHost getScrollHost();
}
