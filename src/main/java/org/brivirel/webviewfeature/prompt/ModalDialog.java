package org.brivirel.webviewfeature.prompt;

public class ModalDialog {
}
