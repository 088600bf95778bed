package org.brivirel.webviewapp.view.refreshlayout.constant;

public class SpinnerStyle {
}
