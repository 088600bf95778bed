/*
 * Connects a VFastListView to FastScrollbar.ScrollHost. The scrollbar uses it to read scroll
 * metrics, draw into the list's overlay, move the list when the thumb is dragged and fetch text
 * for its popup. Every metric and the fast-scroll offset are passed unchanged to the list's public
 * wrapper methods. Section text comes from the SectionIndexer given at construction, or else from
 * the list's adapter. It is looked up for the first visible position.
 */
package com.torviria.widget.scrollbar;

import android.view.MotionEvent;
import android.view.ViewGroupOverlay;
import android.widget.BaseAdapter;
import android.widget.WrapperListAdapter;

class ListViewScrollHost implements FastScrollbar.ScrollHost {
    private final VFastListView listView;
    /**
     * May be null; getSectionText then looks for an indexer on the adapter again on each call, so
     * a later setAdapter call is picked up.
     */
    private final SectionIndexer sectionProvider;

    public ListViewScrollHost(VFastListView listView, SectionIndexer sectionProvider) {
        this.listView = listView;
        this.sectionProvider = sectionProvider;
    }

    @Override
    public int getVerticalScrollRange() {
        return listView.getVerticalScrollRange();
    }

    @Override
    public int getVerticalScrollOffset() {
        return listView.getVerticalScrollOffset();
    }

    @Override
    public int getVerticalScrollExtent() {
        return listView.getVerticalScrollExtent();
    }

    @Override
    public int getHorizontalScrollRange() {
        return listView.getHorizontalScrollRange();
    }

    @Override
    public int getHorizontalScrollOffset() {
        return listView.getHorizontalScrollOffset();
    }

    @Override
    public int getHorizontalScrollExtent() {
        return listView.getHorizontalScrollOExtent();
    }

    @Override
    public void setTouchListener(EventConsumer<MotionEvent> listener) {

    }

    @Override
    public void setInvalidateCallback(Runnable runnable) {

    }

    @Override
    public ViewGroupOverlay getOverlay() {
        return listView.getOverlay();
    }

    @Override
    public void setFastScrollOffset(int top, int bottom) {
        listView.setFastScrollOffset(top, bottom);
    }

    @Override
    public CharSequence getSectionText() {
        // The provider given at construction wins. Otherwise the adapter is used if it implements
        // SectionIndexer. A wrapping adapter (header or footer views) is looked through first.
        SectionIndexer sectionProvider = this.sectionProvider;
        if (sectionProvider == null) {
            Object baseAdapter = listView.getAdapter();
            if (baseAdapter instanceof WrapperListAdapter) {
                baseAdapter = ((WrapperListAdapter) baseAdapter).getWrappedAdapter();
            }
            if (baseAdapter instanceof SectionIndexer) {
                sectionProvider = (SectionIndexer) baseAdapter;
            }
        }
        if (sectionProvider == null) {
            return null;
        }

        // A value of -1 means no rows are laid out, and then no popup text is produced.
        int position = getFirstVisibleIndex();
        if (position == -1) {
            return null;
        }
        return sectionProvider.getSectionText(position);
    }

    private int getFirstVisibleIndex() {
        // Returns -1 when the list has no laid-out children; otherwise it returns the position of
        // the topmost visible row.
        if (listView.getChildCount() == 0) {
            return -1;
        }
        return listView.getFirstVisiblePosition();
    }
}
