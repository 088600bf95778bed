package org.brivirel.webviewfeature.prompt;

public class ToastDialog {
}
