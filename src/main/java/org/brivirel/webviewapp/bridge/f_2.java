package org.brivirel.webviewapp.bridge;

public class f_2 {
}
