package org.brivirel.webviewapp.imagepicker.loader;

public class MediaLoader {
}
