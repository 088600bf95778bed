package org.brivirel.webviewapp.imagepicker.provider;

public class ImagePickerProvider {
}
