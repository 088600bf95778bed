package org.brivirel.webviewapp.imagepicker.executor;

public class ImageTaskExecutor {
}
