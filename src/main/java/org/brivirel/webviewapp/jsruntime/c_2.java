package org.brivirel.webviewapp.jsruntime;

public class c_2 {
}
