package org.brivirel.webviewapp.imagepicker.manager;

public class PickerConfig {
}
