package org.brivirel.features.audio.service;

public class AudioService {
}
