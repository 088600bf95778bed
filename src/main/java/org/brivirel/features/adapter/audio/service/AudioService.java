package org.brivirel.features.adapter.audio.service;

public class AudioService {
}
