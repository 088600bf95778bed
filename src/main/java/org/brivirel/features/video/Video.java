package org.brivirel.features.video;

public class Video {
}
