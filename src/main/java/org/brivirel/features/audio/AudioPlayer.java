package org.brivirel.features.audio;

public interface AudioPlayer {
}
