package com.torviria.widget.scrollbar;

/** Takes an event; returns whether it used it up. */
public interface EventConsumer<T> {
    boolean consume(T event);
}
