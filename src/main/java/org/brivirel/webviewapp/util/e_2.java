package org.brivirel.webviewapp.util;

public class e_2 {
}
