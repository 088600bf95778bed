package org.brivirel.webviewapp.component.video;

public class VideoView {
}
