package org.brivirel.widgets.video;

/** The player task (h) under the readable name the video widgets' proxies extend. */
public class MessageTask<T extends VideoPlayer> extends PlayerTask<T> {
}
