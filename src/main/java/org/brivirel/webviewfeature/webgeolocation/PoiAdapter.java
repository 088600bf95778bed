package org.brivirel.webviewfeature.webgeolocation;

public class PoiAdapter {
}
