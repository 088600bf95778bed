package org.brivirel.webviewapp.log;

public class PageChangeReporter {
}
