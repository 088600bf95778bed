package org.brivirel.webviewfeature.audio.service;

public class WebMediaNotificationProvider {
}
