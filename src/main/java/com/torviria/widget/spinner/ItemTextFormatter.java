package com.torviria.widget.spinner;

/** Turns a spinner item into the text shown for it. */
public interface ItemTextFormatter {
    CharSequence format(Object item);
}
