package org.brivirel.webviewapp.view;

public class d_2 {
}
