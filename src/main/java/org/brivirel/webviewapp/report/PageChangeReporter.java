package org.brivirel.webviewapp.report;

public class PageChangeReporter {
}
