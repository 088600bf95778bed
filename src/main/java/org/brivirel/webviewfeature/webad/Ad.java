package org.brivirel.webviewfeature.webad;

public class Ad {
}
