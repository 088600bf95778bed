package org.brivirel.webviewfeature;

public class Notification {
}
