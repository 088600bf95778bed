package org.brivirel.webviewapp.util;

public class JsonMapParser {
}
