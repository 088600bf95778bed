package org.brivirel.webviewapp.component.edit.customkeyboard;

public class a_2 {
}
