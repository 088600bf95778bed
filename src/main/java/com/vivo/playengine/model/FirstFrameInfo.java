package com.vivo.playengine.model;

/**
 * The first frame of a playback, as reported to the lifecycle listener.
 */
public class FirstFrameInfo {
}
