package com.vivo.playersdk.model;

/**
 * One selectable video track (format) of an adaptive stream.
 */
public class VideoTrackInfo {
}
