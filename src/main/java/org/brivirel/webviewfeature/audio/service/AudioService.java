package org.brivirel.webviewfeature.audio.service;

public class AudioService {
}
