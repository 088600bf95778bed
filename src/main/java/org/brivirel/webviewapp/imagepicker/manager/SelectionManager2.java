package org.brivirel.webviewapp.imagepicker.manager;

public class SelectionManager2 {
}
