package org.brivirel.webviewfeature.audio;

public class AudioPlayer {
}
