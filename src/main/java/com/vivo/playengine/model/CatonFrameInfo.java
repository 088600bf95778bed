package com.vivo.playengine.model;

/**
 * A stall (dropped frames) of the playing video, as reported to the lifecycle listener.
 */
public class CatonFrameInfo {
}
