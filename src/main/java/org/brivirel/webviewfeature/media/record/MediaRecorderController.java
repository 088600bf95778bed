package org.brivirel.webviewfeature.media.record;

public class MediaRecorderController {
}
