package org.brivirel.webviewapp.config;

public class a_2 {
}
