package org.brivirel.webviewapp.component.web;

public class WebProgressBar {
}
