package org.brivirel.webviewfeature.network.task;

public class UploadTask {
}
