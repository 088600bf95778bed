package org.brivirel.webviewapp.view.refreshlayout.d;

public class b_2 {
}
