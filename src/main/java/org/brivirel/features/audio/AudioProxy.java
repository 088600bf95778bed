package org.brivirel.features.audio;

public interface AudioProxy {
}
