package com.torviria.widget.spinner;

/** Shows an item as its own text; a null item shows nothing. */
public class DefaultItemTextFormatter implements ItemTextFormatter {

    @Override
    public CharSequence format(Object item) {
        if (item == null) {
            return "";
        }
        return item instanceof CharSequence ? (CharSequence) item : item.toString();
    }
}
