package org.brivirel.webviewapp.imagepicker;

public class ImagePicker {
}
