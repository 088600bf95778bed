package org.brivirel.webviewapp.view;

public class g {
}
