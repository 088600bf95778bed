package com.vivo.playersdk.model;

/**
 * One selectable track (audio, video or text) of the playing media.
 */
public class MediaTrackInfo {
}
