package org.brivirel.features.audio;

public class DefaultAudioPlayer {
}
