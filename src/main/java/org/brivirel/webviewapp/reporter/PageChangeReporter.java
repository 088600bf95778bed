package org.brivirel.webviewapp.reporter;

public class PageChangeReporter {
}
