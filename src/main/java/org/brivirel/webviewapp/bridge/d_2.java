package org.brivirel.webviewapp.bridge;

public class d_2 {
}
