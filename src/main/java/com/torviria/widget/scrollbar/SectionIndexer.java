package com.torviria.widget.scrollbar;

/**
 * Gives the text of the section an item belongs to, shown in the fast scroll popup. Implementers
 * give it under either name.
 */
public interface SectionIndexer {

    default CharSequence getSectionTitle(int position) {
        return getSectionText(position);
    }

    default CharSequence getSectionText(int position) {
        return null;
    }
}
