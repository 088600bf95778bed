package org.brivirel.webviewfeature.media;

public class ImagePreviewer {
}
